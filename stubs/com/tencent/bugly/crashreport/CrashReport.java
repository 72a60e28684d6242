// Stand-in for Tencent Bugly's crash reporting: it only logs what reports would carry.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void init(Context context, String appId, UserStrategy strategy) {
        Log.i(TAG, "init " + appId + " uploadProcess " + strategy.uploadProcess);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "userId " + userId);
    }

    public static void setDeviceModel(Context context, String deviceModel) {
        Log.i(TAG, "deviceModel " + deviceModel);
    }

    public static class UserStrategy {
        boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        /** Whether this process uploads reports. */
        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }
}
