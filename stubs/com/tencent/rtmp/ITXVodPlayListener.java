// Stand-in for Tencent's VOD player listener (ITXVodPlayListener of the LiteAV SDK).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    /** A play event (TXLiveConstants codes) with its values. */
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
