/*
 * Wraps a Bitmap in a BitmapDrawable bound to the given Resources.
 */
package app.drawable

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

fun Bitmap.toBitmapDrawable(resources: Resources): BitmapDrawable {
    return BitmapDrawable(resources, this)
}
