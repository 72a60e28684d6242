package app.oss;

import com.obtatro.sdk.whiteboard.core.EGLEnvironment;
import com.obtatro.sdk.whiteboard.listener.ScreenshotsCallback;

import sd.l_2;

import td.l0_2;
import td.n0_2;

import wc.f2_2;

// Hands a screenshot request to the GL environment, or fails it at once when that is not ready.
public final class ScreenshotCallbackHandler extends n0_2 implements l_2 {
    public static final ScreenshotCallbackHandler INSTANCE = new ScreenshotCallbackHandler();

    public ScreenshotCallbackHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        // Any argument other than a ScreenshotsCallback fails here with ClassCastException.
        ScreenshotsCallback callback = (ScreenshotsCallback) o;
        l0_2.p(callback, "callback");
        if (EGLEnvironment.nativeInitialized) {
            // The callback is queued before runTask starts, so a task that drains the queue
            // already finds it.
            EGLEnvironment.screenshotCallbacks.offer(callback);
            EGLEnvironment.runTask(EGLEnvironment.instance);
        } else {
            callback.onFailed();
        }
        return f2_2.a;
    }
}
