/*
 * Routes decoded frames of a remote video track from the native side to a render view and an
 * optional frame listener, through a FrameRenderer. play() initializes the view with the shared
 * EGL context and registers this object as a native play target. It then points the renderer at
 * the view, after which native code calls onFrame for each frame. destroy() first tears down the
 * parent's native link, then releases and nulls the renderer, so later frames and listener changes
 * are ignored.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNRenderView;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.QNVideoFrameListener;
import com.qiniu.droid.rtc.core.RTCCore;
import com.qiniu.droid.rtc.renderer.Renderers.FrameRenderer;

import org.webrtc.CalledByNative;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class RemoteVideoTrackImpl extends RemoteTrackImpl implements QNRemoteVideoTrack {

    private FrameRenderer renderer;

    @CalledByNative
    public RemoteVideoTrackImpl(long nativeTrack) {
        super(nativeTrack);
        renderer = new FrameRenderer();
    }

    @Override
    @CalledByNative
    public synchronized void destroy() {
        super.destroy();
        // This method and onFrame are both synchronized, so nulling the renderer here keeps a
        // frame that arrives later from reaching a released renderer.
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    public synchronized void play(QNRenderView renderView) {
        VideoSink sink = null;

        // A null view only detaches the renderer's sink; the native play target stays registered.
        if (renderView == null) {
            if (renderer != null) {
                renderer.setSink(null);
                return;
            }
        }

        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            return;
        }

        // Surface and texture views are initialized with the shared EGL context and aspect-fill
        // scaling. Any other view type leaves the sink null, so the renderer gets no output.
        if (renderView instanceof QNSurfaceView) {
            QNSurfaceView surfaceView = (QNSurfaceView) renderView;
            sink = surfaceView;
            surfaceView.init(RTCCore.getEglContext(), null);
            surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        } else if (renderView instanceof QNTextureView) {
            QNTextureView textureView = (QNTextureView) renderView;
            sink = textureView;
            textureView.init(RTCCore.getEglContext(), null);
            textureView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        }
        // Passing this object lets native code call back into onFrame.
        nativeAddPlayTarget(getNativeTrack(), this);
        RTCCore.registerRenderView(renderView);
        if (renderer == null) {
            return;
        }
        renderer.setSink(sink);
    }

    @Override
    public synchronized void setVideoFrameListener(QNVideoFrameListener listener) {
        if (renderer == null) {
            return;
        }
        renderer.setFrameListener(listener);
    }

    @Override
    public synchronized void setProfile(QNTrackProfile profile) {
        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            return;
        }
        nativeSetProfile(getNativeTrack(), profile);
    }

    @Override
    public synchronized boolean isMultiProfileEnabled() {
        if (!hasNativeTrack()) {
            logMissingNativeTrack();
            return false;
        }
        return nativeIsMultiProfileEnabled(getNativeTrack());
    }

    @CalledByNative
    public synchronized void onFrame(VideoFrame frame) {
        if (renderer == null) {
            return;
        }
        renderer.onFrame(frame);
    }

    private static native boolean nativeIsMultiProfileEnabled(long nativeTrack);

    private static native void nativeSetProfile(long nativeTrack, QNTrackProfile profile);

    private static native void nativeAddPlayTarget(long nativeTrack, QNRemoteVideoTrack track);

}
