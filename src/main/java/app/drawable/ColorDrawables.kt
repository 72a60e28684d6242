package app.drawable

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import h.l_2
import h.w0_2

fun @receiver:l_2 Int.toColorDrawable(): ColorDrawable = ColorDrawable(this)

/**
 * Color.toArgb() on a Color instance requires Android API 26.
 */
@w0_2(26)
@SuppressLint("ClassVerificationFailure")
fun Color.toColorDrawableApi26(): ColorDrawable = ColorDrawable(toArgb())
