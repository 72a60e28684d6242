/*
 * Inline CharSequence shortcuts to the platform TextUtils digit-only check and trimmed-length
 * count.
 */
package app.compat

import android.text.TextUtils

@Suppress("NOTHING_TO_INLINE")
inline fun CharSequence.isDigitsOnly(): Boolean = TextUtils.isDigitsOnly(this)

@Suppress("NOTHING_TO_INLINE")
inline fun CharSequence.trimmedLength(): Int = TextUtils.getTrimmedLength(this)
