/*
 * Reads the image's bounds to decide whether it exceeds width x height, and when it does, rewrites
 * the file from a downsampled, orientation-corrected bitmap.
 */
package compress

import android.graphics.BitmapFactory
import java.io.File
import util.calculateInSampleSize
import util.correctOrientation
import util.decodeSampledBitmap
import util.overwrite

class ResolutionConstraint(
        private val width: Int,
        private val height: Int
) : Constraint {

    override fun isSatisfied(imageFile: File): Boolean {
        return BitmapFactory.Options()
                .apply {
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels,
                    // which is all calculateInSampleSize needs.
                    inJustDecodeBounds = true
                }
                .apply {
                    BitmapFactory.decodeFile(imageFile.absolutePath, this)
                }.let {
                    // A sample size of 1 or less means no downsampling would apply, so the
                    // constraint counts as met.
                    calculateInSampleSize(it, width, height)
                } <= 1
    }

    override fun compress(imageFile: File): File {
        return overwrite(
                imageFile,
                correctOrientation(imageFile, decodeSampledBitmap(imageFile, width, height))
        )
    }
}
