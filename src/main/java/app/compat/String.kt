/*
 * Escapes a String's HTML special characters through the platform TextUtils.
 */
package app.compat

import android.text.TextUtils

@Suppress("NOTHING_TO_INLINE")
inline fun String.encodeHtml(): String = TextUtils.htmlEncode(this)
