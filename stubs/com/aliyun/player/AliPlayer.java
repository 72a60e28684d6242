// Stand-in for Aliyun's player (AliPlayer of the AliPlayer SDK), which decodes and renders natively.
// It opens the source through the framework's MediaMetadataRetriever (the duration where the
// framework can tell it, else a WAV file's header), keeps its state and the play position on
// MediaSource's clock and raises the events that follow from the calls.
package com.aliyun.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import com.aliyun.player.source.UrlSource;
import mediasource.MediaSource;

public class AliPlayer implements IPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MediaSource.Clock clock = new MediaSource.Clock(this::complete);
    private OnPreparedListener onPrepared;
    private OnInfoListener onInfo;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnSeekCompleteListener onSeekComplete;
    /**
     * This stub raises onLoadingBegin and onLoadingEnd only around prepare and never
     * onLoadingProgress, while Aliyun's player also reports buffering during playback with percent
     * and speed.
     */
    private OnLoadingStatusListener onLoadingStatus;
    private OnStateChangedListener onStateChanged;
    private String uri;
    private int state = idle;
    /** Bumped by each prepare, stop, reset and release: an older preparation is dropped. */
    private int session;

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
                MediaSource.close(retriever);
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
                onError.onError(new ErrorInfo(ErrorInfo.ErrorCode.SOURCE_NOT_OPENED, failure.toString()));
            }
            return;
        }
        clock.durationMs = duration;
        setState(prepared);
        if (onPrepared != null) {
            onPrepared.onPrepared();
        }
    }

    public void start() {
        if (state == completion) {
            clock.seek(0);
        }
        if (state == prepared || state == paused || state == completion) {
            clock.play();
            setState(started);
        }
    }

    public void pause() {
        if (state == started) {
            clock.pause();
            setState(paused);
            info(InfoBean.InfoCode.CurrentPosition, clock.position());
        }
    }

    public void seekTo(long position) {
        if (state != prepared && state != started && state != paused && state != completion) {
            return;
        }
        clock.seek(position);
        if (onSeekComplete != null) {
            // In this stub onSeekComplete fires synchronously inside seekTo, whereas Aliyun's
            // player seeks in the background and raises it later.
            onSeekComplete.onSeekComplete();
        }
        info(InfoBean.InfoCode.CurrentPosition, clock.position());
    }

    public void stop() {
        if (uri != null && state != stopped) {
            halt();
            setState(stopped);
        }
    }

    public void reset() {
        halt();
        uri = null;
        clock.durationMs = 0;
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
        return clock.durationMs;
    }

    /** Drops a preparation under way and stops the clock at the start. */
    private void halt() {
        session++;
        clock.reset();
    }

    private void complete() {
        setState(completion);
        if (onCompletion != null) {
            onCompletion.onCompletion();
        }
    }

    private void setState(int newState) {
        state = newState;
        if (onStateChanged != null) {
            onStateChanged.onStateChanged(newState);
        }
    }

    /**
     * In this stub position info goes out only on pause and seek, while Aliyun's player also sends
     * CurrentPosition info repeatedly as it plays.
     */
    private void info(InfoBean.InfoCode code, long value) {
        if (onInfo != null) {
            onInfo.onInfo(new InfoBean(code, value));
        }
    }
}
