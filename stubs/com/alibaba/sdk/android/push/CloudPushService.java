// Stand-in for Alibaba's push SDK: registers the device and binds an account locally, with no server.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.util.Log;
import java.util.UUID;

public class CloudPushService {
    private static final String TAG = "CloudPushService";
    private final PushControlService controlService;
    private String deviceId;
    private String account;

    public CloudPushService(PushControlService controlService) {
        this.controlService = controlService;
    }

    /** Gives the device an id once and connects; the id is the callback's answer. */
    public void register(Context context, CommonCallback callback) {
        if (context == null) {
            callback.onFailed("PUSH_10001", "context is null");
            return;
        }
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        Log.i(TAG, "register " + context.getPackageName() + " device " + deviceId);
        // The connection counts as up at once, inside register, in this stub; Alibaba's SDK
        // reports it only once its channel to the push server connects.
        controlService.setConnected(true, null);
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (account == null || account.isEmpty()) {
            callback.onFailed("PUSH_10002", "account is empty");
            return;
        }
        this.account = account;
        Log.i(TAG, "bindAccount " + account);
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        if (account == null) {
            callback.onFailed("PUSH_10003", "no account bound");
            return;
        }
        String unbound = account;
        account = null;
        Log.i(TAG, "unbindAccount " + unbound);
        callback.onSuccess(unbound);
    }
}
