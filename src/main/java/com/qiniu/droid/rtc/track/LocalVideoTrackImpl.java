/*
 * Local video track backed by an `RTCVideoTrackSource`. `play` attaches a surface or texture view
 * as the source's sink, SEI messages go out through native code, and the frame listener and native
 * frame observer are forwarded to the source. `videoSource` is dereferenced without a null check,
 * so it must be assigned before any of these calls or `destroy`.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNLocalVideoTrack;
import com.qiniu.droid.rtc.QNRenderView;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNVideoFrameListener;
import com.qiniu.droid.rtc.core.RTCCore;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.media.RTCVideoTrackSource;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.utils.JsonUtils;

import org.json.JSONObject;
import org.webrtc.CalledByNative;
import org.webrtc.RendererCommon;
import org.webrtc.VideoSink;

public class LocalVideoTrackImpl extends LocalTrackImpl implements QNLocalVideoTrack {
    public RTCVideoTrackSource videoSource;

    public LocalVideoTrackImpl(long nativeTrack) {
        super(nativeTrack);
    }

    @Override
    public void destroy() {
        // The sink is detached and the source disposed before the base class destroys the native
        // track.
        videoSource.setSink(null);
        videoSource.dispose();
        super.destroy();
    }

    @Override
    public void play(QNRenderView renderView) {
        VideoSink sink = null;
        // A null view detaches the current sink and returns without registering anything or
        // posting an event.
        if (renderView == null) {
            videoSource.setSink(null);
            return;
        }
        // Both view kinds are initialised with the shared EGL context and aspect-fill scaling. Any
        // other `QNRenderView` leaves `sink` null, so `setSink(null)` runs while the view is still
        // registered.
        if (renderView instanceof QNSurfaceView) {
            QNSurfaceView surfaceView = (QNSurfaceView) renderView;
            surfaceView.init(RTCCore.getEglContext(), null);
            surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            sink = surfaceView;
        } else if (renderView instanceof QNTextureView) {
            QNTextureView textureView = (QNTextureView) renderView;
            textureView.init(RTCCore.getEglContext(), null);
            textureView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            sink = textureView;
        }
        RTCCore.registerRenderView(renderView);
        videoSource.setSink(sink);

        QNRTCNative.postPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.Play));
    }

    @Override
    public void sendSEI(String sei, int delayTimeMs) {
        // The two-argument form sends with a null payload.
        sendSEI(sei, null, delayTimeMs);
    }

    @Override
    public void sendSEI(String sei, byte[] payload, int delayTimeMs) {
        // Without a native handle the SEI is logged as undeliverable and dropped.
        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            return;
        }
        nativeSendSEI(getNativeTrack(), sei, payload, delayTimeMs);
    }

    @Override
    public void setVideoFrameListener(QNVideoFrameListener listener) {
        // The listener is set on the source before the event is posted; a null listener is
        // reported as `valid_listener` false.
        videoSource.setFrameListener(listener);
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "valid_listener", listener != null);
        QNRTCNative.postPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SetVideoFrameListener,
                        jsonObject.toString()));
    }

    @CalledByNative
    public void setNativeFrameObserver(long nativeFrameObserver) {
        videoSource.setNativeObserver(nativeFrameObserver);
    }

    private static native void nativeSendSEI(long nativeTrack, String sei, byte[] payload, int delayTimeMs);
}
