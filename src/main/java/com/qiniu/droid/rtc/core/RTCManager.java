/*
 * Sets up and tears down one RTC engine instance. The constructor loads the native library and
 * creates the audio device manager. It then initializes the peer connection factory with a logger
 * that sends WebRTC logs to both logcat and the file log, and starts network monitoring. Local
 * tracks come from the native factory; each is configured and kept in a list so destroy() can
 * destroy them all. Audio route changes are reposted to the main thread before they reach the
 * event listener, while network type changes go to native code as platform events. The session id
 * is random per instance, read under the instance lock, and reset to 0 by destroy().
 */
package com.qiniu.droid.rtc.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNCameraVideoTrack;
import com.qiniu.droid.rtc.QNCameraVideoTrackConfig;
import com.qiniu.droid.rtc.QNCustomAudioTrack;
import com.qiniu.droid.rtc.QNCustomAudioTrackConfig;
import com.qiniu.droid.rtc.QNCustomVideoTrack;
import com.qiniu.droid.rtc.QNCustomVideoTrackConfig;
import com.qiniu.droid.rtc.QNFileLogHelper;
import com.qiniu.droid.rtc.QNLocalTrack;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNRTCEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNScreenVideoTrack;
import com.qiniu.droid.rtc.QNScreenVideoTrackConfig;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager;
import com.qiniu.droid.rtc.renderer.audio.AudioMixer;
import com.qiniu.droid.rtc.renderer.audio.AudioRouteCallback;
import com.qiniu.droid.rtc.track.CameraVideoTrackImpl;
import com.qiniu.droid.rtc.track.CustomAudioTrackImpl;
import com.qiniu.droid.rtc.track.CustomVideoTrackImpl;
import com.qiniu.droid.rtc.track.MicrophoneAudioTrackImpl;
import com.qiniu.droid.rtc.track.ScreenVideoTrackImpl;
import com.qiniu.droid.rtc.utils.PeerConnectionFactoryUtils;
import com.qiniu.droid.rtc.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.webrtc.EglBase;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.NativeLibrary;
import org.webrtc.NetworkMonitor;
import org.webrtc.NetworkMonitorAutoDetect;

public class RTCManager {
    /**
     * One EGL base per manager; getEglBaseContext hands out its context, and only destroy()
     * releases it.
     */
    private final EglBase eglBase = EglBase.create();
    /**
     * Holds every track returned by the create methods; destroy() destroys and clears them, while
     * removeTrack only drops a track from the list.
     */
    private final List<QNLocalTrack> tracks = new ArrayList<>();
    /**
     * Bound to the main looper; AudioRouteListener posts here so the event listener is called on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final QNRTCSetting setting;
    private Context appContext;
    private QNRTCEventListener eventListener;
    private QNAudioFrameListener audioFrameListener;
    /**
     * Volatile because removeTrack reads it without the lock that destroy() holds while setting
     * it.
     */
    private volatile boolean destroyed = false;
    private AudioDeviceManager audioManager;
    /**
     * Last type seen by NetworkListener; null until the first callback, so the first report is
     * always posted to native code.
     */
    private NetworkMonitorAutoDetect.ConnectionType connectionType;
    /**
     * Created lazily by getOverlayRenderer and stopped, released and nulled by destroy().
     */
    private AudioMixer overlayRenderer;
    /**
     * Compared by isCurrentSession; destroy() sets it to 0, so ids handed out earlier stop
     * matching, for example a stored id of 123 compared after destroy() gives false.
     */
    private long sessionId;
    private final NetworkListener networkListener = new NetworkListener();

    public RTCManager(Context context, QNRTCSetting setting) {
        appContext = context.getApplicationContext();
        this.setting = setting;
        sessionId = new Random().nextLong();
        // The native library is loaded first, ahead of the audio and factory setup that follow.
        NativeLibrary.initialize(new NativeLibrary.DefaultLoader(), "qndroid_rtc");
        // From here on audioManager is non-null, which setSpeakerphoneOn, setAudioMuted and
        // setAudioFrameListener rely on without checks.
        initAudioManager(appContext);
        PeerConnectionFactoryUtils.initialize(appContext, new WebRtcLogger(), setting);
        // The observer is registered before monitoring starts; destroy() removes it and then stops
        // monitoring, in that order.
        NetworkMonitor.getInstance().addObserver(networkListener);
        NetworkMonitor.getInstance().startMonitoring(context);
    }

