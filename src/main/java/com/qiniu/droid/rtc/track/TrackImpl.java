/*
 * Holds a pointer to a native track and mirrors its id, user id, tag, media kind and mute flag in
 * Java fields. The constructor reads every value once. Each getter then refreshes its field from
 * native code while the pointer is nonzero, and otherwise returns the last value seen. A destroyed
 * track can therefore still be described and logged.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNTrack;
import com.qiniu.droid.rtc.utils.Logger;

import org.webrtc.CalledByNative;

public class TrackImpl implements QNTrack {

    /**
     * Zero means the native track is gone; subclasses check this through hasNativeTrack() before
     * each native call.
     */
    private volatile long nativeTrack;

    private String trackId;
    private String userId;
    private boolean video;
    private boolean muted;
    private String tag;

    public TrackImpl(long nativeTrack) {
        this.nativeTrack = nativeTrack;
        this.trackId = nativeGetTrackID(this.nativeTrack);
        this.userId = nativeGetUserID(this.nativeTrack);
        this.tag = nativeGetTag(this.nativeTrack);
        this.video = nativeIsVideo(nativeTrack);
        this.muted = nativeIsMuted(nativeTrack);
    }

    public synchronized boolean hasNativeTrack() {
        return nativeTrack != 0;
    }

    public synchronized void destroy() {
        // Only the pointer is cleared here; the cached fields keep their last values for later
        // getters.
        nativeTrack = 0;
    }

    public void logMissingNativeTrack() {
        Logger.w("QRTCDroid", "No native track for " + this + " !");
    }

    @Override
    public synchronized String getTag() {
        if (nativeTrack != 0) {
            tag = nativeGetTag(nativeTrack);
        }
        return tag;
    }

    @Override
    public synchronized String getTrackID() {
        if (nativeTrack != 0) {
            trackId = nativeGetTrackID(nativeTrack);
        }
        return trackId;
    }

    @Override
    public synchronized String getUserID() {
        if (nativeTrack != 0) {
            userId = nativeGetUserID(nativeTrack);
        }
        return userId;
    }

    @CalledByNative
    public synchronized long getNativeTrack() {
        return nativeTrack;
    }

    @Override
    public synchronized boolean isAudio() {
        if (nativeTrack != 0) {
            video = nativeIsVideo(nativeTrack);
        }
        return !video;
    }

    @Override
    public synchronized boolean isMuted() {
        if (nativeTrack != 0) {
            muted = nativeIsMuted(nativeTrack);
        }
        return muted;
    }

    @Override
    public synchronized boolean isVideo() {
        if (nativeTrack != 0) {
            video = nativeIsVideo(nativeTrack);
        }
        return video;
    }

    private static native boolean nativeIsVideo(long nativeTrack);

    private static native boolean nativeIsMuted(long nativeTrack);

    private static native String nativeGetTrackID(long nativeTrack);

    private static native String nativeGetUserID(long nativeTrack);

    private static native String nativeGetTag(long nativeTrack);

}
