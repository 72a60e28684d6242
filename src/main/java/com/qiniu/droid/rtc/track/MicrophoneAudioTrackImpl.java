/*
 * Local audio track captured from the microphone. `initialize` sets the audio source to non-custom
 * mode with the config's quality and communication mode, registers this track as the capture
 * listener, and starts a `PcmPlayer` matching the source's format. Captured frames go to the
 * native frame observer once native code has supplied one. Mixed frames come back through
 * `OnMixedAudioFrameAvailable` and are played. Effect and music mixers are created through native
 * code with the Java mixer as listener, and the returned handle is stored on it. Native code
 * reports listener handles that are passed back when the mixers are destroyed. `destroy` releases
 * the player, the source and both mixers before the base track.
 */
package com.qiniu.droid.rtc.track;

import android.media.AudioFormat;

import com.qiniu.droid.rtc.QNAudioEffectMixer;
import com.qiniu.droid.rtc.QNAudioEffectMixerListener;
import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNAudioMixer;
import com.qiniu.droid.rtc.QNAudioMixerListener;
import com.qiniu.droid.rtc.QNAudioMusicMixer;
import com.qiniu.droid.rtc.QNAudioMusicMixerListener;
import com.qiniu.droid.rtc.QNInnerClassUtil;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNMicrophoneEventListener;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager;
import com.qiniu.droid.rtc.utils.JsonUtils;
import com.qiniu.droid.rtc.utils.PcmPlayer;
import com.qiniu.droid.rtc.utils.Logger;

import java.nio.ByteBuffer;

import org.json.JSONObject;
import org.webrtc.CalledByNative;