    /**
     * The route callback is cleared before the manager is destroyed, so AudioRouteListener is no
     * longer invoked during or after teardown.
     */
    private void releaseAudioManager() {
        if (audioManager != null) {
            audioManager.setAudioRouteCallback(null);
            audioManager.destroy();
        }
    }

    public synchronized void destroy() {
        // Set first so removeTrack calls made from here on leave the list alone while it is
        // iterated below.
        destroyed = true;
        if (overlayRenderer != null) {
            overlayRenderer.stop();
            overlayRenderer.release();
            overlayRenderer = null;
        }
        NetworkMonitor.getInstance().removeObserver(networkListener);
        NetworkMonitor.getInstance().stopMonitoring();
        releaseAudioManager();
        // Each tracked track is destroyed before the list is cleared; tracks already dropped
        // through removeTrack are not touched here.
        for (QNLocalTrack track : tracks) {
            track.destroy();
        }
        tracks.clear();
        eglBase.release();
        // After this, isCurrentSession(x) is true only for x == 0.
        sessionId = 0;
        Logger.info("RTCManager", "destroy()");
    }

    /**
     * Builds the mixer on first call from the audio manager's processor and reuses it afterwards;
     * it is not synchronized, and after destroy() a new one would be built because the field was
     * nulled.
     */
    public AudioMixer getOverlayRenderer() {
        if (overlayRenderer == null) {
            overlayRenderer = new AudioMixer(audioManager.getAudioProcessor(), audioManager);
        }
        return overlayRenderer;
    }

    public Context getContext() {
        return appContext;
    }

    public EglBase.Context getEglBaseContext() {
        return eglBase.getEglBaseContext();
    }

