/*
 * Checks that ScreenshotsInfo equality and hash code follow the pixel contents and the size, not
 * the identity of the buffer.
 */
package app.oss

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import java.nio.ByteBuffer

class ScreenshotsInfoTest {
    @Test
    fun equalityFollowsPixelsAndSize() {
        val info = ScreenshotsInfo(ByteBuffer.wrap(byteArrayOf(1, 2)), 1, 1)
        val same = ScreenshotsInfo(ByteBuffer.wrap(byteArrayOf(1, 2)), 1, 1)
        // Two separate buffers that hold the same bytes count as equal.
        assertEquals(info, same)
        assertEquals(info.hashCode(), same.hashCode())
        assertNotEquals(info, ScreenshotsInfo(ByteBuffer.wrap(byteArrayOf(1, 3)), 1, 1))
        // A height of 2 instead of 1 is enough to make them differ.
        assertNotEquals(info, ScreenshotsInfo(ByteBuffer.wrap(byteArrayOf(1, 2)), 1, 2))
        // the buffer compares by its remaining bytes
        assertNotEquals(info, ScreenshotsInfo(ByteBuffer.wrap(byteArrayOf(1, 2)).position(1) as ByteBuffer, 1, 1))
    }
}
