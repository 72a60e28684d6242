// Stand-in for the GL environment of libwhiteboard-sdk (the whiteboard's native engine, which can't
// be had): one EGL context shared by the live boards, and the queue of screenshots it answers.
package com.obtatro.sdk.whiteboard.core;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import app.oss.ScreenshotManager;
import com.obtatro.sdk.whiteboard.listener.ScreenshotsCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EGLEnvironment {
    public static final EGLEnvironment instance = new EGLEnvironment();
    /** True while at least one board has its GL surface. */
    public static volatile boolean nativeInitialized;
    public static final Queue<ScreenshotsCallback> screenshotCallbacks = new ConcurrentLinkedQueue<>();

    private final List<WhiteBoardRenderer> renderers = new ArrayList<>();
    EGLContext context;

    synchronized void attach(WhiteBoardRenderer renderer, EGLDisplay display, EGLConfig config) {
        if (context == null) {
            context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                    new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            ScreenshotManager.eglContext = context;
        }
        renderers.add(renderer);
        nativeInitialized = true;
    }

    synchronized void detach(WhiteBoardRenderer renderer) {
        if (renderers.remove(renderer) && renderers.isEmpty()) {
            nativeInitialized = false;
            context = null;
            ScreenshotManager.eglContext = null;
        }
    }

    /** Answers every queued screenshot with the pixels of the board made last. */
    public static void runTask(EGLEnvironment environment) {
        ScreenshotsCallback callback;
        while ((callback = screenshotCallbacks.poll()) != null) {
            WhiteBoardRenderer board;
            synchronized (environment) {
                board = environment.renderers.isEmpty() ? null
                        : environment.renderers.get(environment.renderers.size() - 1);
            }
            if (board == null) {
                callback.onFailed();
            } else {
                board.capture(callback);
            }
        }
    }
}
