/*
 * Plays raw PCM audio through a streaming AudioTrack on the music stream. init() must come first
 * and may be called again, which releases any previous track. play() then sets the playing flag
 * that write() and setVolume() require. Data written before play() or after release() is dropped.
 */
package com.qiniu.droid.rtc.utils;

import android.media.AudioManager;
import android.media.AudioTrack;

public class PcmPlayer {

    private AudioTrack audioTrack;
    private boolean playing = false;

    public boolean init(int sampleFrequency, int channelConfig, int audioFormat) {
        if (audioTrack != null) {
            release();
        }
        playing = false;

        // The minimum buffer size for these parameters is used as the track buffer. An unsupported
        // combination yields ERROR_BAD_VALUE and init fails.
        final int bufferSize = AudioTrack.getMinBufferSize(sampleFrequency, channelConfig, audioFormat);
        if (bufferSize == AudioTrack.ERROR_BAD_VALUE) {
            Logger.d("PcmPlayer", "Invalid parameter !");
            return false;
        }

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleFrequency, channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
        // Uninitialized means the native track could not be created.
        if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            Logger.d("PcmPlayer", "AudioTrack initialize fail !");
            return false;
        }
        return true;
    }

    public void play() {
        if (audioTrack == null) {
            return;
        }
        audioTrack.play();
        playing = true;
    }

    public synchronized void release() {
        if (audioTrack == null) {
            return;
        }
        playing = false;
        // stop() is called only when the track is currently playing; the track is then released
        // and cleared.
        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.stop();
        }
        audioTrack.release();
        audioTrack = null;
    }

    public synchronized void write(byte[] data, int offset, int len) {
        if (!playing) {
            return;
        }
        if (audioTrack == null) {
            return;
        }
        audioTrack.write(data, offset, len);
    }

    public void setVolume(float volume) {
        if (!playing) {
            return;
        }
        if (audioTrack == null) {
            return;
        }
        audioTrack.setVolume(volume);
    }
}
