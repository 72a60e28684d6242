// Stand-in for the Agora RTC SDK's media I/O: the engine's own camera source; no camera runs here.
package io.agora.rtc.mediaio;

import android.util.Log;

public class AgoraDefaultSource implements IVideoSource {
    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        return true;
    }

    @Override
    public boolean onStart() {
        Log.i("AgoraDefaultSource", "camera capture started");
        return true;
    }

    @Override
    public void onStop() {
        Log.i("AgoraDefaultSource", "camera capture stopped");
    }

    @Override
    public void onDispose() {
    }

    @Override
    public int getBufferType() {
        return MediaIO.PixelFormat.TEXTURE_OES.intValue();
    }
}
