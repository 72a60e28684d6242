/*
 * Checks the compat wrappers against Robolectric's Android: HTML parsing with its handlers, HTML
 * output, small text helpers with span copying, and locale script, direction and likely-subtags
 * lookup.
 */
package app.compat

import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CompatTest {
    @Test
    fun htmlConvertsBothWays() {
        val bold = HtmlCompat.fromHtml("<b>hi</b> there", HtmlCompat.FROM_HTML_MODE_LEGACY)
        assertEquals("hi there", bold.toString())
        // The bold tag becomes one StyleSpan, and its markup drops out of the text.
        assertEquals(1, bold.getSpans<StyleSpan>().size)

        val tags = mutableListOf<String>()
        val withImage = "a<img src=\"pic\"><x>b</x>".fromHtml(
            imageGetter = { src -> ColorDrawable().also { tags.add("img:$src") } },
            tagHandler = { opening, tag, _, _ -> if (opening && tag == "x") tags.add(tag) },
        )
        // The parser calls the handlers in document order, so the image is handled before the
        // custom tag.
        assertEquals(listOf("img:pic", "x"), tags)
        assertEquals(1, withImage.getSpans<ImageSpan>().size)

        assertEquals("<p dir=\"ltr\">a<br>\nb</p>\n", SpannedString("a\nb").toHtml())
    }

    @Test
    fun textHelpers() {
        assertEquals("&lt;a href=&#39;x&#39;&gt;&amp;&quot;", "<a href='x'>&\"".encodeHtml())
        // An empty string counts as digits only.
        assertTrue("".isDigitsOnly())
        assertFalse("12a".isDigitsOnly())
        // Leading and trailing whitespace is dropped but the inner space stays, so "a b" has
        // length 3.
        assertEquals(3, " a b\n".trimmedLength())

        val spannable = SpannableString("ab").apply { setSpan(URLSpan("u"), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        val copy = spannable.toSpannedString()
        assertTrue(copy is SpannedString)
        assertEquals("ab", copy.toString())
        assertEquals(1, copy.getSpans<URLSpan>().size)
        // A span that ends exactly where the queried range starts is not returned: the URL span
        // covers 0..1 and the query covers 1..2.
        assertEquals(0, copy.getSpans<URLSpan>(1, 2).size)
    }

    @Test
    fun localeScriptAndDirection() {
        assertEquals("Latn", ICUCompat.getScriptCompat(Locale("en")))
        assertEquals(View.LAYOUT_DIRECTION_RTL, Locale("ar").layoutDirection)

        // below API 24 the lookup is libcore's, which takes and gives a Locale
        ICUCompat.addLikelySubtagsLocaleMethod = Class.forName("libcore.icu.ICU").getMethod("addLikelySubtags", Locale::class.java)
        // The override is cleared in finally, so a failed assertion cannot leave it set for later
        // tests.
        try {
            assertEquals(Locale.forLanguageTag("en-Latn-US").toString(), ICUCompat.addLikelySubtagsLocale(Locale("en")))
        } finally {
            ICUCompat.addLikelySubtagsLocaleMethod = null
        }
    }
}
