package compress

/**
 * Appends a ResolutionConstraint for the given target width and height.
 */
fun ConstraintList.resolution(width: Int, height: Int) = add(ResolutionConstraint(width, height))
