package app.compat;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import h.o0_2;
import h.q0_2;
import h.u_2;
import h.w0_2;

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
    @w0_2(24)
    public static class HtmlCompatApi24 {
        @u_2
        public static String toHtmlApi24(Spanned spanned, int option) {
            return Html.toHtml(spanned, option);
        }

        @u_2
        public static Spanned fromHtmlWithHandlersApi24(String source, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
            return Html.fromHtml(source, flags, imageGetter, tagHandler);
        }

        @u_2
        public static Spanned fromHtmlApi24(String source, int flags) {
            return Html.fromHtml(source, flags);
        }
    }

    @o0_2
    public static Spanned fromHtml(@o0_2 String from, int mode) {
        // Below API 24 the mode is ignored and the legacy parse is used.
        return Build.VERSION.SDK_INT >= 24 ? HtmlCompatApi24.fromHtmlApi24(from, mode) : Html.fromHtml(from);
    }

    @o0_2
    public static Spanned fromHtmlWithHandlers(@o0_2 String source, int flags, @q0_2 Html.ImageGetter imageGetter, @q0_2 Html.TagHandler tagHandler) {
        // Below API 24 the flags are dropped; only the image getter and tag handler are passed on.
        return Build.VERSION.SDK_INT >= 24 ? HtmlCompatApi24.fromHtmlWithHandlersApi24(source, flags, imageGetter, tagHandler) : Html.fromHtml(source, imageGetter, tagHandler);
    }

    @o0_2
    public static String toHtml(@o0_2 Spanned text, int option) {
        // Below API 24 the option is ignored.
        return Build.VERSION.SDK_INT >= 24 ? HtmlCompatApi24.toHtmlApi24(text, option) : Html.toHtml(text);
    }
}
