package app.oss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.EGLContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.obtatro.sdk.whiteboard.core.NativeInterface;
import com.obtatro.sdk.whiteboard.listener.ScreenshotsCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.functions.Function1;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

/**
 * The suppression covers the static appContext and eglContext fields, which live as long as the
 * class does.
 */
@SuppressLint("StaticFieldLeak")
public final class ScreenshotManager {
    @NotNull
    public static final ScreenshotManager INSTANCE = new ScreenshotManager();

    @NotNull
    public static final NativeInterface nativeInterface;
    @Nullable
    public static Context appContext;
    @Nullable
    public static EGLContext eglContext;
    public static boolean enabled;
    public static boolean initialized;
    public static boolean captureEnabled;
    @Nullable
    public static Function1<? super ScreenshotsCallback, Unit> screenshotCallback;

    static {
        nativeInterface = new NativeInterface();
    }

    // Copies the bundled asset into the app's files directory on first use and returns the copy's path.
    public final String extractAssetToFile(Context context, String fileName) throws IOException {
        // For example, fileName "a.json" resolves to <filesDir>/white_board_sdk_config/a.json.
        File targetDirectory = new File(context.getFilesDir().getPath() + File.separator + "white_board_sdk_config");
        File targetFile = new File(targetDirectory.getPath() + File.separator + fileName);
        // An existing copy is returned without reading the asset again, so an updated asset
        // replaces it only after the old file is deleted.
        if (targetFile.exists() && targetFile.isFile()) {
            return targetFile.getPath();
        }
        // The mkdirs result is not checked; if the directory is still missing, the
        // FileOutputStream below throws.
        targetDirectory.mkdirs();

        // Both streams are closed, each with the failure that ended its block, if any, and a
        // failed copy is deleted, so a later call doesn't take it for a finished one.
        FileOutputStream outputStream = new FileOutputStream(targetFile);
        Throwable outputFailure = null;
        try {
            InputStream inputStream = context.getResources().getAssets().open(fileName);
            Throwable inputFailure = null;
            try {
                ByteStreamsKt.copyTo(inputStream, outputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
            } catch (Throwable e) {
                inputFailure = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(inputStream, inputFailure);
            }
        } catch (Throwable e) {
            outputFailure = e;
            targetFile.delete();
            throw e;
        } finally {
            CloseableKt.closeFinally(outputStream, outputFailure);
        }
        return targetFile.getPath();
    }

    /**
     * Passes a command and its parameters on to native code.
     */
    public final void sendCommand(@NotNull String command, @NotNull String params) {
        Intrinsics.checkNotNullParameter(command, "command");
        Intrinsics.checkNotNullParameter(params, "params");
        // Parameters travel as UTF-8 bytes, so the byte length can exceed the char length: "é" is
        // 1 char but 2 bytes.
        nativeInterface.nativeSendCommand(command, params.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Keeps the application context, hands the debug flag to the engine and routes screenshots
     * through ScreenshotCallbackHandler.
     */
    public static void init(@NotNull Context context, boolean debug) {
        Intrinsics.checkNotNullParameter(context, "context");
        appContext = context;
        nativeInterface.nativeInit(debug);
        screenshotCallback = ScreenshotCallbackHandler.INSTANCE;
        initialized = true;
    }

    /** Takes a screenshot of the board; before init the callback fails at once. */
    public static void screenshot(@NotNull ScreenshotsCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        Function1<? super ScreenshotsCallback, Unit> handler = screenshotCallback;
        if (handler != null) {
            handler.invoke(callback);
        } else {
            callback.onFailed();
        }
    }

    /** Switches the engine between its Skia and its GL drawing. */
    public static void useSkia(boolean enable) {
        enabled = enable;
        nativeInterface.nativeUseSkia(enable);
    }
}
