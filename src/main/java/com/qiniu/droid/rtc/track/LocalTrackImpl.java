/*
 * Common local-track behaviour over a native track handle. `destroy` and `setMuted` forward to
 * static native methods. Each first checks for a handle and, without one, logs and returns.
 * `toString` summarises the track's ID, kind, tag and mute state.
 */
package com.qiniu.droid.rtc.track;

import android.text.TextUtils;

import com.qiniu.droid.rtc.QNLocalTrack;
import com.qiniu.droid.rtc.core.RTCCore;

public class LocalTrackImpl extends TrackImpl implements QNLocalTrack {

    public LocalTrackImpl(long nativeTrack) {
        super(nativeTrack);
    }

    @Override
    public void destroy() {
        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            return;
        }

        // The handle is captured before `super.destroy()` runs, so the native destroy after the
        // core release gets the value held on entry.
        long nativeTrack = getNativeTrack();
        super.destroy();

        RTCCore.releaseTrack(this);
        nativeDestroyTrack(nativeTrack);
    }

    @Override
    public void setMuted(boolean muted) {
        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            return;
        }

        nativeSetMuted(getNativeTrack(), muted);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("trackId: ").append(getTrackID());
        sb.append(", video: ").append(isVideo());
        // The tag appears only when it is non-empty.
        if (!TextUtils.isEmpty(getTag())) {
            sb.append(", tag: ").append(getTag());
        }
        sb.append(", muted: ").append(isMuted()).append("}");
        return sb.toString();
    }

    private static native void nativeDestroyTrack(long nativeTrack);

    private static native void nativeSetMuted(long nativeTrack, boolean muted);
}
