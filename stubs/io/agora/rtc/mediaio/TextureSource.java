// Stand-in for the Agora RTC SDK's media I/O: a source whose frames are drawn into a SurfaceTexture over
// an OES texture; each new frame goes to onTextureFrameAvailable. The engine's lifecycle calls map to
// the onCapturer hooks.
package io.agora.rtc.mediaio;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import java.lang.ref.WeakReference;

public abstract class TextureSource implements IVideoSource {
    private static int nextTexture = 1;

    protected int mWidth;
    protected int mHeight;
    protected WeakReference<IVideoFrameConsumer> mConsumer;
    /**
     * This is a plain counter, not a texture generated in GL: sharedContext goes unused here,
     * while the SDK builds its GL context from it.
     */
    private final int textureId = nextTexture++;
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);

    public TextureSource(EGLContext sharedContext, int width, int height) {
        mWidth = width;
        mHeight = height;
        surfaceTexture.setDefaultBufferSize(width, height);
        surfaceTexture.setOnFrameAvailableListener(texture -> {
            float[] matrix = new float[16];
            texture.updateTexImage();
            texture.getTransformMatrix(matrix);
            onTextureFrameAvailable(textureId, matrix, texture.getTimestamp());
        });
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
    }

    public void release() {
        surfaceTexture.release();
    }

    public abstract boolean onCapturerOpened();

    public abstract boolean onCapturerStarted();

    public abstract void onCapturerStopped();

    public abstract void onCapturerClosed();

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        mConsumer = new WeakReference<>(consumer);
        return onCapturerOpened();
    }

    @Override
    public boolean onStart() {
        return onCapturerStarted();
    }

    @Override
    public void onStop() {
        onCapturerStopped();
    }

    @Override
    public void onDispose() {
        mConsumer = null;
        onCapturerClosed();
    }

    @Override
    public int getBufferType() {
        return MediaIO.PixelFormat.TEXTURE_OES.intValue();
    }
}
