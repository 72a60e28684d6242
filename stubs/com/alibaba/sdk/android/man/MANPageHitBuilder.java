// Stand-in for Alibaba's MAN analytics SDK: a page view.
package com.alibaba.sdk.android.man;

public class MANPageHitBuilder extends MANHitBuilders.MANHitBuilder {
    public MANPageHitBuilder(String pageName) {
        fields.put("page", pageName);
    }

    public void setReferPage(String referPageName) {
        fields.put("referPage", referPageName);
    }

    public void setDurationOnPage(long duration) {
        fields.put("duration", String.valueOf(duration));
    }
}
