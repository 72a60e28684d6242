/*
 * Builds ColorDrawables from a packed ARGB color int, or, on API 26 and up, from a Color object
 * through its ARGB value.
 */
package app.drawable

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi

fun @receiver:ColorInt Int.toColorDrawable(): ColorDrawable = ColorDrawable(this)

@RequiresApi(26)
@SuppressLint("ClassVerificationFailure")
fun Color.toColorDrawableApi26(): ColorDrawable = ColorDrawable(toArgb())
