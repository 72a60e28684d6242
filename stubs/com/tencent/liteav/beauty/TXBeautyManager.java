// Stand-in for Tencent's TRTC SDK beauty manager: keeps the beauty settings it is given.
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    int style;
    float beauty;
    float whiteness;
    float ruddy;

    public void setBeautyStyle(int style) {
        this.style = style;
    }

    public void setBeautyLevel(float level) {
        beauty = level;
    }

    public void setWhitenessLevel(float level) {
        whiteness = level;
    }

    public void setRuddyLevel(float level) {
        ruddy = level;
    }
}
