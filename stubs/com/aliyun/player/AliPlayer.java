// Stand-in for Aliyun's player (AliPlayer of the AliPlayer SDK), which decodes and renders natively.
// It opens the source through the framework's MediaMetadataRetriever (the duration where the
// framework can tell it), keeps its state and the play position on the clock and raises the events
// that follow from the calls.
package com.aliyun.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.aliyun.player.source.UrlSource;
import java.io.IOException;
import mediasource.MediaSource;

public class AliPlayer implements IPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable complete = this::complete;
    private OnPreparedListener onPrepared;
    private OnInfoListener onInfo;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnSeekCompleteListener onSeekComplete;
    private OnLoadingStatusListener onLoadingStatus;
    private OnStateChangedListener onStateChanged;
    private String uri;
    private int state = idle;
    /** Bumped by each prepare, stop, reset and release: an older preparation is dropped. */
    private int session;
    /** 0 where the framework can't tell it. */
    private long durationMs;
    private long positionMs;
    /** Uptime from which the position moves on, -1 while not playing. */
    private long playingSince = -1;

    AliPlayer() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
        onLoadingStatus = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChanged = listener;
    }

    public void setDataSource(UrlSource source) {
        halt();
        uri = source.getUri();
        setState(initialized);
    }

    /** Opens the source in the background: prepared, or an error. */
    public void prepare() {
        if (uri == null) {
            return;
        }
        halt();
        int load = session;
        String from = uri;
        if (onLoadingStatus != null) {
            onLoadingStatus.onLoadingBegin();
        }
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                long duration = MediaSource.open(retriever, from);
                main.post(() -> loaded(load, duration, null));
            } catch (Exception e) {
                main.post(() -> loaded(load, 0, e));
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                    // nothing is left open
                }
            }
        }).start();
    }

    private void loaded(int load, long duration, Exception failure) {
        if (load != session) {
            return;
        }
        if (onLoadingStatus != null) {
            onLoadingStatus.onLoadingEnd();
        }
        if (failure != null) {
            setState(error);
            if (onError != null) {
                onError.onError(new ErrorInfo(ErrorInfo.SOURCE_NOT_OPENED, failure.toString()));
            }
            return;
        }
        durationMs = duration;
        setState(prepared);
        if (onPrepared != null) {
            onPrepared.onPrepared();
        }
    }

    public void start() {
        if (state == completion) {
            positionMs = 0;
        }
        if (state == prepared || state == paused || state == completion) {
            run();
            setState(started);
        }
    }

    public void pause() {
        if (state == started) {
            positionMs = position();
            stopClock();
            setState(paused);
            info(InfoBean.InfoCode.CurrentPosition, positionMs);
        }
    }

    public void seekTo(long position) {
        if (state != prepared && state != started && state != paused && state != completion) {
            return;
        }
        positionMs = durationMs > 0 ? Math.min(Math.max(0, position), durationMs) : Math.max(0, position);
        if (state == started) {
            stopClock();
            run();
        }
        if (onSeekComplete != null) {
            onSeekComplete.onSeekComplete();
        }
        info(InfoBean.InfoCode.CurrentPosition, positionMs);
    }

    public void stop() {
        if (uri != null && state != stopped) {
            halt();
            positionMs = 0;
            setState(stopped);
        }
    }

    public void reset() {
        halt();
        uri = null;
        durationMs = 0;
        positionMs = 0;
        setState(idle);
    }

    /** Ends the player: nothing is raised after it. */
    public void release() {
        onPrepared = null;
        onInfo = null;
        onCompletion = null;
        onError = null;
        onSeekComplete = null;
        onLoadingStatus = null;
        onStateChanged = null;
        reset();
    }

    public long getDuration() {
        return durationMs;
    }

    /** Drops a preparation under way and stops the clock. */
    private void halt() {
        session++;
        stopClock();
    }

    private void run() {
        playingSince = SystemClock.uptimeMillis();
        if (durationMs > 0) {
            main.postDelayed(complete, durationMs - positionMs);
        }
    }

    private void stopClock() {
        playingSince = -1;
        main.removeCallbacks(complete);
    }

    private void complete() {
        positionMs = durationMs;
        stopClock();
        setState(completion);
        if (onCompletion != null) {
            onCompletion.onCompletion();
        }
    }

    private long position() {
        long at = playingSince < 0 ? positionMs : positionMs + SystemClock.uptimeMillis() - playingSince;
        return durationMs > 0 ? Math.min(at, durationMs) : at;
    }

    private void setState(int newState) {
        state = newState;
        if (onStateChanged != null) {
            onStateChanged.onStateChanged(newState);
        }
    }

    private void info(InfoBean.InfoCode code, long value) {
        if (onInfo != null) {
            onInfo.onInfo(new InfoBean(code, value));
        }
    }
}
