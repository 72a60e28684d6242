/*
 * Forwards Agora RTC engine events to Flutter, calling a Flutter method with the same name as each
 * overridden callback. Each callback packs its values into a map with string keys, or sends null
 * when it has nothing to pass, and hands it to MethodChannelDelegate, which posts the real
 * invokeMethod onto the main looper. The hop is needed because the engine can raise events on its
 * own threads, while Flutter method channels must be used from the platform main thread.
 */
package com.obtatro.flutter_agora_engine

import android.os.Handler
import android.os.Looper
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.models.UserInfo
import io.flutter.plugin.common.MethodChannel

class RtcHandler(channel: MethodChannel) : IRtcEngineEventHandler() {
    /**
     * Despite its name this holds the delegate, not the raw channel, so every invokeMethod below
     * goes through the main-thread post rather than calling the channel directly.
     */
    private val methodChannel: MethodChannelDelegate = MethodChannelDelegate(channel)
    inner class MethodChannelDelegate(val methodChannel: MethodChannel) {
        // A Handler on the main looper runs posted calls in the order they were posted, so Flutter
        // sees events in the order the engine raised them.
        private val handler = Handler(Looper.getMainLooper())
        fun invokeMethod(method: String, arguments: Any?) {
            handler.post {
                methodChannel.invokeMethod(method, arguments)
            }
        }
    }
    override fun onLocalUserRegistered(uid: Int, userAccount: String) {
        methodChannel.invokeMethod("onLocalUserRegistered", mapOf("uid" to uid, "userAccount" to userAccount))
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        methodChannel.invokeMethod("onJoinChannelSuccess", mapOf("channel" to channel, "uid" to uid, "elapsed" to elapsed))
    }

    override fun onError(err: Int) {
        methodChannel.invokeMethod("onError", mapOf("err" to err))
    }

    /**
     * The stats object is dropped; Flutter only learns that the channel was left.
     */
    override fun onLeaveChannel(stats: RtcStats?) {
        methodChannel.invokeMethod("onLeaveChannel", null)
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        methodChannel.invokeMethod("onUserJoined", mapOf("uid" to uid, "elapsed" to elapsed))
    }

    override fun onUserInfoUpdated(uid: Int, userInfo: UserInfo) {
        // Only the account name from UserInfo is sent, under the same "userAccount" key used by
        // onLocalUserRegistered.
        methodChannel.invokeMethod("onUserInfoUpdated", mapOf("uid" to uid, "userAccount" to userInfo.userAccount))
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        methodChannel.invokeMethod("onUserOffline", mapOf("uid" to uid, "reason" to reason))
    }

    override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        methodChannel.invokeMethod("onRejoinChannelSuccess", mapOf("channel" to channel, "uid" to uid, "elapsed" to elapsed))
    }

    override fun onAudioRouteChanged(routing: Int) {
        methodChannel.invokeMethod("onAudioRouteChanged", mapOf("routing" to routing))
    }

    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
        methodChannel.invokeMethod("onNetworkQuality", mapOf("uid" to uid, "txQuality" to txQuality, "rxQuality" to rxQuality))
    }

    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
        methodChannel.invokeMethod("onFirstRemoteVideoDecoded",
                mapOf("uid" to uid, "width" to width, "height" to height, "elapsed" to elapsed))
    }

    override fun onUserMuteVideo(uid: Int, muted: Boolean) {
        methodChannel.invokeMethod("onUserMuteVideo", mapOf("uid" to uid, "muted" to muted))
    }

    override fun onMicrophoneEnabled(enabled: Boolean) {
        methodChannel.invokeMethod("onMicrophoneEnabled", mapOf("enabled" to enabled))
    }

    override fun onConnectionLost() {
        methodChannel.invokeMethod("onConnectionLost", null)
    }

    override fun onUserEnableLocalVideo(uid: Int, enabled: Boolean) {
        methodChannel.invokeMethod("onUserEnableLocalVideo", mapOf("uid" to uid, "enabled" to enabled))
    }

    /**
     * Each AudioVolumeInfo becomes a small map so the channel codec can encode it; for example,
     * speakers with uid 7 at volume 120 and uid 9 at volume 30 arrive as a list of two maps,
     * [{uid:7, volume:120}, {uid:9, volume:30}], next to totalVolume. An empty speakers array
     * sends an empty list.
     */
    override fun onAudioVolumeIndication(speakers: Array<out AudioVolumeInfo>, totalVolume: Int) {
        val speakerList: ArrayList<Map<String, Any>> = ArrayList()
        speakers.forEach {
            speakerList.add(mapOf("uid" to it.uid, "volume" to it.volume))
        }
        methodChannel.invokeMethod("onAudioVolumeIndication", mapOf("speakers" to speakerList, "totalVolume" to totalVolume))
    }

    override fun onTokenPrivilegeWillExpire(token: String?) {
        methodChannel.invokeMethod("onTokenPrivilegeWillExpire", mapOf("token" to token))
    }

    override fun onUserMuteAudio(uid: Int, muted: Boolean) {
        methodChannel.invokeMethod("onUserMuteAudio", mapOf("uid" to uid, "muted" to muted))
    }

    override fun onUserEnableVideo(uid: Int, enabled: Boolean) {
        methodChannel.invokeMethod("onUserEnableVideo", mapOf("uid" to uid, "enabled" to enabled))
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        methodChannel.invokeMethod("onConnectionStateChanged", mapOf("state" to state, "reason" to reason))
    }
}
