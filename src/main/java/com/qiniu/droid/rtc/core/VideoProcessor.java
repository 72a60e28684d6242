/*
 * Acts as a VideoSink that rewrites texture frames in place, so sinks downstream see an RGB
 * texture. Each texture frame is drawn into an offscreen RGBA framebuffer, through the beauty
 * filter when one exists or else as a plain copy. A visible watermark is drawn on top, and then
 * the frame's own buffer is switched to RGB and pointed at the framebuffer texture. Frames that
 * are not texture buffers, and all frames after dispose(), pass through untouched. Beauty settings
 * may be set from any thread; they are stored and flagged, then applied on the render thread
 * before the next frame. Methods that call GLES, such as release and initBeautyFilter, need the GL
 * context current.
 */
package com.qiniu.droid.rtc.core;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.model.QNVideoWaterMark;
import com.qiniu.droid.rtc.utils.SharedLibraryNameHelper;
import com.qiniu.droid.rtc.utils.CodecUtils;
import com.qiniu.droid.rtc.utils.Logger;

import annotation.RenderThread;

import org.webrtc.GlRectDrawer;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.VideoSink;
import org.webrtc.YuvConverter;

import beauty.BeautyFilter;

public class VideoProcessor implements VideoSink {
    private final Context context;
    /**
     * The RGBA target whose texture id replaces the source texture; its size follows frameWidth
     * and frameHeight.
     */
    private final GlTextureFrameBuffer frameBuffer =
            new GlTextureFrameBuffer(GLES20.GL_RGBA);
    private final WatermarkRenderer watermarkRenderer = new WatermarkRenderer();
    private final VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
    private final GlRectDrawer rectDrawer = new GlRectDrawer();
    private final YuvConverter yuvConverter = new YuvConverter();
    /**
     * Set by dispose() and checked only in onFrame.
     */
    private boolean released = false;
    private BeautyFilter beautyFilter;
    private QNBeautySetting beautySetting;
    /**
     * Size the framebuffer was last given; 0 forces a resize on the next processed frame.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Volatile so that a setting written from another thread is seen by the render thread once it
     * sees the flag.
     */
    private volatile boolean beautyPending = false;

    public VideoProcessor(Context context) {
        this.context = context;
    }

    public void setWatermark(QNVideoWaterMark videoWaterMark) {
        watermarkRenderer.setWatermark(videoWaterMark);
    }

    /**
     * Frees the GL objects and zeroes the size, so a later frame would resize the buffers again.
     * glGetError clears any error flag left by the filter release.
     */
    public void release() {
        if (beautyFilter != null) {
            beautyFilter.release();
            GLES20.glGetError();
        }
        frameBuffer.release();
        watermarkRenderer.release();
        yuvConverter.release();
        rectDrawer.release();
        frameDrawer.release();
        frameWidth = 0;
        frameHeight = 0;
    }

    /**
     * Only marks the processor released so onFrame stops working; GL resources are freed
     * separately by release().
     */
    public void dispose() {
        Logger.debug("RTCVideoProcessor", "dispose()");
        if (this.released) {
            return;
        }
        this.released = true;
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if (this.released) {
            return;
        }
        if (!(videoFrame.getBuffer() instanceof VideoFrame.TextureBuffer)) {
            return;
        }
        processFrame(videoFrame);
    }

    public void setBeautySetting(final QNBeautySetting setting) {
        Logger.debug("RTCVideoProcessor", "setBeautySetting()");
        beautySetting = setting;
        // The setting is stored before the volatile flag is written, so a render thread that sees
        // the flag also reads this setting.
        beautyPending = true;
    }

    /**
     * 初始化美颜滤镜
     */
    public void initBeautyFilter() {
        // A filter is created only when beauty is supported; otherwise an existing filter, if any,
        // is kept and reinitialized below.
        if (SharedLibraryNameHelper.isBeautySupported(true)) {
            Logger.info("RTCVideoProcessor", "using the built-in fb");
            if (beautyFilter != null) {
                beautyFilter.release();
            }
            beautyFilter = new BeautyFilter();
        }

        // Zeroing the size makes the next processed frame call setFrameSize on the reinitialized
        // filter.
        if (beautyFilter != null) {
            beautyFilter.release();
            beautyFilter.init(context.getApplicationContext(), CodecUtils.getCodecMode(context), 0);
            beautyFilter.setHardwareEnabled(!CodecUtils.isSoftwareCodec(context));
            GLES20.glGetError();
            frameWidth = 0;
            frameHeight = 0;
        }
    }

