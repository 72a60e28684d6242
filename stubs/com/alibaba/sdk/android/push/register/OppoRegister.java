// Stand-in for Alibaba's push SDK: OPPO's vendor channel, which only exists on such devices.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "register " + context.getPackageName() + " appKey " + appKey);
    }
}
