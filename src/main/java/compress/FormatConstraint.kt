/*
 * Satisfied when format equals compressFormat(imageFile); otherwise compress decodes the image
 * with loadBitmap and passes it to overwrite with that format.
 */
package compress

import android.graphics.Bitmap
import java.io.File
import util.compressFormat
import util.loadBitmap
import util.overwrite

class FormatConstraint(private val format: Bitmap.CompressFormat) : Constraint {

    override fun isSatisfied(imageFile: File): Boolean = format == compressFormat(imageFile)

    override fun compress(imageFile: File): File = overwrite(imageFile, loadBitmap(imageFile), format)
}
