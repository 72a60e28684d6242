// Stand-in for Tencent Bugly: the real SDK uploads crash reports and checks for upgrades on its own
// servers, which this machine must not reach; this one only logs its settings.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;
import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug, CrashReport.UserStrategy strategy) {
        CrashReport.init(context, appId, strategy);
        Log.i("Bugly", "init " + appId + " debug " + isDebug);
    }

    public static void setUserId(Context context, String userId) {
        CrashReport.setUserId(userId);
    }
}
