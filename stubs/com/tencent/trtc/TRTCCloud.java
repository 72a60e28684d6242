// Stand-in for Tencent's TRTC SDK (native media engine and its servers): no media and no servers.
// It keeps what it is told, answers from it and raises the room callbacks on the main thread;
// settings that only shape real media (encoder, mirror, fill mode, mutes) have nothing to act on.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Each call updates the fields kept here: room, views, volumes, recording and speed test. Room
 * callbacks are posted through raise to the main looper, so they arrive later, on the main thread,
 * and go to whichever listener is set when they run. Views only get a content description, and the
 * volume timer runs only while inRoom is set.
 */
public class TRTCCloud {
    private static final String TAG = "TRTCCloud";
    /** onEnterRoom results for a missing sdkAppId or room id. */
    public static final int ERR_SDK_APP_ID = -1;
    public static final int ERR_ROOM_ID = -2;
    /** startAudioRecording results: already recording, file not writable. */
    public static final int ERR_RECORDING = -1;
    public static final int ERR_RECORD_FILE = -2;
    /** The recording's format: 16 kHz, mono, 16 bits, silence (there is no microphone). */
    private static final int RECORD_RATE = 16000;

    private static TRTCCloud instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private final Runnable volumeReport = this::reportVolume;
    private TRTCCloudListener listener;

    private boolean inRoom;
    private int audioRoute;
    private int captureVolume = 100;
    private int playoutVolume = 100;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private TXCloudVideoView localView;
    private boolean frontCamera;
    private boolean speedTesting;
    private String recordingPath;
    private long recordingSince;
    /** Volume reports' interval in ms while in a room; 0 or less: none. */
    private int volumeInterval;

