/*
 * Appends a QualityConstraint that re-encodes once at the given quality.
 */
package compress

fun ConstraintList.quality(quality: Int) = add(QualityConstraint(quality))
