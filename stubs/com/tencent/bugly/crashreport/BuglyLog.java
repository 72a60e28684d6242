// Stand-in for Tencent Bugly's log, which would be attached to crash reports: it goes to the system log.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {
    public static void v(String tag, String content) {
        Log.v(tag, content);
    }
}