    private TRTCCloud(Context context) {
        this.context = context;
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.handler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    /**
     * The level is ignored here, unlike the SDK, which sets how much it logs.
     */
    public static void setLogLevel(int level) {
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** Raises an event on the main thread, to the listener set by then. */
    private void raise(Event event) {
        handler.post(() -> {
            if (listener != null) {
                event.to(listener);
            }
        });
    }

    private interface Event {
        void to(TRTCCloudListener listener);
    }

    /** onEnterRoom gets the milliseconds taken (at least 1), or a negative code. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long since = SystemClock.uptimeMillis();
        long code = params.sdkAppId == 0 ? ERR_SDK_APP_ID : params.roomId == 0 ? ERR_ROOM_ID : 0;
        if (code == 0) {
            inRoom = true;
            Log.i(TAG, "enterRoom " + params.roomId + " as " + params.userId + " role " + params.role);
            scheduleVolume();
        }
        raise(l -> l.onEnterRoom(code < 0 ? code : Math.max(1, SystemClock.uptimeMillis() - since)));
    }

    public void exitRoom() {
        inRoom = false;
        scheduleVolume();
        stopLocalPreview();
        stopAllRemoteView();
        raise(l -> l.onExitRoom(0));
    }

    public void switchRole(int role) {
        // The role is ignored and onSwitchRole always reports success (0, ""), whereas the SDK
        // changes the user's role in the room and can report a failure.
        raise(l -> l.onSwitchRole(0, ""));
    }

    public void setAudioRoute(int route) {
        int old = audioRoute;
        audioRoute = route;
        if (old != route) {
            raise(l -> l.onAudioRouteChanged(route, old));
        }
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public void setGSensorMode(int mode) {
    }

    public void setSystemVolumeType(int type) {
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        if (localView != null) {
            render(localView, (frontCamera ? "front" : "back") + " camera");
        }
    }

    public void muteLocalVideo(boolean mute) {
    }

    public void setVideoEncoderRotation(int rotation) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setLocalViewMirror(int mirrorType) {
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
    }

    /** Video is only named: the view's content description tells what it shows. */
    private static void render(TXCloudVideoView view, String what) {
        view.setContentDescription(what);
        Log.i(TAG, what + " in a video view");
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localView = view;
        render(view, (frontCamera ? "front" : "back") + " camera");
    }

    public void stopLocalPreview() {
        if (localView != null) {
            localView.setContentDescription(null);
            localView = null;
        }
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
        render(view, "user " + userId + " stream " + streamType);
    }

    public void stopRemoteView(String userId) {
        TXCloudVideoView view = remoteViews.remove(userId);
        if (view != null) {
            view.setContentDescription(null);
        }
    }

    public void stopAllRemoteView() {
        for (String userId : new HashSet<>(remoteViews.keySet())) {
            stopRemoteView(userId);
        }
    }

    public void muteLocalAudio(boolean mute) {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void muteAllRemoteAudio(boolean mute) {
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    /** 0, or -1 when enabling with a frame rate or bitrate that is not positive. */
    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam param) {
        if (enable && (param.videoFps <= 0 || param.videoBitrate <= 0)) {
            return -1;
        }
        return 0;
    }

    public void setPriorRemoteVideoStreamType(int streamType) {
    }

    /** 0, or -1 without a user id. */
    public int setRemoteVideoStreamType(String userId, int streamType) {
        if (userId == null || userId.isEmpty()) {
            return -1;
        }
        return 0;
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setLocalViewRotation(int rotation) {
    }

    public void setRemoteViewRotation(String userId, int rotation) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void startLocalAudio(int quality) {
    }

    public void stopLocalAudio() {
    }

    /** Starts a WAV file at filePath; stopAudioRecording fills it with the silence recorded. */
    public int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params) {
        if (recordingPath != null) {
            return ERR_RECORDING;
        }
        try {
            writeWav(params.filePath, 0);
        } catch (IOException | RuntimeException e) {
            return ERR_RECORD_FILE;
        }
        recordingPath = params.filePath;
        recordingSince = SystemClock.uptimeMillis();
        return 0;
    }

    public void stopAudioRecording() {
        if (recordingPath == null) {
            return;
        }
        try {
            // Unlike the SDK, which records the captured and played audio, this writes zero
            // samples sized to the time elapsed since startAudioRecording.
            writeWav(recordingPath, (SystemClock.uptimeMillis() - recordingSince) * RECORD_RATE / 1000);
        } catch (IOException e) {
            Log.w(TAG, "recording not written: " + e);
        }
        recordingPath = null;
    }

    private static void writeWav(String path, long samples) throws IOException {
        int dataSize = (int) samples * 2;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(RECORD_RATE));
            out.writeInt(Integer.reverseBytes(RECORD_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            out.write(new byte[dataSize]);
        }
    }

    public void setAudioCaptureVolume(int volume) {
        captureVolume = volume;
    }

    public int getAudioCaptureVolume() {
        return captureVolume;
    }

    public void setRemoteAudioVolume(String userId, int volume) {
    }

    public void setAudioPlayoutVolume(int volume) {
        playoutVolume = volume;
    }

    public int getAudioPlayoutVolume() {
        return playoutVolume;
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        volumeInterval = intervalMs;
        scheduleVolume();
    }

    /** The next volume report, in volumeInterval ms while in a room; none else. */
    private void scheduleVolume() {
        handler.removeCallbacks(volumeReport);
        if (volumeInterval > 0 && inRoom) {
            handler.postDelayed(volumeReport, volumeInterval);
        }
    }

    /** The local user (an empty userId, as the SDK names it in a report) at volume 0: no microphone. */
    private void reportVolume() {
        TRTCCloudDef.TRTCVolumeInfo local = new TRTCCloudDef.TRTCVolumeInfo();
        local.userId = "";
        ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
        volumes.add(local);
        if (listener != null) {
            listener.onUserVoiceVolume(volumes, 0);
        }
        scheduleVolume();
    }

    /**
     * With no servers, the one server tested is this host's loopback: onSpeedTest gets the round
     * trip of a byte through a local socket, quality 1 (best) to 3 by it, or 6 (down) on failure.
     */
    public void startSpeedTest(int sdkAppId, String userId, String userSig) {
        speedTesting = true;
        TRTCCloudDef.TRTCSpeedTestResult result = new TRTCCloudDef.TRTCSpeedTestResult();
        InetAddress host = InetAddress.getLoopbackAddress();
        result.ip = host.getHostAddress();
        try (ServerSocket server = new ServerSocket(0, 1, host);
             Socket client = new Socket(host, server.getLocalPort());
             Socket peer = server.accept()) {
            long start = System.nanoTime();
            echo(client.getOutputStream(), peer.getInputStream());
            echo(peer.getOutputStream(), client.getInputStream());
            result.rtt = (int) ((System.nanoTime() - start) / 1_000_000);
            result.quality = result.rtt < 50 ? 1 : result.rtt < 100 ? 2 : 3;
        } catch (IOException e) {
            result.quality = 6;
            result.upLostRate = 1;
            result.downLostRate = 1;
        }
        raise(l -> {
            if (speedTesting) {
                speedTesting = false;
                l.onSpeedTest(result, 1, 1);
            }
        });
    }

    private static void echo(OutputStream out, InputStream in) throws IOException {
        out.write(1);
        out.flush();
        if (in.read() < 0) {
            throw new IOException("closed");
        }
    }

    public void stopSpeedTest() {
        speedTesting = false;
    }
}
