// Stand-in for Tencent's TRTC SDK beauty manager: beauty filters shape real video, so
// the settings it is given have nothing to act on.
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public void setBeautyStyle(int style) {
    }

    public void setBeautyLevel(float level) {
    }

    public void setWhitenessLevel(float level) {
    }

    public void setRuddyLevel(float level) {
    }
}
