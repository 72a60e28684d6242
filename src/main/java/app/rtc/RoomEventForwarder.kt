/*
 * Forwards TRTC room callbacks to the Dart side. Each overridden listener method calls
 * invokeMethod on the single MethodChannel, using the callback's own name as the method name. The
 * arguments are a map of the callback's parameters, with keys that mirror the parameter or field
 * names. SDK objects are flattened into plain maps and lists of primitives and strings so the
 * channel codec can encode them. The class holds no state besides the channel. Callbacks that are
 * not overridden send nothing on this channel.
 */
package app.rtc

import android.os.Bundle
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import io.flutter.plugin.common.MethodChannel

class RoomEventForwarder(private val channel: MethodChannel) : TRTCCloudListener() {

    override fun onAudioRouteChanged(newRoute: Int, oldRoute: Int) {
        channel.invokeMethod(
            "onAudioRouteChanged",
            mutableMapOf(
                "newRoute" to newRoute,
                "oldRoute" to oldRoute,
            )
        )
    }

    /**
     * Only the code and the message are sent, and extraInfo is dropped. A null errMsg reaches Dart
     * as null.
     */
    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
        channel.invokeMethod(
            "onError",
            mutableMapOf(
                "errCode" to errCode,
                "errMsg" to errMsg,
            )
        )
    }

    /**
     * The local quality goes under the top-level "quality" key, and the remote entries become a
     * list of userId/quality maps. For example, two remote users give a two-element list, and an
     * empty ArrayList gives an empty list.
     */
    override fun onNetworkQuality(
        localQuality: TRTCCloudDef.TRTCQuality,
        remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>,
    ) {
        channel.invokeMethod(
            "onNetworkQuality",
            mutableMapOf(
                "quality" to localQuality.quality,
                "remoteQuality" to remoteQuality.map { quality ->
                    mutableMapOf(
                        "userId" to quality.userId,
                        "quality" to quality.quality,
                    )
                },
            )
        )
    }

    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
        channel.invokeMethod(
            "onRemoteUserLeaveRoom",
            mutableMapOf(
                "userId" to userId,
                "reason" to reason,
            )
        )
    }

    /**
     * Each result is sent together with finishedCount and totalCount so Dart can show progress,
     * for example finishedCount 2 and totalCount 5, next to that result's ip, quality, loss rates
     * and rtt.
     */
    override fun onSpeedTest(
        currentResult: TRTCCloudDef.TRTCSpeedTestResult,
        finishedCount: Int,
        totalCount: Int,
    ) {
        channel.invokeMethod(
            "onSpeedTest",
            mutableMapOf(
                "ip" to currentResult.ip,
                "quality" to currentResult.quality,
                "upLostRate" to currentResult.upLostRate,
                "downLostRate" to currentResult.downLostRate,
                "rtt" to currentResult.rtt,
                "finishedCount" to finishedCount,
                "totalCount" to totalCount,
            )
        )
    }

    override fun onSwitchRole(errCode: Int, errMsg: String?) {
        channel.invokeMethod(
            "onSwitchRole",
            mutableMapOf(
                "errCode" to errCode,
                "errMsg" to errMsg,
            )
        )
    }

    override fun onUserAudioAvailable(userId: String?, available: Boolean) {
        channel.invokeMethod(
            "onUserAudioAvailable",
            mutableMapOf(
                "userId" to userId,
                "available" to available,
            )
        )
    }

    override fun onUserVideoAvailable(userId: String?, available: Boolean) {
        channel.invokeMethod(
            "onUserVideoAvailable",
            mutableMapOf(
                "userId" to userId,
                "available" to available,
            )
        )
    }

    /**
     * Each TRTCVolumeInfo is reduced to its userId and volume, and totalVolume is sent beside the
     * list.
     */
    override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>, totalVolume: Int) {
        channel.invokeMethod(
            "onUserVoiceVolume",
            mutableMapOf(
                "userVolumes" to userVolumes.map { volumeInfo ->
                    mutableMapOf(
                        "userId" to volumeInfo.userId,
                        "volume" to volumeInfo.volume,
                    )
                },
                "totalVolume" to totalVolume,
            )
        )
    }

    /**
     * As in onError, extraInfo is not forwarded.
     */
    override fun onWarning(warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
        channel.invokeMethod(
            "onWarning",
            mutableMapOf(
                "warningCode" to warningCode,
                "warningMsg" to warningMsg,
            )
        )
    }

    override fun onEnterRoom(result: Long) {
        channel.invokeMethod(
            "onEnterRoom",
            mapOf(
                "result" to result,
            )
        )
    }

    override fun onExitRoom(reason: Int) {
        channel.invokeMethod(
            "onExitRoom",
            mapOf(
                "reason" to reason,
            )
        )
    }

    override fun onRemoteUserEnterRoom(userId: String?) {
        channel.invokeMethod(
            "onRemoteUserEnterRoom",
            mapOf(
                "userId" to userId,
            )
        )
    }

    /**
     * This callback has no parameters, so null is sent as the arguments instead of an empty map,
     * and the Dart handler must accept null.
     */
    override fun onTryToReconnect() {
        channel.invokeMethod(
            "onTryToReconnect",
            null,
        )
    }
}
