/*
 * Checks extractAssetToFile, which copies an asset into a fixed folder under filesDir and returns
 * the path of the copy.
 */
package app.oss

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ScreenshotManagerTest {
    @Test
    fun extractAssetToFileCopiesOnceThenReusesTheCopy() {
        val context = RuntimeEnvironment.getApplication()
        val path = ScreenshotManager.INSTANCE.extractAssetToFile(context, "board_config.json")
        assertEquals(File(context.filesDir, "white_board_sdk_config/board_config.json").path, path)
        assertEquals("{\"pen\":\"black\"}\n", File(path).readText())
        File(path).writeText("edited")
        // The second call finds the existing file and returns it without copying again, so the
        // edit survives.
        assertEquals(path, ScreenshotManager.INSTANCE.extractAssetToFile(context, "board_config.json"))
        assertEquals("edited", File(path).readText())
    }

    @Test
    fun aMissingAssetLeavesNoEmptyCopyBehind() {
        val context = RuntimeEnvironment.getApplication()
        // A missing asset throws IOException and leaves behind no empty file that a later call
        // would reuse.
        assertThrows(IOException::class.java) { ScreenshotManager.INSTANCE.extractAssetToFile(context, "missing.json") }
        assertFalse(File(context.filesDir, "white_board_sdk_config/missing.json").exists())
    }
}
