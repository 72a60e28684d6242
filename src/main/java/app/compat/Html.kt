package app.compat

import android.text.Html
import android.text.Spanned

/**
 * Defaults to legacy parsing with no image or tag handler.
 */
fun String.fromHtml(
    flags: Int = Html.FROM_HTML_MODE_LEGACY,
    imageGetter: Html.ImageGetter? = null,
    tagHandler: Html.TagHandler? = null,
): Spanned = HtmlCompat.fromHtml(this, flags, imageGetter, tagHandler)

/**
 * By default consecutive lines stay together in one paragraph, split by line breaks.
 */
fun Spanned.toHtml(option: Int = Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE): String =
    HtmlCompat.toHtml(this, option)
