/*
 * Appends a MaxSizeConstraint; minQuality keeps its default because it isn't passed here.
 */
package compress

fun ConstraintList.size(
        maxFileSize: Long,
        stepSize: Int = 10,
        maxIteration: Int = 10
) = add(
        MaxSizeConstraint(
                maxFileSize,
                stepSize,
                maxIteration
        )
)
