/*
 * Appends a FormatConstraint for the given bitmap compress format.
 */
package compress

import android.graphics.Bitmap

fun ConstraintList.format(format: Bitmap.CompressFormat) = add(FormatConstraint(format))
