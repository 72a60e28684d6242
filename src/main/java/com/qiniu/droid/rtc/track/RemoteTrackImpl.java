/*
 * Represents a track published by another participant. It adds subscription state and info-change
 * notifications to the cached track data of the parent class. A listener passed in is wrapped so
 * that its callbacks are posted to the main thread. The native side returns a handle for that
 * registration, which is kept so it can be removed later. Replacing the listener, clearing it with
 * null, or destroying the track each unregisters the previous handle first.
 */
package com.qiniu.droid.rtc.track;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNTrackInfoChangedListener;
import com.qiniu.droid.rtc.QNTrackProfile;

public class RemoteTrackImpl extends TrackImpl implements QNRemoteTrack {

    /**
     * Handle returned by the native registration; 0 means no listener is registered.
     */
    private long listenerHandle;

    public RemoteTrackImpl(long nativeTrack) {
        super(nativeTrack);
    }

    @Override
    public synchronized void destroy() {
        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            return;
        }
        // Unregistering must happen before super.destroy(), because that call zeroes the native
        // pointer this call still needs.
        if (listenerHandle != 0) {
            nativeUnSetInfoChangedListener(getNativeTrack(), listenerHandle);
            listenerHandle = 0;
        }
        super.destroy();
    }

    @Override
    public synchronized boolean isSubscribed() {
        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            return false;
        }
        return nativeIsSubscribed(getNativeTrack());
    }

    @Override
    public String toString() {
        return "[userId: " + getUserID() + ", trackId:" + getTrackID() + ", video:" + isVideo() + ", mute:" + isMuted() + "]";
    }

    @Override
    public synchronized void setTrackInfoChangedListener(QNTrackInfoChangedListener listener) {
        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            return;
        }

        // Only one listener is kept. Any earlier registration is dropped before a new one is made,
        // and a null listener leaves none registered.
        if (listenerHandle != 0) {
            nativeUnSetInfoChangedListener(getNativeTrack(), listenerHandle);
            listenerHandle = 0;
        }

        if (listener != null) {
            WrapperInfoChangedListener wrapperListener = new WrapperInfoChangedListener(listener, new Handler(Looper.getMainLooper()));
            listenerHandle = nativeSetInfoChangedListener(getNativeTrack(), wrapperListener);
        }
    }

    private static native boolean nativeIsSubscribed(long nativeTrack);

    private native static long nativeSetInfoChangedListener(long nativeTrack, QNTrackInfoChangedListener listener);

    private native static void nativeUnSetInfoChangedListener(long nativeTrack, long listenerHandle);

    /**
     * Each callback is re-posted to the handler, here the main looper. The delegate therefore runs
     * on that thread rather than on the thread the native side calls from.
     */
    public class WrapperInfoChangedListener implements QNTrackInfoChangedListener {
        private final QNTrackInfoChangedListener delegate;
        private final Handler handler;

        public WrapperInfoChangedListener(
                QNTrackInfoChangedListener delegate, Handler handler) {
            this.delegate = delegate;
            this.handler = handler;
        }

        private void dispatchVideoProfile(QNTrackProfile profile) {
            delegate.onVideoProfileChanged(profile);
        }

        private void dispatchMuteState(boolean isMuted) {
            delegate.onMuteStateChanged(isMuted);
        }

        @Override
        public void onMuteStateChanged(boolean isMuted) {
            handler.post(() -> dispatchMuteState(isMuted));
        }

        @Override
        public void onVideoProfileChanged(QNTrackProfile profile) {
            handler.post(() -> dispatchVideoProfile(profile));
        }
    }

}
