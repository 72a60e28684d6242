// Stand-in for Tencent's VOD player settings (TXVodPlayConfig of the LiteAV SDK): the cache settings
// the player is given, which a player with no cache has nothing to act on.
package com.tencent.rtmp;

public class TXVodPlayConfig {
    public void setCacheFolderPath(String path) {
    }

    public void setMaxCacheItems(int maxCacheItems) {
    }
}
