// Stand-in for Tencent's TXCloudVideoView: a plain layout the TRTC stand-in renders into by name only.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
