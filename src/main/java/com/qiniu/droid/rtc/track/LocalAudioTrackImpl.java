/*
 * Base local audio track built on an `AudioDeviceManager` source. It reads and sets the volume,
 * manages a frame listener and detaches that listener on destroy. `getVolumeLevel` and `setVolume`
 * post their API event only on the first call per instance, while `setAudioFrameListener` posts on
 * every call. `getVolumeLevel` and `setAudioFrameListener` dereference the source without a check,
 * so `setAudioSource` must run first.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNLocalAudioTrack;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager;
import com.qiniu.droid.rtc.utils.JsonUtils;
import com.qiniu.droid.rtc.utils.Logger;

import org.json.JSONObject;

public class LocalAudioTrackImpl extends LocalTrackImpl implements QNLocalAudioTrack {
    public AudioDeviceManager audioSource;
    /**
     * The single listener this track registered on the source, kept so it can be removed when
     * replaced or on destroy.
     */
    private QNAudioFrameListener frameListener;
    /**
     * These flags limit the volume API events to one post per track each.
     */
    private boolean volumeLevelReported;
    private boolean volumeSetReported;

    public LocalAudioTrackImpl(long nativeTrack) {
        super(nativeTrack);
    }

    @Override
    public void destroy() {
        if (audioSource != null && frameListener != null) {
            audioSource.detachFrameListener(frameListener);
            frameListener = null;
        }
        super.destroy();
    }

    @Override
    public float getVolumeLevel() {
        if (!volumeLevelReported) {
            QNRTCNative.postPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                    new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.GetVolumeLevel));
            volumeLevelReported = true;
        }
        return audioSource.getVolumeLevel();
    }

    @Override
    public void setAudioFrameListener(QNAudioFrameListener listener) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "valid_listener", listener != null);
        QNRTCNative.postPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SetAudioFrameListener,
                        jsonObject.toString()));
        // A null listener unregisters the current one from the source and forgets it.
        if (listener == null) {
            audioSource.removeFrameListener(frameListener);
            frameListener = null;
        } else {
            // When a listener is replaced, the old one is removed before the new one is added, so
            // this track keeps at most one registered.
            if (frameListener != null) {
                audioSource.removeFrameListener(frameListener);
            }
            frameListener = listener;
            audioSource.addFrameListener(listener);
        }
    }

    @Override
    public void setVolume(double volume) {
        // Accepts 0 to 10 inclusive. Values outside that range only log a warning and post no
        // event.
        if (volume < 0 || volume > 10) {
            Logger.warn("LocalAudioTrackImpl", "Not support parameter");
            return;
        }
        // With a valid volume but no source, nothing is applied, yet the first-call event is still
        // posted.
        if (audioSource != null) {
            audioSource.setVolume(volume);
        }
        if (!volumeSetReported) {
            QNRTCNative.postPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                    new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SetVolume));
            volumeSetReported = true;
        }
    }

    public void setAudioSource(AudioDeviceManager audioSource) {
        this.audioSource = audioSource;
    }
}
