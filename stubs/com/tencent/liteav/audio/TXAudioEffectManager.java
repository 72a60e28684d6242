// Stand-in for Tencent's TRTC SDK audio-effect manager: no sound; it times WAV files from their
// header and tells the observer of a music id its start, last position and end on the main thread.
package com.tencent.liteav.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.util.HashMap;
import java.util.Map;
import mediasource.MediaSource;

public class TXAudioEffectManager {
    /** What getMusicDurationInMS answers and onStart/onComplete carry for a file it can't read. */
    public static final int ERR_FILE = -1;

    private final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();
    private final Map<Integer, Play> plays = new HashMap<>();

    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        observers.put(id, observer);
    }

    /**
     * Plays from startTimeMS to endTimeMS (0: to the end), loopCount times more, in the main
     * looper's time: onStart now, the last position and onComplete when the time has passed.
     */
    public boolean startPlayMusic(AudioMusicParam param) {
        stopPlayMusic(param.id);
        long duration = getMusicDurationInMS(param.path);
        int code = duration < 0 ? ERR_FILE : 0;
        long end = param.endTimeMS > 0 ? Math.min(param.endTimeMS, duration) : duration;
        Play play = new Play();
        play.remaining = Math.max(end - param.startTimeMS, 0) * (Math.max(param.loopCount, 0) + 1);
        play.done = () -> {
            plays.remove(param.id);
            TXMusicPlayObserver observer = observers.get(param.id);
            if (observer != null) {
                if (code == 0) {
                    observer.onPlayProgress(param.id, end, duration);
                }
                observer.onComplete(param.id, code);
            }
        };
        play.handler.post(() -> {
            TXMusicPlayObserver observer = observers.get(param.id);
            if (observer != null) {
                observer.onStart(param.id, code);
            }
        });
        plays.put(param.id, play);
        play.resume();
        return code == 0;
    }

    public void stopPlayMusic(int id) {
        Play play = plays.remove(id);
        if (play != null) {
            play.handler.removeCallbacks(play.done);
        }
    }

    public void pausePlayMusic(int id) {
        Play play = plays.get(id);
        if (play != null && play.playing) {
            play.handler.removeCallbacks(play.done);
            play.remaining -= SystemClock.uptimeMillis() - play.resumedAt;
            play.playing = false;
        }
    }

    public void resumePlayMusic(int id) {
        Play play = plays.get(id);
        if (play != null && !play.playing) {
            play.resume();
        }
    }

    /** From a WAV file's header; ERR_FILE when it can't be read. */
    public long getMusicDurationInMS(String path) {
        long duration = MediaSource.wavDuration(path);
        return duration < 0 ? ERR_FILE : duration;
    }

    private static class Play {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable done;
        long remaining;
        long resumedAt;
        boolean playing;

        void resume() {
            resumedAt = SystemClock.uptimeMillis();
            playing = true;
            handler.postDelayed(done, Math.max(remaining, 0));
        }
    }

    public static class AudioMusicParam {
        public int id;
        public String path;
        public int loopCount;
        public boolean publish;
        public boolean isShortFile;
        public long startTimeMS;
        public long endTimeMS;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }
}
