/*
 * A VideoCapturer that captures nothing itself: start, stop, format change and dispose do nothing.
 * Frames enter only through forwardFrame, which hands each one to the observer supplied at
 * initialize.
 */
package com.qiniu.droid.rtc.capture;

import android.content.Context;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class ForwardingCapturer implements VideoCapturer {
    private CapturerObserver observer;
    private VideoSink sink;

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context,
                           CapturerObserver capturerObserver) {
        this.observer = capturerObserver;

    }

    @Override
    public void startCapture(int width, int height, int framerate) {

    }

    @Override
    public void stopCapture() {

    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    /**
     * initialize must run first, because the observer is set only there. When a sink is present,
     * it sees the frame before the observer does.
     */
    public void forwardFrame(VideoFrame videoFrame) {
        if (sink != null) {
            sink.onFrame(videoFrame);
        }
        observer.onFrameCaptured(videoFrame);
    }
}
