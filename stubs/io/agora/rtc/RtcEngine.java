// Stand-in for the Agora RTC SDK's engine, whose native media engine and servers can't run here: it keeps
// what it is told, logs it (and writes it to the log file once one is set), raises the events that
// follow from the calls on the calling (main) thread, volume reports on the main looper, and answers
// look-ups from the user accounts registered on it.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_READY = -3;
    private static final int ERR_REFUSED = -5;
    private static RtcEngine engine;

    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable volumeReport = this::reportVolume;
    private final Map<Integer, String> accounts = new HashMap<>();
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private VideoCanvas localCanvas;
    private IVideoSource videoSource;
    private int frames;
    /**
     * Frames from a source are only counted; unlike the SDK, nothing is encoded or sent.
     */
    private final IVideoFrameConsumer consumer = (textureId, format, width, height, rotation, timestamp, matrix) -> frames++;
    private String channel;
    private int nextUid = 1;
    private boolean videoEnabled;
    private boolean speakerphone;
    /** Volume reports' interval in ms while in a channel; 0 or less: none. */
    private int volumeInterval;
    private boolean frontCamera = true;
    private int logFilter = Constants.LOG_FILTER_OFF;
    private File logFile;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** The engine of this app id; an engine made before is destroyed first. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("invalid app id: " + appId);
        }
        destroy();
        engine = new RtcEngine(handler);
        engine.log("created for app " + appId);
        return engine;
    }

    public static synchronized void destroy() {
        if (engine != null) {
            engine.channel = null;
            engine.scheduleVolume();
            engine.replaceSource(null);
            engine.log("destroyed");
            engine = null;
        }
    }

    /**
     * This returns a plain SurfaceView that nothing ever draws into, whereas the SDK renders video
     * into its view.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    private int log(String line) {
        Log.i("RtcEngine", line);
        if (logFile != null && logFilter != Constants.LOG_FILTER_OFF) {
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(SystemClock.elapsedRealtime() + " " + line + "\n");
            } catch (IOException e) {
                Log.w("RtcEngine", "log file: " + e);
            }
        }
        return 0;
    }

    private int set(String name, Object value) {
        return log(name + " " + value);
    }

    public int setLogFilter(int filter) {
        logFilter = filter;
        return set("logFilter", filter);
    }

    public int setLogFile(String path) {
        logFile = new File(path);
        File folder = logFile.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        return set("logFile", path);
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return set("webSdkInteroperability", enabled);
    }

    public int setChannelProfile(int profile) {
        return set("channelProfile", profile);
    }

    public int setClientRole(int role) {
        return set("clientRole", role);
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return set("videoEncoder", config);
    }

    public int enableVideo() {
        videoEnabled = true;
        return set("video", true);
    }

    public int disableVideo() {
        videoEnabled = false;
        return set("video", false);
    }

    public int enableAudio() {
        return set("audio", true);
    }

    public int disableAudio() {
        return set("audio", false);
    }

    public int setAudioProfile(int profile, int scenario) {
        return set("audioProfile", profile + " scenario " + scenario);
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeInterval = interval;
        scheduleVolume();
        return set("volumeIndication", interval + "ms smooth " + smooth + " vad " + reportVad);
    }

    /** The next volume report, in volumeInterval ms while in a channel; none else. */
    private void scheduleVolume() {
        main.removeCallbacks(volumeReport);
        if (volumeInterval > 0 && channel != null) {
            main.postDelayed(volumeReport, volumeInterval);
        }
    }

    /** The local user (uid 0, as the SDK names it in a report) at volume 0: there is no microphone. */
    private void reportVolume() {
        // Only the local user is ever reported, with a total volume of 0; remote speakers never
        // appear, since no remote user ever joins here.
        IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
        handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[] {local}, 0);
        scheduleVolume();
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        boolean changed = speakerphone != enabled;
        speakerphone = enabled;
        set("speakerphone", enabled);
        if (changed) {
            // Switching off reports AUDIO_ROUTE_DEFAULT, where the SDK reports the route actually
            // in use, and the event comes synchronously rather than later on the SDK's callback
            // thread.
            handler.onAudioRouteChanged(enabled ? Constants.AUDIO_ROUTE_SPEAKERPHONE : Constants.AUDIO_ROUTE_DEFAULT);
        }
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return set("defaultRouteToSpeaker", defaultToSpeaker);
    }

    public int startPreview() {
        return set("preview", true);
    }

    public int stopPreview() {
        return set("preview", false);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        long start = SystemClock.elapsedRealtime();
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_REFUSED;
        }
        if (uid == 0) {
            // Uids are handed out in sequence from 1, not assigned by the server as in the SDK.
            uid = nextUid++;
        }
        channel = channelName;
        // The SDK's join is asynchronous, but here every event fires before the call returns, on
        // the calling thread, and no remote user ever joins.
        handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING);
        set("token", token);
        // The token set just above is never checked, so no token error or
        // onTokenPrivilegeWillExpire ever arises.
        log("joined " + channelName + " as " + uid);
        handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
        handler.onJoinChannelSuccess(channelName, uid, (int) (SystemClock.elapsedRealtime() - start));
        scheduleVolume();
        return 0;
    }

    /** Registers the account (a uid of its own) and joins with that uid. */
    public int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
        if (userAccount == null || userAccount.isEmpty() || channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_REFUSED;
        }
        UserInfo info = new UserInfo();
        int uid = getUserInfoByUserAccount(userAccount, info) == 0 ? info.uid : nextUid++;
        accounts.put(uid, userAccount);
        handler.onLocalUserRegistered(uid, userAccount);
        return joinChannel(token, channelName, "", uid);
    }

    public int leaveChannel() {
        if (channel != null) {
            log("left " + channel);
            channel = null;
            scheduleVolume();
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            handler.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
        }
        return 0;
    }

    public int renewToken(String token) {
        if (channel == null) {
            return ERR_NOT_READY;
        }
        return set("token", token);
    }

    public int getUserInfoByUid(int uid, UserInfo userInfo) {
        // Only accounts registered through joinChannelWithUserAccount on this engine are known;
        // remote users' accounts, which the SDK learns, never are.
        String account = accounts.get(uid);
        if (account == null) {
            return ERR_INVALID_ARGUMENT;
        }
        userInfo.uid = uid;
        userInfo.userAccount = account;
        return 0;
    }

    public int getUserInfoByUserAccount(String userAccount, UserInfo userInfo) {
        for (Map.Entry<Integer, String> entry : accounts.entrySet()) {
            if (entry.getValue().equals(userAccount)) {
                userInfo.uid = entry.getKey();
                userInfo.userAccount = userAccount;
                return 0;
            }
        }
        return ERR_INVALID_ARGUMENT;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return log("local video on " + (canvas.view == null ? "no view" : canvas.view.getClass().getSimpleName())
                + " mode " + canvas.renderMode);
    }

    public int setLocalRenderMode(int renderMode) {
        if (localCanvas == null) {
            return ERR_NOT_READY;
        }
        localCanvas.renderMode = renderMode;
        return set("localRenderMode", renderMode);
    }

    public int setLocalVideoMirrorMode(int mode) {
        return set("localMirrorMode", mode);
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return log("remote video of " + canvas.uid + " on "
                + (canvas.view == null ? "no view" : canvas.view.getClass().getSimpleName()) + " mode " + canvas.renderMode);
    }

    public int setRemoteRenderMode(int uid, int renderMode) {
        VideoCanvas canvas = remoteCanvases.get(uid);
        if (canvas == null) {
            return ERR_INVALID_ARGUMENT;
        }
        canvas.renderMode = renderMode;
        return set("remoteRenderMode " + uid, renderMode);
    }

    public int switchCamera() {
        if (!videoEnabled) {
            return ERR_NOT_READY;
        }
        frontCamera = !frontCamera;
        return set("camera", frontCamera ? "front" : "back");
    }

    public int muteLocalVideoStream(boolean muted) {
        return set("muteLocalVideo", muted);
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return set("muteAllRemoteVideo", muted);
    }

    public int setDefaultMuteAllRemoteVideoStreams(boolean muted) {
        return set("defaultMuteRemoteVideo", muted);
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return set("muteRemoteVideo " + uid, muted);
    }

    public int muteLocalAudioStream(boolean muted) {
        return set("muteLocalAudio", muted);
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return set("muteAllRemoteAudio", muted);
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean muted) {
        return set("defaultMuteRemoteAudio", muted);
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return set("muteRemoteAudio " + uid, muted);
    }

    public int setLocalVoicePitch(double pitch) {
        return set("voicePitch", pitch);
    }

    public int enableLocalAudio(boolean enabled) {
        set("localAudio", enabled);
        handler.onMicrophoneEnabled(enabled);
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return set("localVideo", enabled);
    }

    /** Stops and disposes the current source, then initializes and starts the new one. */
    public boolean setVideoSource(IVideoSource source) {
        replaceSource(source);
        return true;
    }

    private void replaceSource(IVideoSource source) {
        if (videoSource != null) {
            videoSource.onStop();
            videoSource.onDispose();
            log("video source " + videoSource.getClass().getSimpleName() + " closed after " + frames + " frames");
        }
        videoSource = source;
        frames = 0;
        if (source != null) {
            boolean started = source.onInitialize(consumer) && source.onStart();
            log("video source " + source.getClass().getSimpleName() + " type " + source.getBufferType()
                    + (started ? " started" : " failed to start"));
        }
    }
}
