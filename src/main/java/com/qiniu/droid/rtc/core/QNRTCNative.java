/*
 * Static bridge between Java and the native RTC library that holds the native handle and routes
 * platform events. APIFired events go to a HandlerThread named QNRTC that starts on first use. Its
 * handler records each event natively once the handle is nonzero, and otherwise buffers it in
 * pendingEvents. init sets the handle and then posts message 1, which replays the buffer in order;
 * every other event type is recorded directly on the caller's thread. deinit releases the native
 * side, zeroes the handle and quits the handler thread, while the track and client factories
 * simply forward to their native counterparts.
 */
package com.qiniu.droid.rtc.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.qiniu.droid.rtc.QNCameraVideoTrackConfig;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNCustomAudioTrackConfig;
import com.qiniu.droid.rtc.QNCustomVideoTrackConfig;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNRTCClientConfig;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNScreenVideoTrackConfig;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.track.CameraVideoTrackImpl;
import com.qiniu.droid.rtc.track.CustomAudioTrackImpl;
import com.qiniu.droid.rtc.track.CustomVideoTrackImpl;
import com.qiniu.droid.rtc.track.MicrophoneAudioTrackImpl;
import com.qiniu.droid.rtc.track.ScreenVideoTrackImpl;
import com.qiniu.droid.rtc.utils.CodecUtils;
import com.qiniu.droid.rtc.utils.Logger;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class QNRTCNative {
    /**
     * Zero means native init has not run or deinit has cleared it. It is volatile because the
     * handler thread reads it through getNativeHandle.
     */
    private static volatile long nativePtr;
    /**
     * Created on the first APIFired event and set back to null by deinit; after that, the next
     * APIFired event starts a new thread.
     */
    private static volatile NativeEventHandler handler;
    /**
     * Holds events fired before native init, appended and drained on the handler thread in the
     * order they arrived.
     */
    private static List<Object> pendingEvents;

    public static List setPendingEvents(List pendingEvents) {
        QNRTCNative.pendingEvents = pendingEvents;
        return pendingEvents;
    }

    public static long getNativeHandle() {
        return nativePtr;
    }

    public static void init(QNRTCSetting setting, String logDir) {
        // With hardware codecs enabled, the type comes from CodecUtils; otherwise the fixed value
        // 2 is passed.
        int codecType = setting.isHWCodecEnabled() ? CodecUtils.getDefaultCodecType() : 2;
        nativePtr = nativeInit(setting, codecType, logDir);
        // Sent after nativePtr is assigned and queued behind any earlier message 0, so every
        // buffered event is replayed once the native side exists. If there is no handler yet,
        // nothing can have been buffered.
        if (handler != null) {
            QNRTCNative.handler.sendEmptyMessage(1);
        }
    }

    /**
     * Synchronized with postPlatformEvent so that creating the handler there and clearing it here
     * cannot interleave.
     */
    public static synchronized void deinit() {
        nativeDeInit(nativePtr);
        nativePtr = 0;
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
    }

    /**
     * Only APIFired goes through the handler thread. Any other type is recorded at once on the
     * calling thread, without the native-handle check.
     */
    public static synchronized void postPlatformEvent(PlatformEvent.PlatformEventType eventType, Object event) {
        if (eventType == PlatformEvent.PlatformEventType.APIFired) {
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread("QNRTC");
                handlerThread.start();
                handler = new NativeEventHandler(handlerThread.getLooper());
            }
            // The what value 0 selects the record-or-buffer branch in NativeEventHandler.
            Message msg = handler.obtainMessage(0, event);
            handler.sendMessage(msg);
        } else {
            recordPlatformEvent(eventType, event);
        }
    }

    public static long createNativeClient(QNRTCClientConfig clientConfig,
                                          QNClientEventListener eventListener) {
        return nativeCreateClient(clientConfig, eventListener);
    }

    public static void reportPlatformError(PlatformEvent.EventSDKError errorEvent) {
        nativePlatformErrorHappened(errorEvent);
    }

    public static MicrophoneAudioTrackImpl createMicrophoneAudioTrack(QNMicrophoneAudioTrackConfig config) {
        return nativeCreateMicrophoneAudioTrack(config);
    }

    public static CustomAudioTrackImpl createCustomAudioTrack(QNCustomAudioTrackConfig config) {
        return nativeCreateCustomAudioTrack(config);
    }

    public static CameraVideoTrackImpl createCameraVideoTrack(QNCameraVideoTrackConfig config) {
        return nativeCreateCameraVideoTrack(config);
    }

    public static ScreenVideoTrackImpl createScreenVideoTrack(QNScreenVideoTrackConfig config) {
        return nativeCreateScreenVideoTrack(config);
    }

    public static CustomVideoTrackImpl createCustomVideoTrack(QNCustomVideoTrackConfig config) {
        return nativeCreateCustomVideoTrack(config);
    }

    public static void recordPlatformEvent(PlatformEvent.PlatformEventType eventType,
                                           Object event) {
        nativeRecordPlatformEvent(eventType, event);
    }

    private static native long nativeInit(QNRTCSetting setting, int codecType, String logDir);

    private static native void nativeDeInit(long nativePtr);

    private static native long nativeCreateClient(QNRTCClientConfig config, QNClientEventListener listener);

    private static native void nativeRecordPlatformEvent(PlatformEvent.PlatformEventType eventType, Object event);

    private static native void nativePlatformErrorHappened(PlatformEvent.EventSDKError errorEvent);

    private static native MicrophoneAudioTrackImpl nativeCreateMicrophoneAudioTrack(QNMicrophoneAudioTrackConfig audioTrackConfig);

    private static native CustomAudioTrackImpl nativeCreateCustomAudioTrack(QNCustomAudioTrackConfig audioTrackConfig);

    private static native CameraVideoTrackImpl nativeCreateCameraVideoTrack(QNCameraVideoTrackConfig videoTrackConfig);

    private static native ScreenVideoTrackImpl nativeCreateScreenVideoTrack(QNScreenVideoTrackConfig videoTrackConfig);

    private static native CustomVideoTrackImpl nativeCreateCustomVideoTrack(QNCustomVideoTrackConfig videoTrackConfig);

    public static List getPendingEvents() {
        return pendingEvents;
    }

    /**
     * Runs on the QNRTC thread. Message 0 carries one event in obj; message 1 carries none and
     * drains the buffer.
     */
    public static class NativeEventHandler extends Handler {
        public NativeEventHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            Object evt = msg.obj;
            switch (msg.what) {
                case 0:
                    // events fired before init are kept until the native side exists
                    if (getNativeHandle() == 0) {
                        if (getPendingEvents() == null) {
                            setPendingEvents(new ArrayList());
                        }
                        getPendingEvents().add(evt);
                        // An error is logged for each event buffered this way.
                        Logger.error("QNRTC", "Please invoke QNRTC.init first!!!");
                    } else {
                        recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired, evt);
                    }
                    break;
                case 1:
                    // Events are replayed in arrival order. The list is then cleared rather than
                    // dropped, so it is reused if the handle returns to zero after deinit.
                    if (getPendingEvents() != null) {
                        for (Object event : getPendingEvents()) {
                            recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired, event);
                        }
                        getPendingEvents().clear();
                    }
                    break;
            }
        }
    }
}
