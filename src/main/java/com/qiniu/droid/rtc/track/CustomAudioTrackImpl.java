/*
 * Local audio track fed with PCM frames supplied by the app. `initialize` puts the audio source
 * into custom mode with the config's sample rate and channel count and creates a format converter.
 * `pushAudioFrame` copies each frame's bytes and either hands them to native code or pushes them
 * to the audio source, converting when the frame's format differs from the source's. The Java path
 * counts frames and posts a usage event for each 60-second window. `destroy` posts the unreported
 * remainder before releasing the converter and the base track. `initialize` must run before frames
 * are pushed on the Java path, because `audioSource` is used without a null check.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNAudioFormat;
import com.qiniu.droid.rtc.QNAudioFrame;
import com.qiniu.droid.rtc.QNCustomAudioTrack;
import com.qiniu.droid.rtc.QNCustomAudioTrackConfig;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.AudioConverter;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager;
import com.qiniu.droid.rtc.utils.JsonUtils;

import java.nio.Buffer;

import org.json.JSONObject;
import org.webrtc.CalledByNative;

public class CustomAudioTrackImpl extends LocalAudioTrackImpl implements QNCustomAudioTrack {
    /**
     * Selects the push path for all instances; when false, frames go through the Java audio
     * source.
     */
    private static boolean nativePushEnabled = false;

    /**
     * Frame count, window start and last push time of the current reporting window; a start time
     * of 0 means no window is open.
     */
    private int pushFrameCount;
    public AudioConverter audioConverter;
    private long pushStartTimeMs;
    private long lastPushTimeMs;

    @CalledByNative
    public CustomAudioTrackImpl(long nativeTrack) {
        super(nativeTrack);
    }

    @Override
    public void destroy() {
        if (audioConverter != null) {
            audioConverter.release();
            audioConverter = null;
        }
        // Posts only if frames were pushed in the open window. The duration is the last push minus
        // the window start: a start of 1000 and a last push of 41000 report 40000 ms.
        if (pushFrameCount > 0) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.put(jsonObject, "count", pushFrameCount);
            JsonUtils.put(jsonObject, "duration_ms", lastPushTimeMs - pushStartTimeMs);
            QNRTCNative.postPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                    new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.PushAudioFrame,
                            jsonObject.toString()));
            pushStartTimeMs = 0;
            lastPushTimeMs = 0;
            pushFrameCount = 0;
        }
        super.destroy();
    }

    public void initialize(AudioDeviceManager audioSource, QNCustomAudioTrackConfig config) {
        super.setAudioSource(audioSource);
        applyConfig(config);
        audioConverter = new AudioConverter();
    }

    @Override
    public void pushAudioFrame(QNAudioFrame frame) {
        // Copies exactly `getSize()` bytes starting at index 0, whatever the buffer's prior
        // position. A size larger than the buffer's capacity makes `limit` throw.
        byte[] bytes = new byte[frame.getSize()];
        ((Buffer) frame.getData()).position(0);
        ((Buffer) frame.getData()).limit(frame.getSize());
        frame.getData().get(bytes);
        if (nativePushEnabled) {
            nativePushAudioFrame(getNativeTrack(), bytes, frame.getSize(),
                    frame.getBitsPerSample(), frame.getSampleRate(), frame.getNumberOfChannels());
        } else {
            QNAudioFormat audioFormat = new QNAudioFormat(frame.getNumberOfChannels(), frame.getSampleRate(),
                    frame.getBitsPerSample());
            // Formats are compared by channels, sample rate and bits per sample. A match pushes
            // the raw bytes. Otherwise the bytes are converted to the source's format, and the
            // frame is dropped if conversion returns null or the converter has already been
            // released.
            if (audioSource.getAudioFormat().equals(audioFormat)) {
                audioSource.pushData(bytes);
            } else if (audioConverter != null) {
                byte[] convertedAudio = this.audioConverter.convert(bytes, audioFormat, audioSource.getAudioFormat());
                if (convertedAudio != null) {
                    audioSource.pushData(convertedAudio);
                }
            }
            // The first push after a reset opens a new window.
            if (pushStartTimeMs == 0) {
                pushStartTimeMs = System.currentTimeMillis();
            }
            pushFrameCount++;
            // Once 60000 ms have passed since the window opened, the count (including this frame)
            // and the elapsed time are posted and the window resets. For example, a window opened
            // at t=0 with a push at t=60005 reports about 60005 ms. Otherwise the push time is
            // recorded for `destroy`'s final report.
            if (System.currentTimeMillis() - pushStartTimeMs >= 60 * 1000) {
                JSONObject jsonObject = new JSONObject();
                JsonUtils.put(jsonObject, "count", pushFrameCount);
                JsonUtils.put(jsonObject, "duration_ms", System.currentTimeMillis() - pushStartTimeMs);
                QNRTCNative.postPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                        new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.PushAudioFrame,
                                jsonObject.toString()));
                pushStartTimeMs = 0;
                lastPushTimeMs = 0;
                pushFrameCount = 0;
            } else {
                lastPushTimeMs = System.currentTimeMillis();
            }
        }
    }

    /**
     * Skipped when no source is set; `initialize` sets the source just before calling this. Only
     * the sample rate and channel count come from the config.
     */
    private void applyConfig(QNCustomAudioTrackConfig config) {
        if (audioSource != null) {
            audioSource.setCustomMode(true);
            audioSource.setAudioFormat(config.getAudioQuality().getSampleRate(),
                    config.getAudioQuality().getChannelCount());
        }
    }

    private static native void nativePushAudioFrame(long nativeTrack, byte[] byteArray, int size,
                                                    int bitsPerSample, int sampleRate, int numberOfChannels);
}
