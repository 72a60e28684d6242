// Stand-in for Alibaba's push SDK: Xiaomi's vendor channel, which only exists on such devices.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegister", "register " + context.getPackageName() + " appId " + appId);
    }
}
