/*
 * Image rule pair: isSatisfied tests a file, compress returns one meeting it.
 */
package compress

import java.io.File

interface Constraint {

    fun isSatisfied(imageFile: File): Boolean

    fun compress(imageFile: File): File
}
