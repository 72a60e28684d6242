// Stand-in for the GL renderer of libwhiteboard-sdk (the whiteboard's native engine, which can't be
// had). A board of the set size: init opens the EGL environment and makes the surface through
// onCreateSurface; touch input inks an RGBA canvas of the board's size and counts finished strokes
// on the engine's board; screenshots copy the canvas.
package com.obtatro.sdk.whiteboard.core;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.MotionEvent;
import com.obtatro.sdk.whiteboard.listener.ScreenshotsCallback;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class WhiteBoardRenderer {
    private int boardWidth;
    private int boardHeight;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLSurface surface;
    /** Every inked point as {x, y, size}, so a new surface redraws them. */
    private final List<float[]> ink = new ArrayList<>();
    private byte[] pixels = new byte[0];
    private int width;
    private int height;

    public void setBoardWidth(int width) {
        boardWidth = width;
    }

    public void setBoardHeight(int height) {
        boardHeight = height;
    }

    public void init() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[] {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0,
                configs, 0, 1, new int[1], 0);
        config = configs[0];
        EGLEnvironment.instance.attach(this, display, config);
        updateSurface();
    }

    /** Makes the surface again at the current board size. */
    public void updateSurface() {
        surface = onCreateSurface(display, config);
        EGL14.eglMakeCurrent(display, surface, surface, EGLEnvironment.instance.context);
        onSurfaceCreated();
    }

    /** Draws the first frame of the new surface: a white board with its ink. */
    public synchronized void onSurfaceCreated() {
        width = boardWidth;
        height = boardHeight;
        pixels = new byte[width * height * 4];
        Arrays.fill(pixels, (byte) 0xFF);
        for (float[] point : ink) {
            stamp(point);
        }
    }

    public abstract EGLSurface onCreateSurface(EGLDisplay display, EGLConfig config);

    public void release() {
        surface = null;
        EGLEnvironment.instance.detach(this);
    }

    /** Actions are MotionEvent's; a stroke counts on the board once its pointer goes up. */
    public synchronized void nativeTouchEventInput(int tool, int action, int pointerId, float x, float y,
            float pressure, float size, long eventTime) {
        float[] point = {x, y, size};
        ink.add(point);
        stamp(point);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            NativeInterface.strokeEnded();
        }
    }

    private void stamp(float[] point) {
        int radius = (int) (point[2] / 2);
        for (int y = (int) point[1] - radius; y <= (int) point[1] + radius; y++) {
            for (int x = (int) point[0] - radius; x <= (int) point[0] + radius; x++) {
                if (x >= 0 && y >= 0 && x < width && y < height) {
                    Arrays.fill(pixels, (y * width + x) * 4, (y * width + x) * 4 + 3, (byte) 0);
                }
            }
        }
    }

    synchronized void capture(ScreenshotsCallback callback) {
        callback.onSuccess(ByteBuffer.wrap(pixels.clone()), width, height);
    }
}
