package app.compat;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DoNotInline;
import androidx.annotation.RequiresApi;

@SuppressLint({"InlinedApi"})
public final class HtmlCompat {
    public static final int FROM_HTML_MODE_LEGACY = 0;

    public static final int htmlFlagB = 1;
    // Same value as htmlFlagB, 1.
    public static final int htmlFlagC = htmlFlagB;
    public static final int htmlFlagD = 2;
    public static final int htmlFlagE = 4;
    public static final int htmlFlagF = 8;
    public static final int htmlFlagG = 16;
    public static final int htmlFlagH = 32;
    public static final int htmlFlagI = 256;
    // Zero, like FROM_HTML_MODE_LEGACY, so OR-ing it into other flags changes nothing.
    public static final int htmlFlagJ = 0;
    // 63 is 1 | 2 | 4 | 8 | 16 | 32, the union of htmlFlagB through htmlFlagH; htmlFlagI (256) is
    // not part of it.
    public static final int htmlFlagK = 63;

    // Reached only after an SDK_INT >= 24 check, which keeps the newer Html overloads off older
    // devices.
    @RequiresApi(24)
    public static class HtmlCompatApi24 {
        @DoNotInline
        public static String toHtmlApi24(Spanned spanned, int option) {
            return Html.toHtml(spanned, option);
        }

        @DoNotInline
        public static Spanned fromHtmlWithHandlersApi24(String source, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
            return Html.fromHtml(source, flags, imageGetter, tagHandler);
        }

        @DoNotInline
        public static Spanned fromHtmlApi24(String source, int flags) {
            return Html.fromHtml(source, flags);
        }
    }

    @NonNull
    public static Spanned fromHtml(@NonNull String from, int mode) {
        // Below API 24 the mode is ignored and the legacy parse is used.
        return Build.VERSION.SDK_INT >= 24 ? HtmlCompatApi24.fromHtmlApi24(from, mode) : Html.fromHtml(from);
    }

    @NonNull
    public static Spanned fromHtmlWithHandlers(@NonNull String source, int flags, @Nullable Html.ImageGetter imageGetter, @Nullable Html.TagHandler tagHandler) {
        // Below API 24 the flags are dropped; only the image getter and tag handler are passed on.
        return Build.VERSION.SDK_INT >= 24 ? HtmlCompatApi24.fromHtmlWithHandlersApi24(source, flags, imageGetter, tagHandler) : Html.fromHtml(source, imageGetter, tagHandler);
    }

    @NonNull
    public static String toHtml(@NonNull Spanned text, int option) {
        // Below API 24 the option is ignored.
        return Build.VERSION.SDK_INT >= 24 ? HtmlCompatApi24.toHtmlApi24(text, option) : Html.toHtml(text);
    }
}
