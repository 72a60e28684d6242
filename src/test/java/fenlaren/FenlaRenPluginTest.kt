/*
 * Runs flutter_fenlaren for player id 1, which plays into a texture registered with the engine's
 * renderer, and reads the numeric code from each Dart event's "event=" field. The first test plays
 * a 2 s WAV clip with a pause, a seek to 1.5 s and a resume. It then plays again and releases
 * mid-play. The second checks that an unknown id is ignored, that a missing id or url is an error
 * with no event, and that a missing file arrives as event -2303.
 */
package fenlaren

import com.obtatro.efaceboard.deskless.Driver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FenlaRenPluginTest {
    private val driver = Driver()
    /** A 2 s WAV file: Robolectric's framework tells no duration, so its header tells it. */
    private val video = "examples/clip.wav"

    private fun call(method: String, args: Map<String, Any>) = driver.call("flutter_fenlaren", method, args)

    /**
     * The pattern allows a minus sign so -2303 parses; !! fails the test if an event has no event
     * field.
     */
    private fun events() = driver.toDart.map { Regex("event=(-?\\d+)").find(it)!!.groupValues[1].toInt() }

    private fun waitForEvents(count: Int) = driver.waitFor(3000) { driver.toDart.size >= count }

    @Test
    fun playsIntoItsTextureAndReleaseEndsIt() {
        // create replies with the texture id as a Long, which the renderer must then know.
        val textureId = (call("create", mapOf("id" to 1, "cachePath" to "cache", "cacheMax" to 3)) as List<*>)[0] as Long
        assertNotNull(driver.activity.flutterEngine.renderer.get(textureId))

        call("start", mapOf("id" to 1, "url" to video))
        // Waits for prepared and begin before pausing.
        waitForEvents(2)
        call("pause", mapOf("id" to 1))
        // The position is in seconds: 1.5 turns into the 1500 ms progress of the fourth event.
        call("seek", mapOf("id" to 1, "position" to 1.5))
        call("resume", mapOf("id" to 1))
        driver.advance(600)
        // prepared, begin, progress (pause), progress (seek), begin (resume), end
        assertEquals(listOf(2013, 2004, 2005, 2005, 2004, 2006), events())
        assertEquals("EVT_PLAY_DURATION_MS=2000", Regex("EVT_PLAY_DURATION_MS=\\d+").find(driver.toDart[0])!!.value)
        assertEquals("EVT_PLAY_PROGRESS_MS=1500", Regex("EVT_PLAY_PROGRESS_MS=\\d+").find(driver.toDart[3])!!.value)
        // The end event reports progress 2000, the clip's full length.
        assertEquals("EVT_PLAY_PROGRESS_MS=2000", Regex("EVT_PLAY_PROGRESS_MS=\\d+").find(driver.toDart[5])!!.value)

        // Played again, then released while playing: no event after release, its texture is gone.
        call("start", mapOf("id" to 1, "url" to video))
        // The second start adds prepared and begin, bringing the six earlier events to eight.
        waitForEvents(8)
        assertEquals(listOf(null), call("release", mapOf("id" to 1)))
        // Advancing 3000 ms outlasts the clip, yet the count stays at eight, so release stopped
        // the events.
        driver.advance(3000)
        assertEquals(8, driver.toDart.size)
        assertNull(driver.activity.flutterEngine.renderer.get(textureId))
    }

    @Test
    fun unknownIdIsIgnoredMissingIdAndMissingSourceAreErrors() {
        assertEquals(listOf(null), call("pause", mapOf("id" to 9)))
        // create without an id fails before it makes a player or a texture
        assertEquals("error", (call("create", mapOf()) as List<*>)[0])
        assertNull(driver.activity.flutterEngine.renderer.get(0))
        assertEquals("error", (call("start", mapOf("url" to video)) as List<*>)[0])
        assertEquals(emptyList<String>(), driver.toDart)

        call("create", mapOf("id" to 1))
        call("start", mapOf("id" to 1, "url" to "/no/such/video.mp4"))
        waitForEvents(1)
        assertEquals(
            listOf("flutter_fenlaren onPlayEvent {id=1, event=-2303, params={EVT_MSG=java.io.FileNotFoundException: /no/such/video.mp4}}"),
            driver.toDart
        )
    }
}
