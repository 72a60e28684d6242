// Stand-in for Alibaba's push SDK: Meizu's vendor channel, which only exists on such devices.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MeizuRegister", "register " + context.getPackageName() + " appId " + appId);
    }
}
