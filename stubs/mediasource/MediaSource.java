// Part of the video player stand-ins (Aliyun's AliPlayer, Tencent's TXVodPlayer): both open their
// source the same way, through the framework's MediaMetadataRetriever, and a WAV file's header tells
// its duration where the framework can't; both keep the play position on the same clock. The TRTC
// stand-in's music times WAV files the same way.
package mediasource;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public final class MediaSource {
    /**
     * Opens a path, file: or http(s) URL; answers its duration in ms, from the framework or else a
     * WAV file's header, 0 where neither tells it.
     */
    public static long open(MediaMetadataRetriever retriever, String url) throws IOException {
        Uri uri = Uri.parse(url);
        File file = null;
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
            if (!file.isFile()) {
                throw new FileNotFoundException(url);
            }
            retriever.setDataSource(file.getPath());
        } else {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code >= 400) {
                throw new FileNotFoundException(url + ": HTTP " + code);
            }
            retriever.setDataSource(url, new HashMap<>());
        }
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (duration != null) {
            return Long.parseLong(duration);
        }
        return file == null ? 0 : Math.max(wavDuration(file.getPath()), 0);
    }

    /** From a WAV file's header: data bytes over bytes a second; -1 when it can't be read. */
    public static long wavDuration(String path) {
        if (path == null) {
            return -1;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                return -1;
            }
            in.skipBytes(8);
            long byteRate = 0;
            while (true) {
                in.readFully(id);
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("data")) {
                    return byteRate > 0 ? (size & 0xffffffffL) * 1000 / byteRate : -1;
                }
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                    size -= 12;
                }
                in.skipBytes(size + (size & 1));
            }
        } catch (IOException e) {
            return -1;
        }
    }

    public static void close(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException ignored) {
            // nothing is left open
        }
    }

    /** A play position on the main looper's clock, within the duration where it is known. */
    public static final class Clock {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Runnable end;
        /** 0 where it is not known: then the position has no end. */
        public long durationMs;
        private long positionMs;
        /** Uptime from which the position moves on, -1 while not playing. */
        private long playingSince = -1;

        /** onEnd runs on the main looper when a playing position reaches the duration. */
        public Clock(Runnable onEnd) {
            end = () -> {
                positionMs = durationMs;
                playingSince = -1;
                onEnd.run();
            };
        }

        public boolean playing() {
            return playingSince >= 0;
        }

        public void play() {
            main.removeCallbacks(end);
            playingSince = SystemClock.uptimeMillis();
            if (durationMs > 0) {
                main.postDelayed(end, durationMs - positionMs);
            }
        }

        /** Stops at the position reached. */
        public void pause() {
            positionMs = position();
            playingSince = -1;
            main.removeCallbacks(end);
        }

        /** Moves to a position within the duration; a playing clock plays on from there. */
        public void seek(long ms) {
            positionMs = durationMs > 0 ? Math.min(Math.max(0, ms), durationMs) : Math.max(0, ms);
            if (playing()) {
                play();
            }
        }

        /** Stops at the start. */
        public void reset() {
            pause();
            positionMs = 0;
        }

        public long position() {
            long at = playingSince < 0 ? positionMs : positionMs + SystemClock.uptimeMillis() - playingSince;
            return durationMs > 0 ? Math.min(at, durationMs) : at;
        }
    }
}
