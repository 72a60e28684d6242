// Stand-in for Tencent's VOD player (TXVodPlayer of the LiteAV SDK), which decodes and renders
// natively. It opens the source through the framework's MediaMetadataRetriever (the duration, and the
// frame at the play position drawn into the surface, where the framework can tell them; else a WAV
// file's header tells the duration), keeps the play position on MediaSource's clock and raises the
// play events that follow from the calls.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import mediasource.MediaSource;

public class TXVodPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MediaSource.Clock clock = new MediaSource.Clock(this::end);
    private Surface surface;
    private ITXVodPlayListener listener;
    private boolean autoPlay = true;
    /** Bumped by each startPlay and stopPlay: work of an older play is dropped. */
    private int session;
    /** The open source once prepared, else null. */
    private MediaMetadataRetriever source;

    public TXVodPlayer(Context context) {
    }

    /** Cache and decoder settings: this player has neither to act on them. */
    public void setConfig(TXVodPlayConfig config) {
    }

    public void enableHardwareDecode(boolean enable) {
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Opens a URL or path in the background: prepared (then begin with auto play) or an error. */
    public void startPlay(String url) {
        stopPlay(false);
        int play = session;
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                long duration = MediaSource.open(retriever, url);
                Bitmap frame = retriever.getFrameAtTime(0);
                main.post(() -> {
                    if (play != session) {
                        MediaSource.close(retriever);
                        return;
                    }
                    source = retriever;
                    clock.durationMs = duration;
                    draw(frame);
                    event(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, null);
                    if (autoPlay) {
                        begin();
                    }
                });
            } catch (Exception e) {
                MediaSource.close(retriever);
                main.post(() -> {
                    if (play == session) {
                        event(TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND, e.toString());
                    }
                });
            }
        }).start();
    }

    public void pause() {
        if (!clock.playing()) {
            return;
        }
        clock.pause();
        event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, null);
    }

    public void resume() {
        if (source != null && !clock.playing()) {
            begin();
        }
    }

    public void seek(float seconds) {
        if (source == null) {
            return;
        }
        clock.seek((long) (seconds * 1000));
        if (clock.playing()) {
            event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, null);
        }
        draw(source.getFrameAtTime(clock.position() * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
        event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, null);
    }

    public void stopPlay(boolean clearLastFrame) {
        session++;
        clock.reset();
        clock.durationMs = 0;
        if (source != null) {
            MediaSource.close(source);
            source = null;
        }
        if (clearLastFrame) {
            draw(null);
        }
    }

    private void begin() {
        clock.play();
        event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, null);
    }

    private void end() {
        event(TXLiveConstants.PLAY_EVT_PLAY_END, null);
    }

    private void event(int event, String message) {
        if (listener == null) {
            return;
        }
        Bundle param = new Bundle();
        if (message != null) {
            param.putString(TXLiveConstants.EVT_MSG, message);
        } else {
            param.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) clock.position());
            param.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, (int) clock.durationMs);
        }
        listener.onPlayEvent(this, event, param);
    }

    /** Draws a frame (black where there is none) into the surface. */
    private void draw(Bitmap frame) {
        if (surface == null || !surface.isValid()) {
            return;
        }
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLACK);
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }
        surface.unlockCanvasAndPost(canvas);
    }
}
