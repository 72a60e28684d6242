/*
 * Remote audio track whose volume, level and frame listener go straight to native code by track
 * handle. Every public method is synchronized on the instance, so `destroy` and listener changes
 * cannot interleave. Each method logs and returns early when there is no native handle. At most
 * one native listener registration is held in `nativeListener`, and it is removed on replacement
 * or destroy.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;

import org.webrtc.CalledByNative;

public class RemoteAudioTrackImpl extends RemoteTrackImpl implements QNRemoteAudioTrack {
    /**
     * Native listener registration handle; 0 means none.
     */
    private long nativeListener;

    @CalledByNative
    public RemoteAudioTrackImpl(long nativeTrack) {
        super(nativeTrack);
    }

    @Override
    @CalledByNative
    public synchronized void destroy() {
        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            return;
        }

        // The listener is unregistered before `super.destroy()`, while the track handle passed to
        // it is still held.
        if (nativeListener != 0) {
            nativeUnSetAudioFrameListener(getNativeTrack(), nativeListener);
            nativeListener = 0;
        }

        super.destroy();
    }

    @Override
    public synchronized float getVolumeLevel() {
        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            // Reports 0 when there is no native track.
            return 0;
        }
        return nativeGetVolumeLevel(getNativeTrack());
    }

    @Override
    public synchronized void setAudioFrameListener(QNAudioFrameListener listener) {
        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            return;
        }

        // Any existing registration is removed first, so a null listener just clears it and a new
        // one replaces it.
        if (nativeListener != 0) {
            nativeUnSetAudioFrameListener(getNativeTrack(), nativeListener);
            nativeListener = 0;
        }
        if (listener != null) {
            nativeListener = nativeSetAudioFrameListener(getNativeTrack(), listener);
        }
    }

    @Override
    public synchronized void setVolume(double volume) {
        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            return;
        }
        nativeSetVolume(getNativeTrack(), volume);
    }

    private static native float nativeGetVolumeLevel(long nativeTrack);

    private static native long nativeSetAudioFrameListener(long nativeTrack, QNAudioFrameListener listener);

    private static native void nativeUnSetAudioFrameListener(long nativeTrack, long nativeListener);

    private static native void nativeSetVolume(long nativeTrack, double volume);
}
