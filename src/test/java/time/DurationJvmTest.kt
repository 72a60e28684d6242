/*
 * Checks toJavaDuration and toKotlinDuration in both directions; 1500 ms, -1 ns and -1500 ms keep
 * their sign and size.
 */
package time

import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.ExperimentalTime

@OptIn(ExperimentalTime::class)
class DurationJvmTest {
    @Test
    fun durationsConvertBothWays() {
        assertEquals(java.time.Duration.ofMillis(1500), 1500.milliseconds.toJavaDuration())
        assertEquals(java.time.Duration.ofNanos(-1), (-1).nanoseconds.toJavaDuration())
        assertEquals((-1500).milliseconds, java.time.Duration.ofMillis(-1500).toKotlinDuration())
    }
}
