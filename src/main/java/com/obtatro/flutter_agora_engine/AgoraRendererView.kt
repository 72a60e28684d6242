/*
 * Wraps an Agora renderer SurfaceView as a Flutter platform view and records it in a process-wide
 * map keyed by viewId, so other code can fetch the surface through getViewById until dispose
 * removes it.
 */
package com.obtatro.flutter_agora_engine

import android.view.SurfaceView
import android.view.View
import io.flutter.plugin.platform.PlatformView

class AgoraRendererView : PlatformView {
    private val surfaceView: SurfaceView
    private val viewId: Int

    companion object {
        private val views = HashMap<Int, SurfaceView>()
        fun getViewById(viewId: Int?): SurfaceView? {
            return views[viewId]
        }
    }

    constructor(surfaceView: SurfaceView, viewId: Int) : super() {
        this.surfaceView = surfaceView
        this.viewId = viewId
        // A second view created with the same id replaces the earlier map entry.
        views[viewId] = surfaceView
    }

    override fun onInputConnectionUnlocked() {
    }

    override fun dispose() {
        views.remove(viewId)
    }

    override fun onInputConnectionLocked() {
    }

    override fun getView(): View {
        return surfaceView
    }
}
