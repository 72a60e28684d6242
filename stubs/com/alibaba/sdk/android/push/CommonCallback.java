// Stand-in for Alibaba's push SDK (its servers and vendor channels can't be had here).
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