    public AudioDeviceManager getAudioManager() {
        return audioManager;
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * The native factory may return null; then an error is logged, null is returned and nothing is
     * tracked. A non-null track is initialized with the shared audio manager before it is stored.
     */
    public QNMicrophoneAudioTrack createMicrophoneAudioTrack(QNMicrophoneAudioTrackConfig config) {
        MicrophoneAudioTrackImpl track = QNRTCNative.createMicrophoneAudioTrack(config);
        if (track != null) {
            track.initialize(audioManager, config);
            tracks.add(track);
        } else {
            Logger.error("RTCManager", "create MicrophoneAudioTrack fail!");
        }
        return track;
    }

    /**
     * Same flow as the microphone track: the native result is initialized with the shared audio
     * manager and tracked, or null is logged and returned.
     */
    public QNCustomAudioTrack createCustomAudioTrack(QNCustomAudioTrackConfig config) {
        CustomAudioTrackImpl track = QNRTCNative.createCustomAudioTrack(config);
        if (track != null) {
            track.initialize(audioManager, config);
            tracks.add(track);
        } else {
            Logger.error("RTCManager", "create CustomAudioTrack fail!");
        }
        return track;
    }


    /**
     * Video tracks take only applyConfig, not the audio manager; a null native result is logged
     * and returned untracked.
     */
    public QNCameraVideoTrack createCameraVideoTrack(QNCameraVideoTrackConfig config) {
        CameraVideoTrackImpl track = QNRTCNative.createCameraVideoTrack(config);
        if (track != null) {
            track.applyConfig(config);
            tracks.add(track);
        } else {
            Logger.error("RTCManager", "create CameraVideoTrack fail!");
        }
        return track;
    }

    public QNScreenVideoTrack createScreenVideoTrack(QNScreenVideoTrackConfig config) {
        ScreenVideoTrackImpl track = QNRTCNative.createScreenVideoTrack(config);
        if (track != null) {
            track.applyConfig(config);
            tracks.add(track);
        } else {
            Logger.error("RTCManager", "create ScreenVideoTrack fail!");
        }
        return track;
    }

    public QNCustomVideoTrack createCustomVideoTrack(QNCustomVideoTrackConfig config) {
        CustomVideoTrackImpl track = QNRTCNative.createCustomVideoTrack(config);
        if (track != null) {
            track.applyConfig(config);
            tracks.add(track);
        } else {
            Logger.error("RTCManager", "create CustomVideoTrack fail!");
        }
        return track;

    }


    /**
     * Drops the track from the list without destroying it; after destroy() the call does nothing.
     */
    public void removeTrack(QNLocalTrack track) {
        if (tracks != null && !destroyed) {
            tracks.remove(track);
        }
    }

    public void setEventListener(QNRTCEventListener listener) {
        eventListener = listener;
    }

    public void setAudioMuted(boolean mute) {
        audioManager.setMuted(mute);
    }

    /**
     * Synchronized so the comparison sees the value written by destroy().
     */
    public synchronized boolean isCurrentSession(long sessionId) {
        return sessionId == this.sessionId;
    }

    /**
     * A null argument removes the listener last set here and forgets it; a non-null one is stored
     * and added to the audio manager.
     */
    public void setAudioFrameListener(QNAudioFrameListener listener) {
        if (listener == null) {
            audioManager.removeAudioFrameListener(audioFrameListener);
            audioFrameListener = null;
        } else {
            audioFrameListener = listener;
            audioManager.addAudioFrameListener(listener);
        }
    }

    /**
     * The route callback is attached before init() is called on the new manager.
     */
    private void initAudioManager(Context context) {
        audioManager = AudioDeviceManager.create(context.getApplicationContext(), setting);
        audioManager.setAudioRouteCallback(new AudioRouteListener());
        audioManager.init();
    }

    public synchronized long getSessionId() {
        return sessionId;
    }

    /**
     * Receives route changes from the audio manager and hands them to the main thread.
     */
    public class AudioRouteListener implements AudioRouteCallback {
        private AudioRouteListener() {}

        @Override
        public void onAudioRouteChanged(QNAudioDevice audioDevice) {
            mainHandler.post(() -> notifyAudioRouteChanged(audioDevice));
        }

        private void notifyAudioRouteChanged(QNAudioDevice audioDevice) {
            // The listener is read when the posted task runs, so a listener set or cleared between
            // post and run decides who is notified.
            if (getEventListener() != null) {
                getEventListener().onAudioRouteChanged(audioDevice);
            }
        }
    }

    public class NetworkListener implements NetworkMonitor.NetworkObserver {
        private NetworkListener() {}

        @Override
        public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType) {
            // Posts only on the first report or a real change; for example WIFI followed by WIFI
            // posts once. The stored type is updated either way.
            if (getConnectionType() == null || !getConnectionType().equals(connectionType)) {
                QNRTCNative.postPlatformEvent(PlatformEvent.PlatformEventType.NetworkType, new PlatformEvent.EventNetworkType(connectionType));
            }
            setConnectionType(connectionType);
        }
    }

    public class WebRtcLogger implements Loggable {
        private WebRtcLogger() {}

        /**
         * Maps the four known severities to their logcat levels; any other severity is logged at
         * debug level.
         */
        public void logToLogcat(String message, String tag, Logging.Severity severity) {
            switch (severity) {
                case LS_VERBOSE:
                    Log.v(tag, message);
                    break;
                case LS_INFO:
                    Log.i(tag, message);
                    break;
                case LS_WARNING:
                    Log.w(tag, message);
                    break;
                case LS_ERROR:
                    Log.e(tag, message);
                    break;
                default:
                    Log.d(tag, message);
                    break;
            }
        }

        @Override
        public void onLogMessage(String message, Logging.Severity severity, String tag) {
            logToLogcat(message, tag, severity);
            QNFileLogHelper.getInstance().onLogMessage(severityToLabel(severity), tag, message, android.os.Process.myTid());
        }

        /**
         * Returns V, I, W or E for the four known severities and N for any other.
         */
        public String severityToLabel(Logging.Severity severity) {
            switch (severity) {
                case LS_VERBOSE:
                    return "V";
                case LS_INFO:
                    return "I";
                case LS_WARNING:
                    return "W";
                case LS_ERROR:
                    return "E";
                default:
                    return "N";
            }
        }
    }

    /**
     * Not synchronized; written from the network observer callback.
     */
    public NetworkMonitorAutoDetect.ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(NetworkMonitorAutoDetect.ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public QNRTCEventListener getEventListener() {
        return eventListener;
    }
}
