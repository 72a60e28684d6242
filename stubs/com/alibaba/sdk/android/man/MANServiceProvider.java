// Stand-in for Alibaba's MAN analytics SDK (its collection servers can't be had here).
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
