/*
 * Bridges a Flutter method channel named "white_board_flutter" to the static WhiteBoardAPI
 * whiteboard SDK, in both directions. Attaching to the engine initialises the SDK, opens the
 * channel and registers four SDK listeners. Each listener posts to the main thread and forwards
 * its event to Dart with invokeMethod; some also feed Dart's reply back into an SDK callback.
 * Calls from Dart arrive in onMethodCall. Texture calls create, resize, touch or close a
 * WhiteBoardTextureRenderer kept in renderers under its Flutter texture id, and the other calls
 * pass straight through to the SDK. Detaching releases every renderer and unhooks the channel.
 */
package flutter.whiteboard

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LongSparseArray
import com.obtatro.sdk.whiteboard.WhiteBoardAPI
import com.obtatro.sdk.whiteboard.listener.OnNetworkStateListener
import com.obtatro.sdk.whiteboard.listener.ScreenshotsCallback
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.view.TextureRegistry
import java.nio.ByteBuffer

class WhiteBoardPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Flutter requires channel invocations and Result replies on the platform main thread, so
     * every SDK or renderer callback is posted through this handler before it touches the channel.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Null before attach and after detach; "create" then replies null instead of a texture id.
     */
    private var textureRegistry: TextureRegistry? = null
    private lateinit var channel: MethodChannel
    /**
     * Keyed by the Flutter texture id that "create" returns to Dart and that Dart sends back as
     * "textureId" in "update", "touch" and "close".
     */
    private val renderers = LongSparseArray<WhiteBoardTextureRenderer>()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        setupChannel(binding.applicationContext, binding.binaryMessenger)
        this.textureRegistry = binding.textureRegistry
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.textureRegistry = null
        // Each renderer's texture entry is released before the renderer itself, the same order
        // that "close" uses.
        for (i in 0 until renderers.size()) {
            renderers.valueAt(i).also {
                it.textureEntry.release()
                it.release()
            }
        }
        // Clearing the map means a later call with an old id finds no renderer and is ignored.
        renderers.clear()
        channel.setMethodCallHandler(null)
    }

    /**
     * The SDK is initialised before the channel exists and before any listener is registered on
     * it.
     */
    private fun setupChannel(context: Context, messenger: BinaryMessenger) {
        //初始化SDK
        WhiteBoardAPI.init(context, false)
        //初始化Channel
        channel = MethodChannel(messenger, "white_board_flutter")
        channel.setMethodCallHandler(this)

        registerWhiteBoardListener()
        registerNetworkListener()
        registerWebSocketListener()
        registerBufferListener()
    }

    private fun registerBufferListener() {
        // The SDK asks Dart to produce a pixel buffer for a command. Dart's reply must be a map
        // with Int "width" and "height"; "buffer" may be absent or not a ByteArray, which passes
        // null.
        WhiteBoardAPI.setOnGenerateBufferListener { command, data, callback ->
            mainHandler.post {
                channel.invokeMethod(
                    "onGenerateBuffer",
                    mapOf("command" to command, "params" to data),
                    object : Result {
                        override fun success(result: Any?) {
                            val map = result as Map<*, *>
                            callback.finish(
                                map["width"] as Int,
                                map["height"] as Int,
                                map["buffer"] as? ByteArray
                            )
                        }

                        // On error or notImplemented the SDK callback is finished with no buffer.
                        override fun error(
                            errorCode: String,
                            errorMessage: String?,
                            errorDetails: Any?
                        ) {
                            callback.finish(0, 0, null)
                        }

                        override fun notImplemented() {
                            callback.finish(0, 0, null)
                        }
                    })
            }
        }
    }

    private fun registerNetworkListener() {
        // A connection is reported to Dart as "onLoginSuccess" with no arguments, and a disconnect
        // is reported as "onDisconnect" with the SDK's integer reason unchanged.
        WhiteBoardAPI.setOnNetworkStateListener(object : OnNetworkStateListener {
            override fun onConnected() {
                mainHandler.post {

                    channel.invokeMethod("onLoginSuccess", null)
                }
            }

            override fun onDisconnected(reason: Int) {
                mainHandler.post {
                    channel.invokeMethod("onDisconnect", reason)
                }
            }
        })
    }

    private fun registerWebSocketListener() {
        // Socket messages go to Dart unchanged as a type, subType, data map, and no reply is
        // expected.
        WhiteBoardAPI.setOnWebSocketListener() { type, subType, data ->
            mainHandler.post {
                channel.invokeMethod(
                    "onReceiveWebSocket",
                    mapOf("type" to type, "subType" to subType, "data" to data)
                )
            }
        }
    }

    private fun registerWhiteBoardListener() {
        //注册白板事件监听
        WhiteBoardAPI.setOnWhiteBoardListener() { command, params, callback ->
            mainHandler.post {
                channel.invokeMethod(
                    "onWhiteBoardEvent",
                    mapOf("command" to command, "params" to params),
                    object : Result {
                        override fun success(result: Any?) {
                            val map = result as? Map<*, *>
                            // If the reply is not a map or the SDK gave no callback, the reply is
                            // dropped. Otherwise "result" must be a Boolean and "data" a String.
                            if (map == null || callback == null) return
                            callback.call(map["result"] as Boolean, map["data"] as String)
                        }

                        override fun error(
                            errorCode: String,
                            errorMessage: String?,
                            errorDetails: Any?
                        ) {

                        }

                        override fun notImplemented() {

                        }
                    })
            }
        }
    }

    /**
     * Most branches call the SDK synchronously and reply null at once. "create" and "screenshots"
     * reply later from the main handler, and any unknown method gets notImplemented. Required
     * arguments are read with !!, so a missing one throws instead of producing an error reply.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "joinRoom" -> {
                WhiteBoardAPI.joinRoom(call.argument<String>("data")!!)
                result.success(null)
            }
            "create" -> {
                // Gives null once the plugin has been detached, because textureRegistry is cleared
                // then.
                val textureEntry = textureRegistry?.createSurfaceTexture()
                if (textureEntry == null) {
                    result.success(null)
                    return
                }

                // The standard codec may send Dart ints as Integer or Long, so the value is read
                // as Number and converted.
                val boardWidth = call.argument<Number>("width")!!.toInt()
                val boardHeight = call.argument<Number>("height")!!.toInt()

                Log.v(TAG, "create surface ${textureEntry.id()} ${boardWidth} x ${boardHeight}")

                // The texture's buffer is given the board size before the renderer builds its EGL
                // surface on it. For example, 800 and 600 make an 800 x 600 buffer.
                textureEntry.surfaceTexture().setDefaultBufferSize(boardWidth, boardHeight)

                //Surface创建完成后再返回纹理ID
                WhiteBoardTextureRenderer(
                    textureEntry,
                    boardWidth,
                    boardHeight
                ) {
                    // Runs once, from the renderer's onSurfaceCreated. The renderer is already in
                    // the map by then, but Dart only learns the id from this reply.
                    mainHandler.post {
                        result.success(textureEntry.id())
                    }
                }.also { renderer ->
                    renderers.put(textureEntry.id(), renderer)
                }
            }
            "setWebSocketUrl" -> {
                WhiteBoardAPI.setWebSocketUrl(call.argument<String>("url")!!)
                result.success(null)
            }
            "logout" -> {
                WhiteBoardAPI.logout()
                result.success(null)
            }
            "sendWebSocket" -> {
                WhiteBoardAPI.sendWebSocket(
                    call.argument<String>("command")!!,
                    call.argument<String>("data")!!,
                )
                result.success(null)
            }
            "update" -> {
                // An unknown id is ignored but the call still succeeds.
                val id = call.argument<Number>("textureId")!!.toLong()
                renderers[id]?.let {
                    val width = call.argument<Number>("width")!!.toInt()
                    val height = call.argument<Number>("height")!!.toInt()
                    it.resize(width, height)
                }
                result.success(null)
            }
            "useSkia" -> {
                WhiteBoardAPI.useSkia(call.argument<Boolean>("enable")!!)
                result.success(null)
            }
            "getData" -> {
                // The SDK's return value is sent back to Dart as the reply, whatever it is.
                result.success(
                    WhiteBoardAPI.getData(
                        call.argument<String>("command")!!,
                        call.argument<String>("params")!!
                    )
                )
            }
            "screenshots" -> {
                // Both outcomes are posted to the main thread. On success, buffer.array() sends
                // the whole backing array, so the SDK must hand over an array-backed ByteBuffer or
                // array() throws.
                WhiteBoardAPI.screenshots(object : ScreenshotsCallback {
                    override fun onFailed() {
                        mainHandler.post {
                            result.error("screenshots failed", null, null)
                        }
                    }

                    override fun onSuccess(
                        buffer: ByteBuffer,
                        width: Int,
                        height: Int
                    ) {
                        mainHandler.post {
                            result.success(
                                mapOf(
                                    "pixels" to buffer.array(),
                                    "width" to width,
                                    "height" to height
                                )
                            )
                        }
                    }
                })
            }
            "close" -> {
                val id = call.argument<Number>("textureId")!!.toLong()
                Log.v(TAG, "close surface ${id}")
                // The id is deleted and success is returned even when no renderer exists for it,
                // so closing twice is harmless.
                renderers[id]?.also {
                    it.textureEntry.release()
                    it.release()
                }
                renderers.delete(id)
                result.success(null)
            }
            "login" -> {
                WhiteBoardAPI.login()
                result.success(null)
            }
            "touch" -> {
                val id = call.argument<Number>("textureId")!!.toLong()
                // The touch fields are read by the renderer. An unknown id drops the event but
                // still replies success.
                renderers[id]?.let { it.applyTouch(call) }
                result.success(null)
            }
            "pushCommand" -> {
                WhiteBoardAPI.sendCommand(
                    call.argument<String>("command")!!,
                    call.argument<String>("params")!!
                )
                result.success(null)
            }
            "sendPing" -> {
                WhiteBoardAPI.sendPing()
                result.success(null)
            }
            "leaveRoom" -> {
                WhiteBoardAPI.leaveRoom()
                result.success(null)
            }
            "initOSS" -> {
                WhiteBoardAPI.initOss(
                    call.argument<String>("endpoint")!!,
                    call.argument<String>("stsServer")!!,
                    call.argument<String>("bucket")!!,
                )
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    companion object {
        const val TAG = "WhiteBoardFlutterPlugin"
    }
}
