/*
 * Re-encodes at falling quality until the file is within maxFileSize, and stops reporting
 * unsatisfied once maxIteration compress calls have run.
 */
package compress

import java.io.File
import util.loadBitmap
import util.overwrite

class MaxSizeConstraint(
        private val maxFileSize: Long,
        private val stepSize: Int = 10,
        private val maxIteration: Int = 10,
        private val minQuality: Int = 10
) : Constraint {
    /**
     * Counts compress calls on this instance and is only ever incremented, so one instance serves
     * a single run.
     */
    private var iteration = 0

    override fun isSatisfied(imageFile: File): Boolean {
        return imageFile.length() <= maxFileSize || iteration >= maxIteration
    }

    override fun compress(imageFile: File): File {
        iteration++
        val quality = 100 - iteration * stepSize
        // With defaults, call 1 uses 90 and call 9 uses 10; call 10 gives 0, which is below
        // minQuality, so 10 is used.
        return overwrite(
                imageFile,
                loadBitmap(imageFile),
                quality = (if (quality < minQuality) null else quality) ?: minQuality
        )
    }
}
