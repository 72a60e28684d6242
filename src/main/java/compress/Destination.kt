/*
 * Appends a DestinationConstraint that copies the image to the given file.
 */
package compress

import java.io.File

fun ConstraintList.destination(destination: File) = add(DestinationConstraint(destination))
