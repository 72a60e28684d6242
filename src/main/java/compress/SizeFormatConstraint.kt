/*
 * One-shot combined step: decodes the image downsampled toward width x height, corrects its
 * orientation, and overwrites the file in the given format and quality.
 */
package compress

import android.graphics.Bitmap
import java.io.File
import util.correctOrientation
import util.decodeSampledBitmap
import util.overwrite

class SizeFormatConstraint(
        private val width: Int = 612,
        private val height: Int = 816,
        private val format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        private val quality: Int = 80
) : Constraint {
    /**
     * Set once compress finishes, so isSatisfied reports true from then on for this instance.
     */
    private var compressed = false

    override fun isSatisfied(imageFile: File): Boolean = compressed

    override fun compress(imageFile: File): File {
        return overwrite(
                imageFile,
                correctOrientation(imageFile, decodeSampledBitmap(imageFile, width, height)),
                format,
                quality
        )
                .also { compressed = true }
    }
}
