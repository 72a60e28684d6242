/*
 * One-shot re-encode at a fixed quality: isSatisfied stays false until compress has run once on
 * this instance, then stays true.
 */
package compress

import java.io.File
import util.loadBitmap
import util.overwrite

class QualityConstraint(private val quality: Int) : Constraint {
    private var compressed = false
    override fun isSatisfied(imageFile: File): Boolean = compressed

    override fun compress(imageFile: File): File {
        return overwrite(imageFile, loadBitmap(imageFile), quality = quality)
                .also { compressed = true }
    }
}
