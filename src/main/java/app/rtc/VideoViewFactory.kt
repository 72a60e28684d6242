package app.rtc

import android.content.Context
import com.tencent.rtmp.ui.TXCloudVideoView

class VideoViewFactory(
    createArgsCodec: ec.k_2<Any?>,
) : ic.e_2(createArgsCodec) {

    override fun a(context: Context?, id: Int, args: Any?): ic.d_2 {
        // The application context keeps the view from holding the caller's context; args are
        // ignored.
        val videoView = TXCloudVideoView(context?.applicationContext)
        return VideoPlatformView(videoView, id)
    }
}
