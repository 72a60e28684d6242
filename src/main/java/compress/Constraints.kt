/*
 * Appends a SizeFormatConstraint with defaults 612x816, JPEG and quality 80 to the list.
 */
package compress

import android.graphics.Bitmap

fun ConstraintList.addSizeFormat(
        width: Int = 612,
        height: Int = 816,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = 80
) = add(SizeFormatConstraint(width, height, format, quality))
