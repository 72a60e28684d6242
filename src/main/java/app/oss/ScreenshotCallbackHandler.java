/*
 * One stateless Kotlin function object, which ScreenshotManager.init installs as the screenshot
 * handler.
 */
package app.oss;

import com.obtatro.sdk.whiteboard.core.EGLEnvironment;
import com.obtatro.sdk.whiteboard.listener.ScreenshotsCallback;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

// Hands a screenshot request to the GL environment, or fails it at once when that is not ready.
public final class ScreenshotCallbackHandler extends Lambda implements Function1 {
    public static final ScreenshotCallbackHandler INSTANCE = new ScreenshotCallbackHandler();

    public ScreenshotCallbackHandler() {
        // Arity 1: the Kotlin Lambda base records that invoke takes one argument.
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        ScreenshotsCallback callback = (ScreenshotsCallback) o;
        Intrinsics.checkNotNullParameter(callback, "callback");
        if (EGLEnvironment.nativeInitialized) {
            // Queued before runTask so that the callback is already in place when the task runs.
            EGLEnvironment.screenshotCallbacks.offer(callback);
            EGLEnvironment.runTask(EGLEnvironment.instance);
        } else {
            callback.onFailed();
        }
        // Unit is the Kotlin void result that Function1 must return.
        return Unit.INSTANCE;
    }
}
