/*
 * Registers the oss_plugin method channel and the oss_stream_plugin event channel, and routes
 * ossInit, fileUpload and fileDownload to a single OssManager. Progress sinks are stored under the
 * integer the Dart side passes when it starts listening. A transfer call picks its sink by its
 * sinkKey argument. ossInit has to come first; until it does, both transfer calls answer null.
 */
package oss

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class OssPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private lateinit var context: Context
    private lateinit var channel: MethodChannel
    private lateinit var eventChannel: EventChannel

    /**
     * Created by the first ossInit only. Later ossInit calls keep the existing endpoint and STS
     * server and ignore their own arguments.
     */
    private var ossManager: OssManager? = null
    /**
     * Keyed by the listen argument. A sinkKey with no active listener yields null, and the
     * transfer then runs without progress events.
     */
    private val sinks = HashMap<Int, EventChannel.EventSink>()

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "ossInit" -> {
                if (ossManager == null) {
                    val endpoint = call.argument<String>("endpoint")!!
                    val stsServer = call.argument<String>("stsServer")!!
                    ossManager = OssManager(endpoint, stsServer)
                }
                result.success(null)
            }
            "fileUpload" -> {
                if (ossManager == null)
                    result.success(null)
                else
                    ossManager?.upload(context, call, result, sinks[call.argument<Int>("sinkKey")!!])
            }
            "fileDownload" -> {
                if (ossManager == null)
                    result.success(null)
                else
                    ossManager?.download(context, call, result, sinks[call.argument<Int>("sinkKey")!!])
            }
            else -> result.notImplemented()
        }
    }

    private fun setupChannels(context: Context, messenger: BinaryMessenger) {
        this.context = context
        channel = MethodChannel(messenger, "oss_plugin")
        channel.setMethodCallHandler(this)
        eventChannel = EventChannel(messenger, "oss_stream_plugin")
        eventChannel.setStreamHandler(this)
    }

    /**
     * Only the sinks are dropped; ossManager and its cached clients stay in place.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        sinks.clear()
    }

    /**
     * The listen argument is cast to Int, so any other type makes the cast throw.
     */
    override fun onListen(arguments: Any, sink: EventChannel.EventSink) {
        sinks[arguments as Int] = sink
    }

    override fun onCancel(arguments: Any) {
        sinks.remove(arguments as Int)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        setupChannels(context = binding.applicationContext, messenger = binding.binaryMessenger)
    }
}
