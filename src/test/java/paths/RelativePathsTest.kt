/*
 * Checks RelativePaths.relativize(path, base): the "." segment in a/./b/c is dropped, giving b/c
 * against base a, and a base that starts with ".." makes the call throw IllegalArgumentException.
 */
package paths

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.nio.file.Paths

class RelativePathsTest {
    @Test
    fun relativizeNormalizesAndRefusesPathsBelowTheBase() {
        assertEquals(Paths.get("b/c"), RelativePaths.relativize(Paths.get("a/./b/c"), Paths.get("a")))
        assertThrows(IllegalArgumentException::class.java) { RelativePaths.relativize(Paths.get("y"), Paths.get("../x")) }
    }
}
