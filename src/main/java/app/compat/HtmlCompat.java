/*
 * Gives callers one HTML-to-Spanned and Spanned-to-HTML API across Android versions. Each public
 * method checks Build.VERSION.SDK_INT; from 24 on it forwards the caller's flags or option through
 * HtmlCompatApi24, and below 24 it calls the older Html overloads that take no flags. The int
 * constants mirror Html's own values, so callers can pass them on either path.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DoNotInline;
import androidx.annotation.RequiresApi;

/**
 * The mirrored Html constants are compile-time ints copied into this class, so reading them works
 * on any version; lint reports that as InlinedApi, which this suppresses.
 */
@SuppressLint({"InlinedApi"})
public final class HtmlCompat {
    public static final int FROM_HTML_MODE_LEGACY = Html.FROM_HTML_MODE_LEGACY;

    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH = Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH;
    public static final int TO_HTML_PARAGRAPH_LINES_INDIVIDUAL = Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_HEADING = Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM = Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_LIST = Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_DIV = Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE = Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE;
    public static final int FROM_HTML_OPTION_USE_CSS_COLORS = Html.FROM_HTML_OPTION_USE_CSS_COLORS;
    public static final int TO_HTML_PARAGRAPH_LINES_CONSECUTIVE = Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE;
    // The union of the FROM_HTML_SEPARATOR_LINE_BREAK flags; FROM_HTML_OPTION_USE_CSS_COLORS is not
    // part of it.
    public static final int FROM_HTML_MODE_COMPACT = Html.FROM_HTML_MODE_COMPACT;

    // Reached only after an SDK_INT >= 24 check, which keeps the API 24 Html overloads out of the
    // outer methods.
    @RequiresApi(24)
    public static class HtmlCompatApi24 {
        @DoNotInline
        public static String toHtmlApi24(Spanned spanned, int option) {
            return Html.toHtml(spanned, option);
        }

        @DoNotInline
        public static Spanned fromHtmlApi24(String source, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
            return Html.fromHtml(source, flags, imageGetter, tagHandler);
        }

        @DoNotInline
        public static Spanned fromHtmlApi24(String source, int flags) {
            return Html.fromHtml(source, flags);
        }
    }

    @NonNull
    public static Spanned fromHtml(@NonNull String from, int mode) {
        // Below 24 the mode is ignored, so FROM_HTML_MODE_COMPACT and FROM_HTML_MODE_LEGACY lead
        // to the same call there.
        return Build.VERSION.SDK_INT >= 24 ? HtmlCompatApi24.fromHtmlApi24(from, mode) : Html.fromHtml(from);
    }

    @NonNull
    public static Spanned fromHtml(@NonNull String source, int flags, @Nullable Html.ImageGetter imageGetter, @Nullable Html.TagHandler tagHandler) {
        return Build.VERSION.SDK_INT >= 24 ? HtmlCompatApi24.fromHtmlApi24(source, flags, imageGetter, tagHandler) : Html.fromHtml(source, imageGetter, tagHandler);
    }

    @NonNull
    public static String toHtml(@NonNull Spanned text, int option) {
        // Below 24 option is dropped, so the TO_HTML_PARAGRAPH_LINES choice has no effect there.
        return Build.VERSION.SDK_INT >= 24 ? HtmlCompatApi24.toHtmlApi24(text, option) : Html.toHtml(text);
    }
}
