/*
 * Creates one Flutter platform view per viewId by asking RtcEngine for a new renderer SurfaceView
 * and wrapping it in AgoraRendererView; the creation args are ignored.
 */
package com.obtatro.flutter_agora_engine

import android.content.Context
import io.agora.rtc.RtcEngine
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class AgoraRenderViewFactory : PlatformViewFactory {

    constructor(createArgsCodec: MessageCodec<Any>) : super(createArgsCodec) {

    }

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return AgoraRendererView(RtcEngine.CreateRendererView(context), viewId)
    }
}
