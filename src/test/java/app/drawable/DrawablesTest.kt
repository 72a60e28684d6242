/*
 * Checks that colour ints and Color objects become ColorDrawables with the same ARGB value, and
 * that a bitmap is wrapped rather than copied.
 */
package app.drawable

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DrawablesTest {
    @Test
    fun drawablesFromColorsAndBitmaps() {
        val argb = 0xFF112233.toInt()
        assertEquals(argb, argb.toColorDrawable().color)
        assertEquals(argb, Color.valueOf(argb).toColorDrawableApi26().color)

        val resources = RuntimeEnvironment.getApplication().resources
        // The bitmap's density is half the display's, so its 4 pixels scale up to 8.
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { density = resources.displayMetrics.densityDpi / 2 }
        val drawable = bitmap.toBitmapDrawable(resources)
        assertSame(bitmap, drawable.bitmap)
        // scaled from the bitmap's density to the display's
        assertEquals(8, drawable.intrinsicWidth)
    }
}
