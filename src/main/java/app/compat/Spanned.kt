/*
 * Reified span lookup defaulting to the whole text, and conversion of any text into a
 * SpannedString.
 */
package app.compat

import android.text.Spanned
import android.text.SpannedString

inline fun <reified T : Any> Spanned.getSpans(start: Int = 0, end: Int = this.length): Array<T> =
    this.getSpans(start, end, T::class.java)

inline fun CharSequence.toSpannedString(): Spanned = SpannedString.valueOf(this)
