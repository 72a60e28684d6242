// Stand-in for Tencent Bugly's upgrade module: only the settings the app sets.
package com.tencent.bugly.beta;

public class Beta {
    public static boolean enableHotfix = true;
    public static String appChannel;
}
