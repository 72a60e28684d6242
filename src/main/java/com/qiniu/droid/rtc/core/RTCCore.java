/*
 * Static entry point that owns the single RTCManager, at most one QNRTCClient, and the registered
 * render views. init must run first: it builds the manager, starts the native layer and posts base
 * and platform info events. Before init, and again after deinit, the track factories and setters
 * log a warning and return null or do nothing. deinit tears down in a fixed order: the client
 * leaves and is destroyed, render views are released, the manager is destroyed, then the native
 * layer and the log helper. Client callbacks pass through ClientEventDispatcher, which moves them
 * to the main thread and drops those from a stale session.
 */
package com.qiniu.droid.rtc.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNCameraVideoTrack;
import com.qiniu.droid.rtc.QNCameraVideoTrackConfig;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNConnectionDisconnectedInfo;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNCustomAudioTrack;
import com.qiniu.droid.rtc.QNCustomAudioTrackConfig;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNCustomVideoTrack;
import com.qiniu.droid.rtc.QNCustomVideoTrackConfig;
import com.qiniu.droid.rtc.QNFileLogHelper;
import com.qiniu.droid.rtc.QNInnerClassUtil;
import com.qiniu.droid.rtc.QNLocalTrack;
import com.qiniu.droid.rtc.QNMediaRelayState;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNRTCClient;
import com.qiniu.droid.rtc.QNRTCClientConfig;
import com.qiniu.droid.rtc.QNRTCEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNRenderView;
import com.qiniu.droid.rtc.QNScreenVideoTrack;
import com.qiniu.droid.rtc.QNScreenVideoTrackConfig;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager;
import com.qiniu.droid.rtc.renderer.audio.AudioMixer;
import com.qiniu.droid.rtc.utils.Logger;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.EglBase;

public class RTCCore {
    private static RTCManager manager;
    private static QNRTCClient client;
    /**
     * Guards against a second init and against deinit without init. It is set true only after
     * every init step has finished.
     */
    private static boolean initialized;
    /**
     * Filled by registerRenderView and emptied in deinit. Because it is a list, it keeps
     * duplicates, so a view registered twice is released twice.
     */
    private static List<QNRenderView> renderViews = new ArrayList<>();

    /**
     * Returns null and logs when init has not run or a client already exists. Only deinit clears
     * the client field, so one client is allowed per init. The dispatcher is bound to the main
     * looper and to the manager's current session ID, which isActive later compares against.
     */
    public static QNRTCClient createClient(QNRTCClientConfig config, QNClientEventListener listener) {
        if (client == null && manager != null) {
            long nativeClient = QNRTCNative.createNativeClient(config, new ClientEventDispatcher(listener,
                    new Handler(Looper.getMainLooper()), manager.getSessionId()));

            client = QNInnerClassUtil.innerCreateRTCClient(nativeClient);
            return client;
        }
        Logger.warn("QNRTCCore", "Create client with manager " + manager + ", client " + client);
        return null;
    }

    public static void init(Context appContext, QNRTCSetting setting, QNRTCEventListener listener) {
        if (initialized) {
            Logger.warn("QNRTCCore", "Already init QNRTC!");
            return;
        }
        Logger.info("QNRTCCore", "QNRTCCore init, version: WebRTC-490e0f14c428;QNDroidRTC-0f0107b");
        QNFileLogHelper.getInstance().init(appContext);
        // A null setting is replaced by default settings, and the same object goes to both the
        // manager and the native init.
        setting = setting == null ? new QNRTCSetting() : setting;
        manager = new RTCManager(appContext, setting);
        manager.setEventListener(listener);
        // The app's files directory is passed as the native log directory.
        QNRTCNative.init(setting, appContext.getFilesDir().getPath());
        // These two event types skip the handler thread and are recorded natively right away, so
        // they come after QNRTCNative.init has set the native handle.
        QNRTCNative.postPlatformEvent(PlatformEvent.PlatformEventType.BaseInfo, new PlatformEvent.EventBaseInfo());
        QNRTCNative.postPlatformEvent(PlatformEvent.PlatformEventType.PlatInfo, new PlatformEvent.EventPlatformInfoForConfig());
        initialized = true;
    }

    /**
     * Each track factory has the same shape: without a manager it logs and returns null; otherwise
     * the manager builds the track.
     */
    public static QNMicrophoneAudioTrack createMicrophoneAudioTrack(QNMicrophoneAudioTrackConfig config) {
        if (manager == null) {
            Logger.warn("QNRTCCore", "Create track with null manager.");
            return null;
        }
        return manager.createMicrophoneAudioTrack(config);
    }

