/*
 * Runs flutter_aliplayer for player id 7 through Driver, strips the channel name and the id from
 * what reached Dart, and compares the events in order. One test plays a 2 s WAV clip through
 * prepare, start, pause, seek, completion, stop, reset and release. The other checks that an
 * unknown id is ignored, that a missing id is an error that sends no event, and that a missing
 * file surfaces as state 7 and onError.
 */
package com.obtatro.flutter_aliplayer

import com.obtatro.efaceboard.deskless.Driver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlutterAliplayerPluginTest {
    private val driver = Driver()
    /** A 2 s WAV file: Robolectric's framework tells no duration, so its header tells it. */
    private val video = "examples/clip.wav"

    /**
     * The default arguments carry only the id, which is all most calls here need.
     */
    private fun call(method: String, args: Map<String, Any> = mapOf("id" to 7)) =
        driver.call("flutter_aliplayer", method, args)

    /** What reached Dart, without the channel name and the id. */
    private fun events() = driver.toDart.map { it.removePrefix("flutter_aliplayer ").replace("{id=7}", "").replace("id=7, ", "").trim() }

    @Test
    fun playsWithItsEventsReachingDart() {
        call("create")
        call("setDataSource", mapOf("id" to 7, "path" to video))
        call("prepare")
        // Polls up to 3000 ms for the prepared event, whose totalTime of 2000 comes from the
        // clip's header.
        driver.waitFor(3000) { "onPrepared {totalTime=2000}" in events() }
        call("start")
        call("pause")
        call("seekTo", mapOf("id" to 7, "position" to 1500))
        call("start")
        // Starting from 1500 in a 2000 ms clip, advancing 600 passes the end, so state 6 and
        // onCompletion come before stop.
        driver.advance(600)
        call("stop")
        call("reset")
        call("release")
        // A start after release adds nothing to the expected list.
        call("start")
        assertEquals(
            listOf(
                "onStateChanged {state=1}", "onLoadingBegin", "onLoadingEnd", "onStateChanged {state=2}",
                "onPrepared {totalTime=2000}", "onStateChanged {state=3}", "onStateChanged {state=4}",
                "onInfo {what=2, extra=0}", "onSeekComplete", "onInfo {what=2, extra=1500}",
                "onStateChanged {state=3}", "onStateChanged {state=6}", "onCompletion",
                "onStateChanged {state=5}", "onStateChanged {state=0}",
            ),
            events()
        )
    }

    @Test
    fun unknownIdIsIgnoredMissingIdAndMissingSourceAreErrors() {
        // An id with no player answers null, not an error.
        assertEquals(listOf(null), call("prepare", mapOf("id" to 99)))
        assertEquals("error", (call("create", mapOf()) as List<*>)[0])
        assertEquals("error", (call("prepare", mapOf()) as List<*>)[0])
        assertEquals(emptyList<String>(), events())

        call("create")
        call("setDataSource", mapOf("id" to 7, "path" to "/no/such/video.mp4"))
        call("prepare")
        // Waits for the fifth event, the onError that carries the missing path.
        driver.waitFor(3000) { events().size >= 5 }
        assertEquals(
            listOf(
                "onStateChanged {state=1}", "onLoadingBegin", "onLoadingEnd", "onStateChanged {state=7}",
                "onError {errorCode=404, message=java.io.FileNotFoundException: /no/such/video.mp4}",
            ),
            events()
        )
    }
}
