/*
 * Forwards Flutter calls to initialise OSS access and to upload or download files through an
 * OssManager, and routes each transfer's progress to a Dart stream. registerWith attaches one
 * instance to both channels, so the method handler and the stream handler share the sink map. Dart
 * should listen on the event channel with an integer key before passing that key as sinkKey, and
 * ossInit must run before any transfer.
 */
package com.obvivia.oss_plugin

import android.app.Activity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class OssPlugin(private val activity: Activity) : MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler {

    companion object {
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            val plugin = OssPlugin(registrar.activity())
            val channel = MethodChannel(registrar.messenger(), "oss_plugin")
            channel.setMethodCallHandler(plugin)

            val eventChannel = EventChannel(registrar.messenger(), "oss_stream_plugin")
            eventChannel.setStreamHandler(plugin)
        }
    }

    /**
     * Keyed by the integer Dart sends when it listens; reusing a key replaces the earlier sink.
     */
    private val onProgressSinks: HashMap<Int, EventChannel.EventSink> = hashMapOf()

    override fun onCancel(arguments: Any) {
        // The cast throws if Dart cancels with a non-integer argument.
        val sinkKey = arguments as Int
        onProgressSinks.remove(sinkKey)
    }

    override fun onListen(arguments: Any, events: EventChannel.EventSink) {
        val sinkKey = arguments as Int
        onProgressSinks[sinkKey] = events
    }

    private var ossManager: OssManager? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "ossInit" -> {
                // Only the first ossInit builds the manager; later calls keep the old endpoint and
                // stsServer but still succeed.
                if (ossManager == null) {
                    val endpoint = call.argument<String>("endpoint")!!
                    val stsServer = call.argument<String>("stsServer")!!
                    ossManager = OssManager(endpoint, stsServer)
                }
                result.success(null)
            }
            "fileUpload" -> {
                // Before ossInit, the transfer is answered with null instead of an error.
                if (ossManager == null) {
                    result.success(null)
                    return
                }
                val sinkKey = call.argument<Int>("sinkKey")!!
                // An unknown sinkKey passes a null sink to the manager.
                ossManager!!.upload(activity, call, result, onProgressSinks[sinkKey])
            }
            "fileDownload" -> {
                if (ossManager == null) {
                    result.success(null)
                    return
                }
                val sinkKey = call.argument<Int>("sinkKey")!!
                ossManager!!.download(activity, call, result, onProgressSinks[sinkKey])
            }
            else -> result.notImplemented()
        }
    }


}