    /**
     * Whiten is capped at 1.0 and halved, so 1.6 becomes 0.5 and 0.4 becomes 0.2. Smooth level is
     * raised to at least 0.01, so 0 becomes 0.01, while redden is passed through unchanged. A null
     * or disabled setting sets all three to 0. It is called only when beautyFilter is non-null.
     */
    private void applyBeautySetting(final QNBeautySetting setting) {
        float whiten;
        float redden;
        float smoothLevel = 0.01f;
        if (setting != null && setting.isEnabled()) {
            whiten = setting.getWhiten() > 1.0f ? 1.0f : setting.getWhiten();
            whiten /= 2.0f;

            redden = setting.getRedden();
            smoothLevel = setting.getSmoothLevel() < smoothLevel ? smoothLevel : setting.getSmoothLevel();
        } else {
            whiten = 0.0f;
            redden = 0.0f;
            smoothLevel = 0.0f;
        }

        beautyFilter.setWhiten(whiten);
        beautyFilter.setRedden(redden);
        beautyFilter.setSmoothLevel(smoothLevel);
    }

    @RenderThread
    private void processFrame(VideoFrame videoFrame) {
        VideoFrame.TextureBuffer oesBuffer = (VideoFrame.TextureBuffer) videoFrame.getBuffer();
        final int width = oesBuffer.getWidth();
        final int height = oesBuffer.getHeight();
        int srcTextureId = oesBuffer.getTextureId();
        if (beautyFilter != null) {
            // A pending setting is applied once; settings made while no filter exists stay pending
            // until a filter is present.
            if (beautyPending) {
                beautyPending = false;
                applyBeautySetting(beautySetting);
            }
            // The framebuffer and filter are resized only when the frame size changes, or after
            // initBeautyFilter or release() set it back to 0.
            if (frameWidth != width || frameHeight != height) {
                frameWidth = width;
                frameHeight = height;
                frameBuffer.setSize(frameWidth, frameHeight);
                beautyFilter.setFrameSize(context.getApplicationContext(), frameWidth, frameHeight);
                Logger.debug("RTCVideoProcessor",
                        "texture for beauty " + frameBuffer.getTextureId());
            }
            int textureId = frameBuffer.getTextureId();
            // A zero texture id leaves the frame unchanged.
            if (textureId != 0) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
                // With the framebuffer bound, the filter reads the source texture and writes into
                // the framebuffer texture.
                beautyFilter.process(srcTextureId, width, height, textureId);

                // The watermark is drawn into the same bound framebuffer on top of the filtered
                // image, using the rotated size and the source transform.
                if (watermarkRenderer.isVisible()) {
                    watermarkRenderer.drawWatermark(videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight(),
                            videoFrame.getRotation(), oesBuffer.getTransformMatrix());
                }

                // Unbinding returns drawing to the default framebuffer; glGetError then clears any
                // pending error flag.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glGetError();

                // Changes the incoming buffer in place, so sinks reading this frame next get the
                // processed RGB texture in place of the original source texture.
                oesBuffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                oesBuffer.setTextureId(textureId);
            }
        } else {
            // Without a filter, the framebuffer is still resized on any size change so the plain
            // copy has a matching target.
            if (frameWidth != width || frameHeight != height) {
                frameWidth = width;
                frameHeight = height;
                frameBuffer.setSize(frameWidth, frameHeight);
            }
            int textureId = frameBuffer.getTextureId();
            if (textureId != 0) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());

                // Draw the OES texture into the RGB frame buffer
                TextureBufferImpl buffer = new TextureBufferImpl(frameWidth, frameHeight, VideoFrame.TextureBuffer.Type.OES,
                        oesBuffer.getTextureId(), new Matrix(), new Handler(Looper.myLooper()), yuvConverter, null);

                // The wrapped OES buffer uses an identity matrix and a rotation of 0, so the
                // source texture is copied as stored, without rotation, before the watermark is
                // drawn.
                frameDrawer.drawFrame(new VideoFrame(buffer, 0,
                        videoFrame.getTimestampNs()), rectDrawer);

                if (watermarkRenderer.isVisible()) {
                    watermarkRenderer.drawWatermark(videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight(),
                            videoFrame.getRotation(), oesBuffer.getTransformMatrix());
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glGetError();

                oesBuffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                oesBuffer.setTextureId(textureId);
            }
        }

    }
}
