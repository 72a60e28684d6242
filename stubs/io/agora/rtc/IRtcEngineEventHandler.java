// Stand-in for the Agora RTC SDK: the engine's callbacks, each doing nothing until overridden.
package io.agora.rtc;

import io.agora.rtc.models.UserInfo;

/**
 * RtcStats is empty here, though the SDK's carries session figures such as totalDuration, txBytes
 * and rxBytes.
 */
public abstract class IRtcEngineEventHandler {
    /** What a call session came to, passed when the channel is left. */
    public static class RtcStats {
    }

    /** The volume of one speaker. */
    public static class AudioVolumeInfo {
        /**
         * The SDK's AudioVolumeInfo also has a vad field, which is absent here.
         */
        public int uid;
        public int volume;
    }

    public void onLocalUserRegistered(int uid, String userAccount) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onError(int err) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserInfoUpdated(int uid, UserInfo userInfo) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onMicrophoneEnabled(boolean enabled) {
    }

    public void onConnectionLost() {
    }

    public void onUserEnableLocalVideo(int uid, boolean enabled) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onTokenPrivilegeWillExpire(String token) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserEnableVideo(int uid, boolean enabled) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }
}
