// Stand-in for the Agora RTC SDK's media I/O: the engine's side that takes a source's frames.
package io.agora.rtc.mediaio;

public interface IVideoFrameConsumer {
    void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestampNs,
            float[] matrix);
}
