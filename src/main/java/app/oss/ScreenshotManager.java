package app.oss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.EGLContext;

import ch.d_2;
import ch.e_2;

import com.obtatro.sdk.whiteboard.core.NativeInterface;
import com.obtatro.sdk.whiteboard.listener.ScreenshotsCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import sd.l_2;

import td.l0_2;

import wc.f2_2;

/**
 * The suppression covers the static appContext and eglContext fields, which live as long as the
 * class does.
 */
@SuppressLint("StaticFieldLeak")
public final class ScreenshotManager {
    @d_2
    public static final ScreenshotManager INSTANCE = new ScreenshotManager();

    @d_2
    public static final NativeInterface nativeInterface;
    @e_2
    public static Context appContext;
    @e_2
    public static EGLContext eglContext;
    public static boolean enabled;
    public static boolean initialized;
    public static boolean captureEnabled;
    @e_2
    public static l_2<? super ScreenshotsCallback, f2_2> screenshotCallback;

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

        // Both streams are closed, each with the failure that ended its block, if any.
        FileOutputStream outputStream = new FileOutputStream(targetFile);
        Throwable outputFailure = null;
        try {
            InputStream inputStream = context.getResources().getAssets().open(fileName);
            Throwable inputFailure = null;
            try {
                nd.a_2.l(inputStream, outputStream, 0, 2, null);
            } catch (Throwable e) {
                inputFailure = e;
                throw e;
            } finally {
                nd.b_2.a(inputStream, inputFailure);
            }
        } catch (Throwable e) {
            outputFailure = e;
            throw e;
        } finally {
            nd.b_2.a(outputStream, outputFailure);
        }
        return targetFile.getPath();
    }

    /**
     * Passes a command and its parameters on to native code.
     */
    public final void sendCommand(@d_2 String command, @d_2 String params) {
        l0_2.p(command, "command");
        l0_2.p(params, "params");
        NativeInterface nativeInterface = ScreenshotManager.nativeInterface;
        Charset charset = StandardCharsets.UTF_8;
        l0_2.o(charset, "UTF_8");
        // Parameters travel as UTF-8 bytes, so the byte length can exceed the char length: "é" is
        // 1 char but 2 bytes.
        byte[] bytes = params.getBytes(charset);
        l0_2.o(bytes, "(this as java.lang.String).getBytes(charset)");
        nativeInterface.nativeSendCommand(command, bytes);
    }
}
