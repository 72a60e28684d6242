/*
 * Bridges a Flutter method channel to one Agora RtcEngine held in a companion field, dispatching
 * each call by its method name and answering through the channel's result. registerWith builds the
 * channel and the plugin, hooks the screen-record delegate into activity results and registers the
 * renderer view factory. The engine exists only after "create", and until then most calls run
 * through the null-safe engine reference as no-ops yet still report success to Dart. Rendering
 * calls fetch views by id from AgoraRendererView, and screen sharing is handed to
 * ScreenRecordDelegate together with the result.
 */
package com.obtatro.flutter_agora_engine

import android.app.Activity
import android.util.Log
import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.UserInfo
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.StandardMessageCodec
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class FlutterAgoraEnginePlugin(activity: Activity, channel: MethodChannel) : MethodChannel.MethodCallHandler {
  private val activity: Activity = activity
  /**
   * Passed to RtcEngine.create as the engine's event handler, so it is built with the same channel
   * that receives calls.
   */
  private val handler: RtcHandler = RtcHandler(channel)
  /**
   * Also added as an activity result listener in registerWith, so it can receive results of
   * activities started from the plugin's activity.
   */
  private val screenRecordDelegate = ScreenRecordDelegate(activity)

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "create" -> {
        Log.v("AgoraFullPlugin", "create " + call.argument<String>("appId"))
        try {
          // Each create replaces the shared companion engine; any exception is sent back as an
          // error carrying its message instead of success.
          rtcEngine = RtcEngine.create(activity, call.argument("appId"), this.handler)
          result.success(null)
        } catch (e: Exception) {
          result.error("create rtcEngine error", e.message, null)
        }
      }
      "destroy" -> {
        // The field is cleared before the engine is destroyed, so later calls see null and skip
        // the engine instead of using a destroyed one.
        rtcEngine = null
        RtcEngine.destroy()
        result.success(null)
      }
      "enableWebSdkInteroperability" -> {
        rtcEngine?.enableWebSdkInteroperability(call.argument<Boolean>("enabled") as Boolean)
        result.success(null)
      }
      "enableScreenShare" -> {
        // No success call in this branch, because the result is handed to the delegate to answer;
        // sizes arrive as Number, so 720.0 or 720 both become 720.
        screenRecordDelegate.startScreenCapture((call.argument<Number>("width") as Number).toInt(), (call.argument<Number>("height") as Number).toInt(), result)
      }
      "disableScreenShare" -> {
        screenRecordDelegate.stopScreenCapture()
        result.success(null)
      }

      // SDK
      "setChannelProfile" -> {
        // Numbers are read as Number and then converted with toInt, so Int and Long values from
        // the codec both work; a missing argument fails the cast and throws.
        rtcEngine?.setChannelProfile((call.argument<Number>("profile") as Number).toInt())
        result.success(null)
      }
      "setVideoEncoderConfiguration" -> {
        val config = VideoEncoderConfiguration()

        val width = (call.argument<Number>("width") as Number).toInt()
        val height = (call.argument<Number>("height") as Number).toInt()

        config.dimensions = VideoEncoderConfiguration.VideoDimensions(width, height)
        config.frameRate = (call.argument<Number>("frameRate") as Number).toInt()
        config.bitrate = (call.argument<Number>("bitrate") as Number).toInt()
        // The integer is used as an index into the enum's values, so 0 picks the first constant
        // and an index past the last constant throws.
        config.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.values()[(call.argument<Number>("orientationMode") as Number).toInt()]
        config.degradationPrefer = VideoEncoderConfiguration.DEGRADATION_PREFERENCE.values()[(call.argument<Number>("degradation") as Number).toInt()]
        rtcEngine?.setVideoEncoderConfiguration(config)
        result.success(null)
      }
      "enableVideo" -> {
        rtcEngine?.enableVideo()
        result.success(null)
      }
      "disableVideo" -> {
        rtcEngine?.disableVideo()
        result.success(null)
      }
      "enableAudio" -> {
        rtcEngine?.enableAudio()
        result.success(null)
      }
      "disableAudio" -> {
        rtcEngine?.disableAudio()
        result.success(null)
      }
      "setAudioProfile" -> {
        rtcEngine?.setAudioProfile((call.argument<Number>("profile") as Number).toInt(),
                (call.argument<Number>("scenario") as Number).toInt())
        result.success(null)
      }
      "enableAudioVolumeIndication" -> {
        rtcEngine?.enableAudioVolumeIndication((call.argument<Number>("interval") as Number).toInt(),
                (call.argument<Number>("smooth") as Number).toInt(), false)
        result.success(null)
      }
      "isSpeakerphoneEnabled" -> {
        // With no engine this is null, and Dart receives null rather than false.
        val isOn = rtcEngine?.isSpeakerphoneEnabled
        result.success(isOn)
      }
      "setEnableSpeakerphone" -> {
        rtcEngine?.setEnableSpeakerphone(call.argument<Boolean>("enabled") as Boolean)
        result.success(null)
      }
      "setClientRole" -> {
        rtcEngine?.setClientRole((call.argument<Number>("role") as Number).toInt())
        result.success(null)
      }
      "startPreview" -> {
        rtcEngine?.startPreview()
        result.success(null)
      }
      "stopPreview" -> {
        rtcEngine?.stopPreview()
        result.success(null)
      }
      "joinChannel" -> {
        // The third argument is passed as an empty string, and the uid is narrowed to Int.
        rtcEngine?.joinChannel(call.argument("token"), call.argument("channelName"), "", (call.argument<Number>("uid") as Number).toInt())
        result.success(null)
      }
      "leaveChannel" -> {
        rtcEngine?.leaveChannel()
        result.success(null)
      }
      "renewToken" -> {
        rtcEngine?.renewToken(call.argument("token"))
        result.success(null)
      }
      "getUserInfoByUid" -> {
        val userInfo = UserInfo()
        val resultCode = rtcEngine?.getUserInfoByUid((call.argument<Number>("uid") as Number).toInt(), userInfo)
        // A null code means no engine exists, and a negative code is an engine failure; both are
        // answered with the same error.
        if(resultCode !=null && resultCode >=0) {
          val userAccount = userInfo.userAccount
          result.success(userAccount)
        } else {
          result.error("getUserInfoByUid", "no uid", null)
        }
      }
      "muteLocalVideoStream" -> {
        rtcEngine?.muteLocalVideoStream(call.argument<Boolean>("muted") as Boolean)
        result.success(null)
      }
      "muteAllRemoteVideoStreams" -> {
        rtcEngine?.muteAllRemoteVideoStreams(call.argument<Boolean>("muted") as Boolean)
        result.success(null)
      }
      "setDefaultMuteAllRemoteVideoStreams" -> {
        rtcEngine?.setDefaultMuteAllRemoteVideoStreams(call.argument<Boolean>("muted") as Boolean)
        result.success(null)
      }
      "getUserInfoByUserAccount" -> {
        val userInfo = UserInfo()
        val resultCode = rtcEngine?.getUserInfoByUserAccount(call.argument<String>("userAccount") as String, userInfo)
        if(resultCode !=null && resultCode >=0) {
          val uid = userInfo.uid
          result.success(uid)
        } else {
          result.error("getUserInfoByUserAccount", "no userAccount", null)
        }
      }
      "joinChannelWithUserAccount" -> {
        val resultCode = rtcEngine?.joinChannelWithUserAccount(call.argument("token"), call.argument("channelName"), call.argument("userAccount"))
        // Unlike the other join call, this one reports the outcome as a boolean: true only for a
        // non-negative code from an existing engine.
        result.success(resultCode != null && resultCode >= 0)
      }

      // Rendering
      "setupLocalVideo" -> {
        // The view id is the one given to the platform view created by the registered factory; the
        // found view is wrapped in a canvas below.
        val rendererView = AgoraRendererView.getViewById(call.argument<Int>("viewId"))

        val renderMode = (call.argument<Number>("renderMode") as Number).toInt()
        // The uid of the local canvas is 0, while setupRemoteVideo passes the remote user's uid.
        rtcEngine?.setupLocalVideo(VideoCanvas(rendererView, renderMode, 0))
        result.success(null)
      }
      "setLocalRenderMode" -> {
        rtcEngine?.setLocalRenderMode((call.argument<Number>("renderMode") as Number).toInt())
        result.success(null)
      }
      "setLocalVideoMirrorMode" -> {
        rtcEngine?.setLocalVideoMirrorMode((call.argument<Number>("mode") as Number).toInt())
        result.success(null)
      }
      "setupRemoteVideo" -> {
        val rendererView = AgoraRendererView.getViewById(call.argument<Int>("viewId"))

        val renderMode = (call.argument<Number>("renderMode") as Number).toInt()
        val uid = (call.argument<Number>("uid") as Number).toInt()

        rtcEngine?.setupRemoteVideo(VideoCanvas(rendererView, renderMode, uid))
        result.success(null)
      }
      "setRemoteRenderMode" -> {
        rtcEngine?.setRemoteRenderMode((call.argument<Number>("uid") as Number).toInt(),
                (call.argument<Number>("renderMode") as Number).toInt())
        result.success(null)
      }

      // Camera Control
      "switchCamera" -> {
        val resultCode: Int? =  rtcEngine?.switchCamera()
        // True only when the engine returns 0; a missing engine yields null, which also gives
        // false.
        result.success(resultCode == 0)
      }

      // Audio Control
      "muteLocalAudioStream" -> {
        rtcEngine?.muteLocalAudioStream(call.argument<Boolean>("muted") as Boolean)
        result.success(null)
      }
      "muteAllRemoteAudioStreams" -> {
        rtcEngine?.muteAllRemoteAudioStreams(call.argument<Boolean>("muted") as Boolean)
        result.success(null)
      }
      "setDefaultMuteAllRemoteAudioStreams" -> {
        rtcEngine?.setDefaultMuteAllRemoteAudioStreams(call.argument<Boolean>("muted") as Boolean)
        result.success(null)
      }
      "muteRemoteAudioStream" -> {
        rtcEngine?.muteRemoteAudioStream((call.argument<Number>("uid") as Number).toInt(), call.argument<Boolean>("muted") as Boolean)
        result.success(null)
      }

      "setLocalVoicePitch" -> {
        // The pitch is sent as a Double, so an integer from Dart such as 1 becomes 1.0.
        rtcEngine?.setLocalVoicePitch((call.argument<Number>("pitch") as Number).toDouble());
        result.success(null)
      }

      // Stream control
      "muteRemoteVideoStream" -> {
        rtcEngine?.muteRemoteVideoStream((call.argument<Number>("uid") as Number).toInt(), call.argument<Boolean>("muted") as Boolean)
        result.success(null)
      }

      // Additional API
      "setDefaultAudioRoutetoSpeakerphone" -> {
        rtcEngine?.setDefaultAudioRoutetoSpeakerphone(call.argument<Boolean>("defaultToSpeaker") as Boolean)
        result.success(null)
      }
      "enableLocalAudio" -> {
        rtcEngine?.enableLocalAudio(call.argument<Boolean>("enabled") as Boolean)
        result.success(null)
      }
      "enableLocalVideo" -> {
        rtcEngine?.enableLocalVideo(call.argument<Boolean>("enabled") as Boolean)
        result.success(null)
      }
      "setDebugMode" -> {
        // Comparing with true makes a missing or null argument take the branch that turns logging
        // off.
        if (call.argument<Boolean>("enable") == true) {
          rtcEngine?.setLogFilter(Constants.LOG_FILTER_DEBUG)
          // The name carries the time to the minute, so enabling debug twice within one minute
          // points the engine at the same file name.
          val date = SimpleDateFormat("yyyyMMdd_HHmm").format(Date())
          val logFile = File(activity.externalCacheDir, "agoraSdk_$date.log")
          rtcEngine?.setLogFile(logFile.path)
        } else {
          rtcEngine?.setLogFilter(Constants.LOG_FILTER_OFF)
        }
        result.success(null)
      }
      else -> {
        // Any method name not matched above is reported as not implemented, not as an error.
        result.notImplemented()
      }
    }
  }

  companion object {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun registerWith(registrar: PluginRegistry.Registrar) {
      // The channel name built below must match the name used on the Dart side, or calls never
      // reach this handler.
      val messenger = registrar.messenger()
      val channelRtc = MethodChannel(messenger, "flutter_agora_engine")

      // The plugin is bound to the registrar's activity, which is used for engine creation, log
      // file paths and the screen-record delegate.
      val plugin = FlutterAgoraEnginePlugin(registrar.activity(), channelRtc)
      channelRtc.setMethodCallHandler(plugin)
      // Without this registration the delegate would not receive activity results for the screen
      // capture it starts.
      registrar.addActivityResultListener(plugin.screenRecordDelegate)

      val registry = registrar.platformViewRegistry()
      // Registers the factory under the view type name that Dart uses to create renderer views,
      // whose ids the rendering calls look up.
      registry.registerViewFactory(
              "AgoraRendererView",
              AgoraRenderViewFactory(StandardMessageCodec.INSTANCE)
      )
    }

    /**
     * Held in the companion, so the engine is shared by every plugin instance; the private setter
     * limits writes to this class, through create and destroy.
     */
    var rtcEngine: RtcEngine? = null
      private set
  }
}
