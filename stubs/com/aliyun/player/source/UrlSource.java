// Stand-in for Aliyun's player source (UrlSource of the AliPlayer SDK): a URL or path to play.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
