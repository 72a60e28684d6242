// Stand-in for Alibaba's MAN analytics SDK: keeps the app's channel, version and user, and hands
// them to the tracker, which logs each hit instead of uploading it.
package com.alibaba.sdk.android.man;

import android.util.Log;

public class MANAnalytics {
    static final String TAG = "MANAnalytics";
    private final MANTracker tracker = new MANTracker(this);
    String channel;
    String appVersion;
    String userId;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void userRegister(String userNick) {
        Log.i(TAG, "userRegister " + userNick);
    }

    /** An empty name and id sign the user out. */
    public void updateUserAccount(String userNick, String userId) {
        this.userId = userId.isEmpty() ? null : userId;
        Log.i(TAG, "updateUserAccount " + userNick + " " + userId);
    }

    public MANTracker getDefaultTracker() {
        return tracker;
    }
}
