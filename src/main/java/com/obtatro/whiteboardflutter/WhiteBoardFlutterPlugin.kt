/*
 * Connects a Flutter method channel named "white_board_flutter" to the WhiteBoardAPI whiteboard
 * SDK and renders each board into a Flutter texture. registerWith initializes the SDK, makes a
 * plugin instance the channel's handler, and registers SDK listeners that forward events to Dart.
 * Dart calls arrive in onMethodCall, which keeps renderers keyed by texture id, so "update",
 * "touch" and "close" reach the renderer that "create" made. Replies and events coming from SDK
 * callbacks are posted through a main-looper handler, so channel traffic stays on the main thread.
 */
package com.obtatro.whiteboardflutter

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LongSparseArray
import com.obtatro.sdk.whiteboard.WhiteBoardAPI
import com.obtatro.sdk.whiteboard.listener.OnGenerateTextCallback
import com.obtatro.sdk.whiteboard.listener.OnJavaCallback
import com.obtatro.sdk.whiteboard.listener.OnNetworkStateListener
import com.obtatro.sdk.whiteboard.listener.ScreenshotsCallback
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import io.flutter.view.TextureRegistry
import java.io.File
import java.nio.ByteBuffer

class WhiteBoardFlutterPlugin(private val textures: TextureRegistry) : MethodCallHandler {
    /**
     * Maps texture id to renderer. Entries are added by "create" and removed only by "close", so a
     * texture that is never closed keeps its renderer here.
     */
    private val renders = LongSparseArray<WhiteBoardFlutterRenderer>()

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "create" -> {
                // The entry's id serves both as the key in renders and as the value handed back to
                // Dart.
                val textureEntry = textures.createSurfaceTexture()
                val width = call.argument<Int>("width")!!
                val height = call.argument<Int>("height")!!
                Log.v("WhiteBoardFlutterPlugin", "create surface $width x $height")
                // The buffer size is set before the renderer is built, so the surface starts at
                // the requested size.
                textureEntry.surfaceTexture().setDefaultBufferSize(width, height)
                // Reports the texture id back to Flutter once the renderer is ready
                val callback: () -> Unit = { handler.post { result.success(textureEntry.id()) } }
                // The result is not answered here. Dart's future completes only when the renderer
                // invokes callback.
                renders.put(textureEntry.id(), WhiteBoardFlutterRenderer(textureEntry, width, height, callback))
            }
            "update" -> {
                // The id is read as Number and converted with toLong because the Flutter codec
                // sends a Dart int as Integer or Long depending on its size. An unknown id skips
                // the resize.
                val renderer = renders[call.argument<Number>("textureId")!!.toLong()]
                if (null != renderer) {
                    val width = call.argument<Int>("width")!!
                    val height = call.argument<Int>("height")!!
                    renderer.updateSize(width, height)
                }
                // The reply is null whether or not a renderer was found, so Dart cannot tell an
                // unknown id from a successful resize.
                result.success(null)
            }
            "close" -> {
                val id = call.argument<Number>("textureId")!!.toLong()
                // The Flutter texture is released first, then the renderer, and finally the map
                // entry is dropped. For an unknown id the ?. calls skip both releases, delete does
                // nothing, and the call still replies success.
                renders[id]?.textureEntry?.release()
                renders[id]?.release()
                renders.delete(id)
                result.success(null)
            }
            "initOSS" -> {
                // All three arguments are required. A missing one throws from !! before any reply
                // is sent, as with every !! argument read in this method.
                WhiteBoardAPI.initOss(call.argument<String>("endpoint")!!, call.argument<String>("stsServer")!!, call.argument<String>("bucket")!!)
                result.success(null)
            }
            "login" -> {
                WhiteBoardAPI.login()
                result.success(null)
            }
            "setWebSocketUrl" -> {
                WhiteBoardAPI.setWebSocketUrl(call.argument<String>("url")!!)
                result.success(null)
            }
            "joinRoom" -> {
                WhiteBoardAPI.joinRoom(call.argument<String>("data")!!)
                result.success(null)
            }
            "logout" -> {
                WhiteBoardAPI.logout()
                result.success(null)
            }
            "leaveRoom" -> {
                WhiteBoardAPI.leaveRoom()
                result.success(null)
            }
            "sendPing" -> {
                WhiteBoardAPI.sendPing()
                result.success(null)
            }
            "pushCommand" -> {
                WhiteBoardAPI.sendCommand(call.argument<String>("command")!!, call.argument<String>("params")!!)
                result.success(null)
            }
            "sendWebSocket" -> {
                WhiteBoardAPI.sendWebSocket(call.argument<String>("command")!!, call.argument<String>("data")!!)
                result.success(null)
            }
            "getData" -> {
                // Unlike the other SDK calls, this one answers Dart synchronously with the SDK's
                // return value.
                result.success(WhiteBoardAPI.getData(call.argument<String>("command")!!, call.argument<String>("params")!!))
            }
            "touch" -> {
                val renderer = renders[call.argument<Number>("textureId")!!.toLong()]
                if (null != renderer) {
                    renderer.onTouch(call)
                }
                result.success(null)
            }
            "screenshots" -> {
                // The reply is deferred until the SDK calls back. Both outcomes are posted to the
                // main thread because the channel result must be answered there.
                WhiteBoardAPI.screenshots(object : ScreenshotsCallback {
                    override fun onSuccess(buffer: ByteBuffer, width: Int, height: Int) {
                        // On success, Dart receives a map holding the pixel bytes and the image
                        // dimensions.
                        handler.post { result.success(mapOf("pixels" to buffer.array(), "width" to width, "height" to height)) }
                    }

                    override fun onFailed() {
                        // On failure, Dart receives only an error code, with no message and no
                        // details.
                        handler.post { result.error("screenshots failed", null, null) }
                    }
                })
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    companion object {
        /**
         * This single handler is shared by all posts to the Flutter platform thread, covering
         * replies and invokeMethod calls made from SDK callbacks.
         */
        private val handler: Handler = Handler(Looper.getMainLooper())
        private var cacheDir: File? = null
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            // The external cache directory is preferred. The internal cache directory is used when
            // the external one is null.
            cacheDir = registrar.context().externalCacheDir ?: registrar.context().cacheDir

            // The SDK is initialized before any listener is attached to it.
            WhiteBoardAPI.init(registrar.activeContext(), false)

            val channel = MethodChannel(registrar.messenger(), "white_board_flutter")
            channel.setMethodCallHandler(WhiteBoardFlutterPlugin(registrar.textures()))
            onWhiteBoardListener(channel)
            onNetworkListener(channel)
            onWebSocketListener(channel)
            onGenerateTextListener(channel)
        }

        private fun onWhiteBoardListener(channel: MethodChannel) {
            WhiteBoardAPI.setOnWhiteBoardListener { command: String?, params: String?, callback: OnJavaCallback? ->
                handler.post {
                    // Dart must reply with a map holding a Boolean "result" and a String "data". A
                    // non-map reply, an error or notImplemented leaves callback uncalled, and a
                    // missing key or wrong type makes the casts throw.
                    channel.invokeMethod("onWhiteBoardEvent", mapOf("command" to command, "params" to params), object : MethodChannel.Result {
                        override fun success(result: Any?) {
                            val returnParams = result as? Map<*, *> ?: return
                            callback?.call(returnParams["result"] as Boolean, returnParams["data"] as String)
                        }

                        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
                        override fun notImplemented() {}
                    })
                }
            }
        }

        private fun onNetworkListener(channel: MethodChannel) {
            WhiteBoardAPI.setOnNetworkStateListener(object : OnNetworkStateListener {
                override fun onConnected() {
                    handler.post {
                        // The SDK's connected state reaches Dart as "onLoginSuccess" with no
                        // arguments.
                        channel.invokeMethod("onLoginSuccess", null)
                    }
                }

                override fun onDisconnected(reason: Int) {
                    handler.post {
                        // The disconnect reason code is sent as the sole argument.
                        channel.invokeMethod("onDisconnect", reason)
                    }
                }
            })
        }

        private fun onWebSocketListener(channel: MethodChannel) {
            WhiteBoardAPI.setOnWebSocketListener { type: Int, subType: Int, data: String ->
                handler.post {
                    // For example, type 1, subType 2 and data "x" arrive in Dart as the map {type:
                    // 1, subType: 2, data: "x"}.
                    channel.invokeMethod("onReceiveWebSocket", mapOf("type" to type, "subType" to subType, "data" to data))
                }
            }
        }

        private fun onGenerateTextListener(channel: MethodChannel) {
            WhiteBoardAPI.setOnGenerateTextListener { source: String, callback: OnGenerateTextCallback ->
                handler.post {
                    // The source string is sent to Dart, which must reply with a map holding Int
                    // "width", Int "height" and a byte array "image" (a Dart Uint8List). For any
                    // other reply, finish is never called.
                    channel.invokeMethod("onGenerateText", source, object : MethodChannel.Result {
                        override fun success(result: Any?) {
                            val returnResult = result as? Map<*, *> ?: return
                            callback.finish(returnResult["width"] as Int, returnResult["height"] as Int, returnResult["image"] as ByteArray)
                        }

                        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
                        override fun notImplemented() {}
                    })
                }
            }
        }
    }
}
