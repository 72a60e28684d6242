// Stand-in for the Agora RTC SDK's media I/O: a video source the engine initializes, starts, stops and disposes.
package io.agora.rtc.mediaio;

public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    int getBufferType();
}
