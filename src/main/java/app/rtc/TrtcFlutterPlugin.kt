/*
 * Bridges a Flutter method channel to the TRTC SDK's shared TRTCCloud instance. Dart calls arrive
 * by name in onMethodCall, which unpacks the argument map, calls the matching SDK method and
 * replies on the same Result. A few branches send the SDK's return value back. SDK room events go
 * back to Dart through a RoomEventForwarder, and music playback events go back through
 * MusicPlayObserver, both on the same channel. "init" must run before the other calls do anything,
 * and "destroy" or detaching from the engine clears that state again.
 */
package app.rtc

import android.content.Context
import com.tencent.liteav.audio.TXAudioEffectManager
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformViewRegistry

/**
 * Calls that need the SDK are silently skipped while trtcCloud is null, yet Dart still gets a null
 * success reply.
 */
class TrtcFlutterPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Created in initChannels and shared with the music observer, which sends its events through
     * it; onMethodCall, onDetachedFromEngine and the observer callbacks all read it, so they can
     * only run after attachment.
     */
    private  lateinit var channel : MethodChannel
    /**
     * Stays null until "init" runs, and goes back to null on "destroy" or detach, so every
     * trtcCloud?. call in between does nothing.
     */
    private var trtcCloud: TRTCCloud? = null
    /**
     * Set during attachment and read only by "init", where TRTCCloud.sharedInstance needs it.
     */
    private lateinit var context:Context
    /**
     * Built on the first "startPlayMusic". One instance is shared by every music id, and it keeps
     * the plugin so it can reach the channel.
     */
    private val musicObserver by lazy { MusicPlayObserver(this) }

    /** Plugin registration. */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // This local shadows the field; initChannels copies it into the field.
        val context = flutterPluginBinding.applicationContext
        val messenger = flutterPluginBinding.binaryMessenger
        val platformViewRegistry = flutterPluginBinding.platformViewRegistry
        initChannels(context, messenger, platformViewRegistry)
    }

    private fun initChannels(
        context: Context,
        messenger: BinaryMessenger,
        platformViewRegistry: PlatformViewRegistry
    ) {
        // Must be assigned before any "init" call, because reading an unset lateinit property
        // throws.
        this.context = context
        // The Dart side has to use this exact channel name, or its calls never reach this handler.
        channel = MethodChannel(messenger, "flutter_trtc_engine")
        channel.setMethodCallHandler(this)
        // Platform views the Dart side creates under this view type can later be looked up by id
        // through VideoPlatformView.getView in the preview and remote view branches.
        platformViewRegistry.registerViewFactory(
            "TXCloudVideoView",
            VideoViewFactory(StandardMessageCodec.INSTANCE)
        )
    }

    /**
     * The handler is cleared, and the TRTCCloud instance and its listener go as on "destroy".
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        trtcCloud?.setListener(null)
        trtcCloud = null
        TRTCCloud.destroySharedInstance()
    }


    /**
     * Most branches fall through to the single reply at the end. Branches that return a value
     * reply themselves and return early, so a call is never answered twice. A missing required
     * argument makes !! or the cast throw before any reply is sent.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "init" ->{
                // sharedInstance hands back one process-wide object. Calling "init" again installs
                // a new forwarder in place of the old listener.
                trtcCloud = TRTCCloud.sharedInstance(context)
                trtcCloud?.setListener(RoomEventForwarder(channel))
            }
            "enterRoom" ->{
                // Numeric arguments are read as Number and then narrowed, because the Flutter
                // codec can deliver a Dart int as either Integer or Long depending on its size.
                trtcCloud?.enterRoom(
                    TRTCCloudDef.TRTCParams().also {
                        it.sdkAppId = (call.argument("sdkAppId") as Number?)!!.toInt()
                        it.userId = call.argument("userId")!!
                        it.userSig = call.argument("userSig")!!
                        it.roomId = (call.argument("roomId") as Number?)!!.toInt()
                        it.role = (call.argument("role") as Number?)!!.toInt()
                    },
                    (call.argument("scene") as Number?)!!.toInt())
            }
            "setDebugMode"->{
               val enable = call.argument<Boolean>("enable")!!
               // 0 enables verbose logging, 6 turns logging off
               TRTCCloud.setLogLevel(if (enable) 0 else 6)
            }
            "exitRoom"->{
                trtcCloud?.exitRoom()
            }
            "destroy"->{
                // The listener is removed before the shared instance is destroyed, so the
                // forwarder stops getting SDK callbacks. Clearing the field then turns later calls
                // into no-ops until "init" runs again.
                trtcCloud?.run {
                    setListener(null)
                }
                trtcCloud = null
                TRTCCloud.destroySharedInstance()
            }

            "setAudioRoute"->{
                // Unlike the !! reads, a missing "route" fails here as a cast of null to Number.
                trtcCloud?.setAudioRoute((call.argument("route") as Number).toInt())
            }
            "setBeauty"->{
                // All four beauty values are applied together, so the Dart side has to send every
                // one of them on each call.
                trtcCloud?.beautyManager?.run {
                    setBeautyStyle((call.argument("beautyStyle") as Number).toInt())
                    setBeautyLevel((call.argument("beautyLevel") as Number).toFloat())
                    setWhitenessLevel((call.argument("whitenessLevel") as Number).toFloat())
                    setRuddyLevel((call.argument("ruddyLevel") as Number).toFloat())
                }
            }
            "switchRole"->{
                trtcCloud?.switchRole((call.argument("role") as Number).toInt())
            }
            "setGSensorMode"->{
                trtcCloud?.setGSensorMode(call.argument<Number>("mode")!!.toInt())
            }
            "setSystemVolumeType" ->{
                trtcCloud?.setSystemVolumeType(call.argument<Number>("type")!!.toInt())
            }
            "switchCamera"->{
                trtcCloud?.switchCamera()
            }
            "muteLocalVideo"->{
                trtcCloud?.muteLocalVideo(call.argument<Boolean>("mute")!!)
            }
            "setVideoEncoderRotation"->{
               trtcCloud?.setVideoEncoderRotation(call.argument<Number>("rotation")!!.toInt())
            }
            "setVideoEncoderMirror"->{
               trtcCloud?.setVideoEncoderMirror(call.argument<Boolean>("mirror")!!)
            }
            "setNetworkQosParam"->{
                trtcCloud?.setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam().also {
                    it.preference = (call.argument<Number>("preference")!!).toInt()
                    it.controlMode = (call.argument<Number>("controlMode")!!).toInt()
                })
            }
            "setLocalViewMirror" ->{
                trtcCloud?.setLocalViewMirror((call.argument<Number>("mirrorType")!!).toInt())
            }
            "setDefaultStreamRecvMode"->{
                trtcCloud?.setDefaultStreamRecvMode(call.argument<Boolean>("autoRecvAudio")!!,call.argument<Boolean>("autoRecvVideo")!!)
            }
            "startLocalPreview"->{
                // Looks up the native view registered under the platform view id. If there is no
                // view with that id, no preview starts, and the caller still gets null.
                val view = VideoPlatformView.getView(call.argument<Int>("viewId"))
                if (view!=null){
                    trtcCloud?.startLocalPreview(call.argument<Boolean>("frontCamera")!!, view)
                }
            }
            "stopLocalPreview"->{
                trtcCloud?.stopLocalPreview()
            }
            "muteLocalAudio"->{
                trtcCloud?.muteLocalAudio(call.argument<Boolean>("mute")!!)
            }
            "muteRemoteAudio"->{
                trtcCloud?.muteRemoteAudio(call.argument<String>("userId"),call.argument<Boolean>("mute")!!)
            }
            "muteAllRemoteAudio"->{
                trtcCloud?.muteAllRemoteAudio(call.argument<Boolean>("mute")!!)
            }
            "startRemoteView"->{
                // Uses the same view lookup as the local preview, with the remote user id choosing
                // which stream is drawn into it.
                val view = VideoPlatformView.getView(call.argument<Int>("viewId"))
                if (view!=null){
                    trtcCloud?.startRemoteView(  call.argument<String>("userId"),0,view)
                }
            }
            "stopRemoteView"->{
                trtcCloud?.stopRemoteView(call.argument<String>("userId"))
            }
            "stopAllRemoteView"->{
                trtcCloud?.stopAllRemoteView()
            }
            "muteAllRemoteVideoStreams"->{
                trtcCloud?.muteAllRemoteVideoStreams(call.argument<Boolean>("mute")!!)
            }
            "setVideoEncoderParam"->{
                // Every encoder field is required. The SDK takes the whole parameter object, so
                // partial updates cannot be sent from Dart.
                trtcCloud?.setVideoEncoderParam( TRTCCloudDef.TRTCVideoEncParam().also {
                    it.videoResolution = (call.argument<Number>("videoResolution") as Number).toInt()
                    it.videoResolutionMode = (call.argument<Number>("videoResolutionMode") as Number).toInt()
                    it.videoFps = (call.argument<Number>("videoFps") as Number).toInt()
                    it.videoBitrate = (call.argument<Number>("videoBitrate") as Number).toInt()
                    it.enableAdjustRes = call.argument<Boolean>("enableAdjustRes")!!
                })
            }
            "muteRemoteVideoStream"->{
                trtcCloud?.muteRemoteVideoStream(call.argument<String>("userId"),call.argument<Boolean>("mute")!!)
            }
            "enableEncSmallVideoStream"->{
                // Sends the SDK's return value back to Dart, or null when "init" has not run. It
                // builds the same encoder parameter object as "setVideoEncoderParam", with the
                // same required keys.
                result.success(trtcCloud?.enableEncSmallVideoStream(call.argument<Boolean>("enable")!!,TRTCCloudDef.TRTCVideoEncParam().also {
                    it.videoResolution = (call.argument<Number>("videoResolution") as Number).toInt()
                    it.videoResolutionMode = (call.argument<Number>("videoResolutionMode") as Number).toInt()
                    it.videoFps = (call.argument<Number>("videoFps") as Number).toInt()
                    it.videoBitrate = (call.argument<Number>("videoBitrate") as Number).toInt()
                    it.enableAdjustRes = call.argument<Boolean>("enableAdjustRes")!!
                }))
                return
            }
            "setPriorRemoteVideoStreamType"->{
                trtcCloud?.setPriorRemoteVideoStreamType((call.argument<Number>("streamType")!!).toInt())
            }
            "setRemoteVideoStreamType"->{
                // Like "enableEncSmallVideoStream", this replies with the SDK result instead of
                // falling through to the null reply.
                result.success(trtcCloud?.setRemoteVideoStreamType(call.argument<String>("userId"), (call.argument<Number>("streamType")!!).toInt()))
                return
            }
            "setLocalViewFillMode"->{
                trtcCloud?.setLocalViewFillMode((call.argument<Number>("mode")!!).toInt())
            }
            "setLocalViewRotation"->{
                trtcCloud?.setLocalViewRotation((call.argument<Number>("rotation")!!).toInt())
            }
            "setRemoteViewRotation"->{
                trtcCloud?.setRemoteViewRotation(call.argument<String>("userId"),(call.argument<Number>("rotation")!!).toInt())
            }
            "setRemoteViewFillMode"->{
                trtcCloud?.setRemoteViewFillMode(call.argument<String>("userId"),(call.argument<Number>("mode")!!).toInt())
            }
            "startLocalAudio"->{
                trtcCloud?.startLocalAudio(2)
            }
            "stopLocalAudio"->{
                trtcCloud?.stopLocalAudio()
            }
            "startAudioRecording"->{
                // Only the file path is filled in. The other fields of the recording parameters
                // keep the values the SDK object is created with.
                trtcCloud?.startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams().also {
                    it.filePath = call.argument<String>("filePath")
                })
            }
            "stopAudioRecording"->{
               trtcCloud?.stopAudioRecording()
            }
            "setAudioCaptureVolume"->{
                trtcCloud?.setAudioCaptureVolume((call.argument<Number>("volume")!!).toInt())
            }
            "getAudioCaptureVolume"->{
                // Reads the SDK getter and returns it directly, which gives null before "init".
                result.success(trtcCloud?.audioCaptureVolume)
                return
            }
            "setRemoteAudioVolume"->{
                trtcCloud?.setRemoteAudioVolume(call.argument<String>("userId"), (call.argument<Number>("volume")!!).toInt())
            }
            "setAudioPlayoutVolume"->{
                trtcCloud?.setAudioPlayoutVolume((call.argument<Number>("volume")!!).toInt())
            }
            "getAudioPlayoutVolume"->{
                result.success(trtcCloud?.audioPlayoutVolume)
                return
            }
            "stopSpeedTest"->{
                trtcCloud?.stopSpeedTest()
            }
            "enableAudioVolumeEvaluation"->{
                trtcCloud?.enableAudioVolumeEvaluation( (call.argument<Number>("intervalMs")!!).toInt())
            }
            "startSpeedTest"->{
                // The speed test takes its own app id and credentials rather than the ones passed
                // to "enterRoom".
                trtcCloud?.startSpeedTest( (call.argument<Number>("sdkAppId")!!).toInt(),
                    call.argument<String>("userId"),
                    call.argument<String>("userSig"))
            }
            "startPlayMusic"-> {
                trtcCloud?.audioEffectManager?.run {
                    // The observer is tied to this id before playback starts, so callbacks for
                    // this id, onStart included, reach Dart. The same shared observer serves all
                    // ids, and the id in each event tells them apart.
                    setMusicObserver((call.argument<Number>("id") as Number).toInt(), musicObserver)
                    startPlayMusic(
                        TXAudioEffectManager.AudioMusicParam(
                            (call.argument<Number>("id") as Number).toInt(),
                            call.argument<String>("path")
                        ).also {
                            // Start and end times are widened to Long because the SDK stores these
                            // millisecond offsets as long values.
                            it.loopCount = (call.argument<Number>("loopCount") as Number).toInt()
                            it.publish = call.argument<Boolean>("publish")!!
                            it.isShortFile = call.argument<Boolean>("isShortFile")!!
                            it.startTimeMS = (call.argument<Number>("startTimeMS") as Number).toLong()
                            it.endTimeMS = (call.argument<Number>("endTimeMS") as Number).toLong()
                        })
                }
            }
            "stopPlayMusic"->{
                // Stop, pause and resume address a track only by the id given to "startPlayMusic".
                trtcCloud?.audioEffectManager?.stopPlayMusic((call.argument<Number>("id") as Number).toInt())
            }
            "pausePlayMusic"->{
                trtcCloud?.audioEffectManager?.pausePlayMusic((call.argument<Number>("id") as Number).toInt())
            }
            "resumePlayMusic"->{
                trtcCloud?.audioEffectManager?.resumePlayMusic((call.argument<Number>("id") as Number).toInt())
            }
            "getMusicDurationInMS"->{
                // Null when "init" has not run or there is no audio effect manager, otherwise
                // whatever the SDK reports for that path.
                val musicDurationInMS =
                    trtcCloud?.audioEffectManager?.getMusicDurationInMS(call.argument<String>("path"))
                result.success(musicDurationInMS)
                return
            }
            else -> {
                // Unknown method names are answered with success(null) rather than a
                // not-implemented reply, so Dart cannot tell them apart from a handled call.
                result.success(null)
                return
            }
        }
        // The one reply for every branch above that does not return a value.
        result.success(null)
    }

    /**
     * Turns SDK music callbacks into channel calls named onMusicStart, onMusicProgress and
     * onMusicComplete. Each carries a map with the track id, so one observer can serve several
     * concurrent tracks.
     */
    class MusicPlayObserver(private val plugin: TrtcFlutterPlugin):TXAudioEffectManager.TXMusicPlayObserver {
        override fun onStart(id: Int, errCode: Int) {
            plugin.channel.invokeMethod("onMusicStart",mapOf("id" to id,"errCode" to errCode))
        }

        /**
         * Position and duration are sent as Long milliseconds, so the Dart side receives them as
         * ints.
         */
        override fun onPlayProgress(id: Int, curPtsMS: Long, durationMS: Long) {
            plugin.channel.invokeMethod("onMusicProgress",mapOf("id" to id,"curPtsMS" to curPtsMS,"durationMS" to durationMS))
        }

        override fun onComplete(id: Int, errCode: Int) {
            plugin.channel.invokeMethod("onMusicComplete",mapOf("id" to id,"errCode" to errCode))
        }
    }
}
