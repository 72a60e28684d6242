/*
 * Wraps a TXCloudVideoView as a Flutter platform view and records it in a shared id-to-view map
 * while it lives. Other code can then look up the native view by its platform view id.
 */
package app.rtc

import android.view.View
import com.tencent.rtmp.ui.TXCloudVideoView
import io.flutter.plugin.platform.PlatformView

class VideoPlatformView(
    private val videoView: TXCloudVideoView,
    private val viewId: Int,
) : PlatformView {

    companion object {
        // Live video views keyed by platform view id
        private val viewsById = hashMapOf<Int?, TXCloudVideoView>()

        fun getView(viewId: Int?): TXCloudVideoView? = viewsById[viewId]
    }

    init {
        viewsById[viewId] = videoView
    }

    override fun getView(): View {
        return videoView
    }

    override fun onInputConnectionLocked() {
    }

    override fun onInputConnectionUnlocked() {
    }

    override fun dispose() {
        // After dispose, getView(viewId) returns null.
        viewsById.remove(viewId)
    }
}
