/*
 * Bridges the "flutter_fenlaren" method channel to Tencent video-on-demand players, one for each
 * integer id chosen by the Dart side. A "create" call builds a player and draws it into a Flutter
 * surface texture, then replies with that texture's id. The other calls find the player by id and
 * act on it. Three maps share that id, so player, Surface and texture entry live and die together.
 * Player events go back over the same channel as "onPlayEvent", tagged with the id.
 */
package fenlaren

import android.os.Bundle
import android.view.Surface
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.view.TextureRegistry.SurfaceTextureEntry

class FenlaRenPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Keyed by the Dart-side id; textures and surfaces use the same keys.
     */
    private val players = HashMap<Int, TXVodPlayer>()
    private val textures = HashMap<Int, SurfaceTextureEntry>()
    private val surfaces = HashMap<Int, Surface>()

    /**
     * Both are assigned in onAttachedToEngine, which is also where this handler is registered, so
     * no call can arrive before they are set.
     */
    lateinit var flutterPluginBinding: FlutterPluginBinding
    lateinit var channel: MethodChannel

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "create" -> {
                // The id arrives as a Number because the codec may decode a Dart int as Integer or
                // Long. A missing id makes the !! throw.
                val viewId = call.argument<Number>("id")!!.toInt()

                val player = TXVodPlayer(flutterPluginBinding.applicationContext)
                // The cache config is applied only when cachePath is given, and then cacheMax must
                // be present too or the !! throws.
                call.argument<String>("cachePath")?.let {
                    val config = TXVodPlayConfig()
                    config.setCacheFolderPath(it)
                    config.setMaxCacheItems(call.argument<Number>("cacheMax")!!.toInt())
                    player.setConfig(config)
                }
                player.enableHardwareDecode(true)

                // The entry owns the SurfaceTexture, and the Surface wraps it for the player. Both
                // are stored so that release can free them.
                val entry = flutterPluginBinding.textureRegistry.createSurfaceTexture()
                val texture = entry.surfaceTexture()
                val surface = Surface(texture)
                player.setSurface(surface)
                surfaces[viewId] = surface

                textures[viewId] = entry
                player.setVodListener(object : ITXVodPlayListener {
                    override fun onPlayEvent(vodPlayer: TXVodPlayer, state: Int, bundle: Bundle) {
                        // The Bundle is copied into a map so it can cross the channel. Its values
                        // must be types the channel codec can encode.
                        val params = bundle.keySet().associate { it to bundle.get(it) }
                        channel.invokeMethod(
                            "onPlayEvent",
                            mapOf(
                                "id" to viewId,
                                "event" to state,
                                "params" to  params,
                            )
                        )
                    }

                    override fun onNetStatus(vodPlayer: TXVodPlayer, bundle: Bundle?) {}

                })

                players[viewId] = player

                // the texture id is the reply; no second reply follows
                result.success(textures[viewId]!!.id())
                return
            }
            "start" -> {
                val viewId = call.argument<Number>("id")!!.toInt()
                // An unknown id is skipped by the ?. call, and the call is still answered with
                // null below.
                players[viewId]?.startPlay(call.argument<String>("url")!!)
            }
            "pause" -> {
                val viewId = call.argument<Number>("id")!!.toInt()
                players[viewId]?.pause()
            }
            "resume" -> {
                val viewId = call.argument<Number>("id")!!.toInt()
                players[viewId]?.resume()
            }
            "seek" -> {
                val viewId = call.argument<Number>("id")!!.toInt()
                players[viewId]?.seek(call.argument<Number>("position")!!.toFloat())
            }
            "stop" -> {
                val viewId = call.argument<Number>("id")!!.toInt()
                players[viewId]?.stopPlay(true)
            }
            "setAutoPlay" -> {
                val viewId = call.argument<Number>("id")!!.toInt()
                players[viewId]?.setAutoPlay(call.argument<Boolean>("enable")!!)
            }
            "release" -> {
                val viewId = call.argument<Number>("id")!!.toInt()
                // The entries are dropped, so a second release of the same id does nothing.
                players.remove(viewId)?.stopPlay(true)
                // The Surface wraps the entry's SurfaceTexture, so the Surface is released before
                // the entry.
                surfaces.remove(viewId)?.release()
                textures.remove(viewId)?.release()
            }
            else -> {

            }
        }
        // Every branch except "create" ends here, unknown method names included, so each of those
        // calls gets null back.
        result.success(null)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_fenlaren")
        channel.setMethodCallHandler(this)
    }

    /**
     * The handler is cleared first, so no call arrives while the maps are being torn down in the
     * same order as "release".
     */
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        players.values.forEach { it.stopPlay(true) }
        surfaces.values.forEach { it.release() }
        textures.values.forEach { it.release() }
        players.clear()
        surfaces.clear()
        textures.clear()
    }
}