    public static QNCustomAudioTrack createCustomAudioTrack(QNCustomAudioTrackConfig config) {
        if (manager == null) {
            Logger.warn("QNRTCCore", "Create track with null manager.");
            return null;
        }
        return manager.createCustomAudioTrack(config);
    }

    public static QNCameraVideoTrack createCameraVideoTrack(QNCameraVideoTrackConfig config) {
        if (manager == null) {
            Logger.warn("QNRTCCore", "Create track with null manager.");
            return null;
        }
        return manager.createCameraVideoTrack(config);
    }

    public static QNScreenVideoTrack createScreenVideoTrack(QNScreenVideoTrackConfig config) {
        if (manager == null) {
            Logger.warn("QNRTCCore", "Create track with null manager.");
            return null;
        }
        return manager.createScreenVideoTrack(config);
    }

    public static QNCustomVideoTrack createCustomVideoTrack(QNCustomVideoTrackConfig config) {
        if (manager == null) {
            Logger.warn("QNRTCCore", "Create track with null manager.");
            return null;
        }
        return manager.createCustomVideoTrack(config);
    }

    /**
     * Without a manager this does nothing and logs nothing.
     */
    public static void releaseTrack(QNLocalTrack track) {
        if (manager != null) {
            manager.removeTrack(track);
        }
    }

    /**
     * The info line is logged even when the early return then skips teardown.
     */
    public static void deinit() {
        Logger.info("QNRTCCore", "QNRTCCore deinit");
        if (!initialized) {
            Logger.warn("QNRTCCore", "deinit without init QNRTC!");
            return;
        }
        // leave runs before the client is destroyed. Setting the field to null lets createClient
        // make a new client after the next init.
        if (client != null) {
            client.leave();
            QNInnerClassUtil.innerDestroyClient(client);
            client = null;
        }
        // Only QNSurfaceView and QNTextureView are released. A view of any other QNRenderView type
        // is just dropped from the list by clear.
        for (QNRenderView renderView : renderViews) {
            if (renderView instanceof QNSurfaceView) {
                ((QNSurfaceView) renderView).release();
            } else if (renderView instanceof QNTextureView) {
                ((QNTextureView) renderView).release();
            }
        }
        renderViews.clear();
        // The manager goes before the native layer. Once it is null, every method here that checks
        // the manager logs and returns early.
        if (manager != null) {
            manager.destroy();
            manager = null;
        }
        QNRTCNative.deinit();
        QNFileLogHelper.getInstance().release();
        initialized = false;
    }

    public static void setLogFileEnabled(boolean enabled) {
        // Passes a null directory, leaving the choice of directory to the log helper.
        QNFileLogHelper.getInstance().setLogFileEnabled(enabled, null);
    }

    public static void setLogFile(boolean enabled, String dir) {
        QNFileLogHelper.getInstance().setLogFileEnabled(enabled, dir);
    }

    /**
     * A count of 0 or below only logs an error and leaves the helper's setting untouched; a count
     * of 1 or more is forwarded.
     */
    public static void setLogFileMaxCount(int count) {
        if (count <= 0) {
            Logger.error("QNRTCCore", "Log file count can not less than or equal to 0");
        } else {
            QNFileLogHelper.getInstance().setLogFileMaxCount(count);
        }
    }

    /**
     * Muting goes to the manager's audio state. Before init or after deinit, it only logs a
     * warning.
     */
    public static void setMute(boolean mute) {
        if (manager == null) {
            Logger.warn("QNRTCCore", "Set mute with null manager.");
            return;
        }
        manager.setAudioMuted(mute);
    }

    /**
     * Through the manager, true turns the speakerphone on and false turns it off.
     */
    public static void setAudioRoute(boolean isSpeaker) {
        if (manager == null) {
            Logger.warn("QNRTCCore", "Set audio route with null manager.");
            return;
        }
        manager.setSpeakerphoneOn(isSpeaker);
    }

    public static void setMixedListener(QNAudioFrameListener listener) {
        if (manager == null) {
            Logger.warn("QNRTCCore", "Set mixed listener with null manager.");
            return;
        }
        manager.setAudioFrameListener(listener);
    }

    public static void registerRenderView(QNRenderView renderView) {
        renderViews.add(renderView);
    }

    /**
     * Unlike the methods above, this and the next two use the manager without a null check, so
     * call them only between init and deinit.
     */
    public static EglBase.Context getEglContext() {
        return manager.getEglBaseContext();
    }

    public static Context getContext() {
        return manager.getContext();
    }

    public static AudioDeviceManager getAudioProcessor() {
        return manager.getAudioManager();
    }

    /**
     * The mixer handed out is the manager's overlay renderer.
     */
    public static AudioMixer getMixer() {
        if (manager == null) {
            Logger.warn("QNRTCCore", "Get mixed instance with null manager.");
            return null;
        }
        return manager.getOverlayRenderer();
    }

