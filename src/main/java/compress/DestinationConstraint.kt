/*
 * Satisfied only when the image's absolute path equals the destination's; compress copies it
 * there, overwriting any existing file.
 */
package compress

import java.io.File

class DestinationConstraint(private val destination: File) : Constraint {
    override fun isSatisfied(imageFile: File): Boolean {
        return imageFile.absolutePath == destination.absolutePath
    }

    override fun compress(imageFile: File): File {
        return imageFile.copyTo(destination, true)
    }
}
