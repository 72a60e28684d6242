/*
 * Mutable list of constraints, kept in the order add receives them.
 */
package compress

class ConstraintList {

    val constraints = mutableListOf<Constraint>()

    fun add(constraint: Constraint) {
        constraints += constraint
    }
}
