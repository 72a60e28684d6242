/*
 * Annotation kept in compiled binaries but not at runtime, for constructors, classes and
 * functions.
 */
package belvoria

@MustBeDocumented
@Target(
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION
)
@Retention(AnnotationRetention.BINARY)
annotation class ApiMarker