public class MicrophoneAudioTrackImpl extends LocalAudioTrackImpl implements QNAudioFrameListener,
        QNMicrophoneAudioTrack {
    /**
     * At most one effect mixer and one music mixer are held; each create call destroys the
     * previous one.
     */
    private QNAudioEffectMixer effectMixer;
    private QNAudioMusicMixer musicMixer;
    private PcmPlayer playbackMixer;
    /**
     * Native handles set by the callbacks below; 0 means none has been set.
     */
    private long nativeFrameObserver;
    private long nativeEffectListener;
    private long nativeMusicListener;

    @CalledByNative
    public MicrophoneAudioTrackImpl(long nativeTrack) {
        super(nativeTrack);
    }

    @Override
    public QNAudioEffectMixer createAudioEffectMixer(QNAudioEffectMixerListener listener) {
        // The Java mixer is created first so it can be handed to native code as the listener
        // target. The handle native code returns is then stored on it. Any previous effect mixer,
        // including its native side, is destroyed first.
        destroyEffectMixer();
        effectMixer = new RTCAudioEffectMixer(listener);
        long handle = nativeCreateAudioEffectMixer(getNativeTrack(), (RTCAudioEffectMixer) effectMixer);
        ((RTCAudioEffectMixer) effectMixer).setNativeHandle(handle);
        return effectMixer;
    }

    @Override
    public QNAudioMixer createAudioMixer(String musicFilePath, QNAudioMixerListener listener) {
        JSONObject jsonObject = new JSONObject();
        // A null path is logged as an empty string. The event is posted even when a null path
        // makes the method return null.
        JsonUtils.put(jsonObject, "music_path", musicFilePath == null ? "" : musicFilePath);
        JsonUtils.put(jsonObject, "valid_listener", listener != null);
        QNRTCNative.postPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.CreateAudioMixer,
                        jsonObject.toString()));
        if (musicFilePath == null) {
            return null;
        }

        // The mixer returned here is not stored in any field, so this track's `destroy` does not
        // release it.
        return QNInnerClassUtil.innerCreateAudioMixer(musicFilePath, listener);
    }

    @Override
    public QNAudioMusicMixer createAudioMusicMixer(String musicFilePath, QNAudioMusicMixerListener listener) {
        // Follows the effect-mixer pattern: the previous mixer is destroyed, the Java mixer is
        // passed to native code as listener, and the returned handle is stored on it. The path is
        // not null-checked here.
        destroyMusicMixer();

        musicMixer = new RTCAudioMusicMixer(listener);
        long handle = nativeCreateAudioMusicMixer(getNativeTrack(), musicFilePath, (RTCAudioMusicMixer) musicMixer);
        ((RTCAudioMusicMixer) musicMixer).setNativeHandle(handle);
        return musicMixer;
    }

    @Override
    public void destroy() {
        // Teardown order is player, source, effect mixer, music mixer, and then `super.destroy()`.
        // The mixers are torn down while the native track they were created on has not yet been
        // destroyed by the base class.
        if (playbackMixer != null) {
            playbackMixer.release();
            playbackMixer = null;
        }

        if (audioSource != null) {
            audioSource.release();
        }

        destroyEffectMixer();
        destroyMusicMixer();

        super.destroy();
    }

    @Override
    public boolean isEarMonitorEnabled() {
        // Returns false when there is no native handle.
        return hasNativeTrack() && nativeIsEarMonitorEnabled(getNativeTrack());
    }

    @Override
    public void onAudioFrameAvailable(ByteBuffer byteBuffer, int size, int bitsPerSample,
                                      int sampleRateInHz, int numberOfChannels) {
        // Frames are dropped until native code supplies an observer through
        // `setNativeFrameObserver`.
        if (nativeFrameObserver != 0) {
            nativeOnAudioFrameCaptured(nativeFrameObserver, byteBuffer, size,
                    bitsPerSample, sampleRateInHz, numberOfChannels);
        }
    }

    @Override
    public void setEarMonitorEnabled(boolean isEarMonitorOn) {
        // Without a native handle the call is ignored, with no log, unlike the base class methods.
        if (hasNativeTrack()) {
            nativeSetEarMonitorEnabled(getNativeTrack(), isEarMonitorOn);
        }
    }

    @Override
    public void setMicrophoneEventListener(QNMicrophoneEventListener listener) {
        // The event is posted even when there is no source to take the listener.
        if (audioSource != null) {
            audioSource.setEventListener(listener);
        }

        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "valid_listener", listener != null);
        QNRTCNative.postPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SetMicrophoneEventListener,
                        jsonObject.toString()));
    }

    @Override
    public void setPlayingVolume(float volume) {
        // Does nothing when no player exists, for example after `destroy`.
        if (playbackMixer != null) {
            playbackMixer.setVolume(volume);
        }
    }

    public void initialize(AudioDeviceManager audioSource, QNMicrophoneAudioTrackConfig config) {
        super.setAudioSource(audioSource);
        applyConfig(config);
        // Registering as the capture listener routes captured frames to `onAudioFrameAvailable`.
        // The player uses 16-bit PCM at the source's sample rate, mono when the source has one
        // channel and stereo otherwise, and starts playing only if `init` succeeds.
        audioSource.attachCaptureListener(this);
        playbackMixer = new PcmPlayer();
        if (playbackMixer.init(audioSource.getAudioFormat().getSampleRate(),
                audioSource.getAudioFormat().getChannels() == 1
                        ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT)) {
            playbackMixer.play();
        }
    }

    @CalledByNative
    public void setNativeFrameObserver(long nativeObserver) {
        nativeFrameObserver = nativeObserver;
    }

    @CalledByNative
    public void OnMixedAudioFrameAvailable(ByteBuffer byteBuffer, int size,
                                           int bitsPerSample, int sampleRateInHz, int numberOfChannels) {
        // The field is read once so the null check and the write use the same player, even if
        // `destroy` clears the field in between.
        PcmPlayer player = playbackMixer;
        if (player != null) {
            // Copies `size` bytes from the buffer's current position, advancing that position.
            byte[] bytes = new byte[size];
            byteBuffer.get(bytes);
            player.write(bytes, 0, size);
        }
    }

    @CalledByNative
    public void OnNativeAudioEffectMixerListenerSet(long nativeEffectListener) {
        Logger.info("MicrophoneAudioTrackImpl", "native_effect_listener : " + nativeEffectListener);
        // Kept so `destroyEffectMixer` can pass it back to native code.
        this.nativeEffectListener = nativeEffectListener;
    }

    @CalledByNative
    public void OnNativeAudioMusicMixerListenerSet(long nativeMusicListener) {
        Logger.info("MicrophoneAudioTrackImpl", "native_music_listener : " + nativeMusicListener);
        this.nativeMusicListener = nativeMusicListener;
    }

    private void applyConfig(QNMicrophoneAudioTrackConfig config) {
        if (audioSource != null) {
            audioSource.setCustomMode(false);
            audioSource.setAudioFormat(config.getAudioQuality().getSampleRate(),
                    config.getAudioQuality().getChannelCount());
            audioSource.setCommunicationMode(config.isCommunicationModeOn());
        }
    }

    /**
     * Acts only when an `RTCAudioEffectMixer` is held. The handle is read before the Java mixer is
     * released, and the native side is destroyed afterwards; the music mixer uses the opposite
     * order. The listener handle is then reset to 0.
     */
    private void destroyEffectMixer() {
        if (effectMixer instanceof RTCAudioEffectMixer) {
            long effectMixerHandle = ((RTCAudioEffectMixer) effectMixer).getNativeHandle();
            ((RTCAudioEffectMixer) effectMixer).release();
            effectMixer = null;
            nativeDestroyAudioEffectMixer(getNativeTrack(), effectMixerHandle, nativeEffectListener);
            nativeEffectListener = 0;
        }
    }

    private void destroyMusicMixer() {
        // Here the native mixer and listener are destroyed before the Java mixer is released.
        if (musicMixer instanceof RTCAudioMusicMixer) {
            long musicMixerHandle = ((RTCAudioMusicMixer) musicMixer).getNativeHandle();
            nativeDestroyAudioMusicMixer(getNativeTrack(), musicMixerHandle, nativeMusicListener);
            nativeMusicListener = 0;
            ((RTCAudioMusicMixer) musicMixer).release();
            musicMixer = null;
        }
    }

    private static native long nativeCreateAudioEffectMixer(long nativeTrack, QNAudioEffectMixerListener listener);

    private static native long nativeCreateAudioMusicMixer(long nativeTrack, String musicFilePath, QNAudioMusicMixerListener listener);

    private static native boolean nativeIsEarMonitorEnabled(long nativeTrack);

    private static native void nativeDestroyAudioEffectMixer(long nativeTrack, long effectMixerHandle, long effectListener);

    private static native void nativeDestroyAudioMusicMixer(long nativeTrack, long musicMixerHandle, long musicListener);

    private static native void nativeOnAudioFrameCaptured(long nativeFrameObserver, ByteBuffer byteBuffer, int size, int bitsPerSample,
                                                          int sampleRateInHz, int numberOfChannels);

    private static native void nativeSetEarMonitorEnabled(long nativeTrack, boolean isEarMonitorOn);
}
