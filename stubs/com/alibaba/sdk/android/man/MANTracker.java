// Stand-in for Alibaba's MAN analytics SDK: a hit is logged with the app's channel, version and user.
package com.alibaba.sdk.android.man;

import android.util.Log;
import java.util.Map;
import java.util.TreeMap;

public class MANTracker {
    private final MANAnalytics analytics;

    MANTracker(MANAnalytics analytics) {
        this.analytics = analytics;
    }

    public void send(Map<String, String> hit) {
        Log.i(MANAnalytics.TAG, "send " + new TreeMap<>(hit) + " channel=" + analytics.channel + " version="
                + analytics.appVersion + " user=" + analytics.userId);
    }
}
