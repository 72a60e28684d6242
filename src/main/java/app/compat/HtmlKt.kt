package app.compat

import android.text.Html
import android.text.Spanned

/**
 * Defaults to legacy parsing with no image or tag handler.
 */
fun String.fromHtml3(
    flags: Int = Html.FROM_HTML_MODE_LEGACY,
    imageGetter: Html.ImageGetter? = null,
    tagHandler: Html.TagHandler? = null,
): Spanned = HtmlCompat.fromHtmlWithHandlers(this, flags, imageGetter, tagHandler)

/**
 * By default each line separated by a newline becomes its own paragraph.
 */
fun Spanned.toHtml3(option: Int = Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE): String =
    HtmlCompat.toHtml(this, option)
