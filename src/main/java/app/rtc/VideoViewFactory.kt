/*
 * Creates a new TXCloudVideoView for each platform view request and ignores the creation args.
 * Building the VideoPlatformView registers the new view under the given id.
 */
package app.rtc

import android.content.Context
import com.tencent.rtmp.ui.TXCloudVideoView
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class VideoViewFactory(
    createArgsCodec: MessageCodec<Any?>,
) : PlatformViewFactory(createArgsCodec) {

    override fun create(context: Context?, id: Int, args: Any?): PlatformView {
        // The application context is used rather than the passed context, and a null context is
        // passed on as null.
        val videoView = TXCloudVideoView(context?.applicationContext)
        return VideoPlatformView(videoView, id)
    }
}