    public static RTCManager getManager() {
        return manager;
    }

    /**
     * Each callback from the native client is posted to the main-thread handler. The dispatch
     * method checks isActive when it actually runs, not when the event arrived, so an event queued
     * before deinit or a new session is dropped.
     */
    public static class ClientEventDispatcher implements QNClientEventListener {

        private final QNClientEventListener listener;
        private final Handler handler;
        /**
         * The manager's session ID at the time createClient ran.
         */
        private final long clientId;

        public ClientEventDispatcher(QNClientEventListener listener, Handler handler, long clientId) {
            this.listener = listener;
            this.handler = handler;
            this.clientId = clientId;
        }

        private void dispatchConnectionStateChanged(QNConnectionState connectionState,
                                                    QNConnectionDisconnectedInfo info) {
            // Every dispatch method guards the app listener with the same isActive check.
            if (isActive()) {
                listener.onConnectionStateChanged(connectionState, info);
            }
        }

        private void dispatchSubscribed(String remoteUser, List<QNRemoteAudioTrack> audios, List<QNRemoteVideoTrack> videos) {
            if (isActive()) {
                listener.onSubscribed(remoteUser, audios, videos);
            }
        }

        private void dispatchMessageReceived(QNCustomMessage customMessage) {
            if (isActive()) {
                listener.onMessageReceived(customMessage);
            }
        }

        private void dispatchUserPublished(final String userId, List<QNRemoteTrack> tracks) {
            if (isActive()) {
                listener.onUserPublished(userId, tracks);
            }
        }

        private void dispatchUserUnpublished(final String userId, List<QNRemoteTrack> tracks) {
            if (isActive()) {
                listener.onUserUnpublished(userId, tracks);
            }
        }

        private void dispatchUserJoined(final String userId, String userData) {
            if (isActive()) {
                listener.onUserJoined(userId, userData);
            }
        }

        private void dispatchUserLeft(final String userId) {
            if (isActive()) {
                listener.onUserLeft(userId);
            }
        }

        private void dispatchMediaRelayStateChanged(String roomName, QNMediaRelayState state) {
            if (isActive()) {
                listener.onMediaRelayStateChanged(roomName, state);
            }
        }

        private void dispatchUserReconnecting(String userId) {
            if (isActive()) {
                listener.onUserReconnecting(userId);
            }
        }

        private void dispatchUserReconnected(String userId) {
            if (isActive()) {
                listener.onUserReconnected(userId);
            }
        }

        /**
         * All three must hold: a listener, a live manager and a session match. For example, a
         * dispatcher created with session ID 5 stops delivering once the manager reports that 5 is
         * no longer current, or as soon as deinit sets the manager to null.
         */
        public boolean isActive() {
            return listener != null && RTCCore.getManager() != null && RTCCore.getManager().isCurrentSession(clientId);
        }

        @Override
        public void onConnectionStateChanged(QNConnectionState connectionState,
                                             @Nullable QNConnectionDisconnectedInfo info) {
            // Posting keeps app code off the native calling thread and preserves arrival order on
            // the main thread.
            handler.post(() -> dispatchConnectionStateChanged(connectionState, info));
        }

        @Override
        public void onSubscribed(String remoteUser, List<QNRemoteAudioTrack> audios,
                                 List<QNRemoteVideoTrack> videos) {
            handler.post(() -> dispatchSubscribed(remoteUser, audios, videos));
        }

        @Override
        public void onMessageReceived(QNCustomMessage customMessage) {
            handler.post(() -> dispatchMessageReceived(customMessage));
        }

        @Override
        public void onUserPublished(final String userId, List<QNRemoteTrack> tracks) {
            handler.post(() -> dispatchUserPublished(userId, tracks));
        }

        @Override
        public void onUserUnpublished(final String userId, List<QNRemoteTrack> tracks) {
            handler.post(() -> dispatchUserUnpublished(userId, tracks));
        }

        @Override
        public void onUserJoined(final String userId, String userData) {
            handler.post(() -> dispatchUserJoined(userId, userData));
        }

        @Override
        public void onUserLeft(final String userId) {
            handler.post(() -> dispatchUserLeft(userId));
        }

        @Override
        public void onMediaRelayStateChanged(String roomName, QNMediaRelayState state) {
            handler.post(() -> dispatchMediaRelayStateChanged(roomName, state));
        }

        @Override
        public void onUserReconnecting(String userId) {
            handler.post(() -> dispatchUserReconnecting(userId));
        }

        @Override
        public void onUserReconnected(String userId) {
            handler.post(() -> dispatchUserReconnected(userId));
        }
    }
}
