/*
 * Gives a Locale's layout direction from platform TextUtils, annotated as requiring API 17 or
 * later.
 */
@file:SuppressLint("ClassVerificationFailure")

package app.compat

import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.annotation.RequiresApi
import java.util.Locale

@get:RequiresApi(17)
inline val Locale.layoutDirection: Int
    get() {
        return TextUtils.getLayoutDirectionFromLocale(this)
    }
