// Part of the video player stand-ins (Aliyun's AliPlayer, Tencent's TXVodPlayer): both open their
// source the same way, through the framework's MediaMetadataRetriever.
package mediasource;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public final class MediaSource {
    /** Opens a path, file: or http(s) URL; answers its duration in ms, 0 where the framework can't tell. */
    public static long open(MediaMetadataRetriever retriever, String url) throws IOException {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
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
        return duration == null ? 0 : Long.parseLong(duration);
    }
}
