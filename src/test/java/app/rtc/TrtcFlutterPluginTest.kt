/*
 * Drives the TRTC plugin's method channel through Driver and checks what reaches Dart. It covers
 * room events up to destroy, platform views found by view id, music playback events, stored
 * volumes, and calls made before init or with a missing argument. Most tests run between init and
 * destroy. Each entry in driver.toDart reads "channel method {args}".
 */
package app.rtc

import com.obtatro.efaceboard.deskless.Driver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TrtcFlutterPluginTest {
    private val channel = "flutter_trtc_engine"
    /**
     * JUnit builds one instance for each test method, so every test gets a fresh Driver and an
     * empty toDart.
     */
    private val driver = Driver()

    private fun call(method: String, args: Any? = null) = driver.call(channel, method, args)

    /**
     * Holds the enterRoom arguments; extra pairs are added on top, and a pair with an existing key
     * replaces that key.
     */
    private fun room(vararg extra: Pair<String, Any>) =
        mapOf("sdkAppId" to 1400000001, "userId" to "ann", "userSig" to "sig", "roomId" to 42, "role" to 20,
            "scene" to 0) + extra

    /**
     * Polls for up to 3 s until some line sent to Dart starts with the given text.
     */
    private fun waitForDart(line: String) = driver.waitFor(3000) { driver.toDart.any { it.startsWith(line) } }

    @Test
    fun roomEventsAreForwardedUntilDestroy() {
        call("init")
        call("enterRoom", room())
        call("switchRole", mapOf("role" to 21))
        call("setAudioRoute", mapOf("route" to 1))
        // The local user's volume every 100 ms while in the room: two reports in 250 ms, none after exitRoom.
        call("enableAudioVolumeEvaluation", mapOf("intervalMs" to 100))
        driver.advance(250)
        call("startSpeedTest", mapOf("sdkAppId" to 1400000001, "userId" to "ann", "userSig" to "sig"))
        call("exitRoom")
        driver.advance(300)
        call("destroy")
        // An enterRoom after destroy must send nothing, which is why the expected list ends with
        // onExitRoom.
        call("enterRoom", room())
        driver.idle()
        // Cuts off the channel prefix and the argument map, so "flutter_trtc_engine onSwitchRole
        // {...}" becomes "onSwitchRole".
        val events = driver.toDart.map { it.substringBefore(" {").substringAfter("$channel ") }
        assertEquals(listOf("onEnterRoom", "onSwitchRole", "onAudioRouteChanged", "onUserVoiceVolume", "onUserVoiceVolume",
            "onSpeedTest", "onExitRoom"), events)
        assertTrue(driver.toDart[0].matches(Regex(".* onEnterRoom \\{result=[1-9]\\d*}")))
        assertEquals("$channel onAudioRouteChanged {newRoute=1, oldRoute=0}", driver.toDart[2])
        assertEquals("$channel onUserVoiceVolume {userVolumes=[{userId=, volume=0}], totalVolume=0}", driver.toDart[3])
        // Index 5 is onSpeedTest, which reports one finished test out of one.
        assertTrue(driver.toDart[5].contains("finishedCount=1, totalCount=1"))
    }

    @Test
    fun previewAndRemoteViewGoToTheFactorysViews() {
        // The views are created before init and found by viewId in later calls; the plugin records
        // what each view shows in its contentDescription.
        val factory = driver.activity.flutterEngine.platformViewRegistry.getFactory("TXCloudVideoView")
        val local = factory.create(driver.activity, 1, null)
        val remote = factory.create(driver.activity, 2, null)
        call("init")
        // A one-element list [null] means success with a null value.
        assertEquals(listOf(null), call("startLocalPreview", mapOf("viewId" to 1, "frontCamera" to true)))
        call("startRemoteView", mapOf("viewId" to 2, "userId" to "bob"))
        assertEquals("front camera", local.view.contentDescription)
        assertEquals("user bob stream 0", remote.view.contentDescription)
        call("stopRemoteView", mapOf("userId" to "bob"))
        assertNull(remote.view.contentDescription)
        // A disposed view, or an id with no view, starts nothing and still answers null.
        remote.dispose()
        assertEquals(listOf(null), call("startRemoteView", mapOf("viewId" to 2, "userId" to "bob")))
        assertEquals(listOf(null), call("startLocalPreview", mapOf("viewId" to null, "frontCamera" to false)))
        assertNull(remote.view.contentDescription)
        assertEquals("front camera", local.view.contentDescription)
        call("destroy")
    }

    @Test
    fun musicObserverEventsCarryTheirId() {
        val file = File(driver.activity.cacheDir, "music.wav")
        call("init")
        call("startAudioRecording", mapOf("filePath" to file.path))
        // The condition never holds, so this just runs the looper for about 200 ms while recording
        // goes on.
        driver.waitFor(200) { false }
        call("stopAudioRecording")
        // The reply is [duration], with the length in milliseconds as its only element.
        val duration = (call("getMusicDurationInMS", mapOf("path" to file.path)) as List<*>)[0] as Long
        assertTrue(duration > 0)
        call("startPlayMusic", mapOf("id" to 7, "path" to file.path, "loopCount" to 0, "publish" to false,
            "isShortFile" to true, "startTimeMS" to 0, "endTimeMS" to 0))
        waitForDart("$channel onMusicComplete")
        // Progress is reported once, at the end, with curPtsMS equal to the full duration; every
        // event carries id 7.
        assertEquals(listOf(
            "$channel onMusicStart {id=7, errCode=0}",
            "$channel onMusicProgress {id=7, curPtsMS=$duration, durationMS=$duration}",
            "$channel onMusicComplete {id=7, errCode=0}"), driver.toDart)
        call("destroy")
    }

    @Test
    fun valueMethodsAnswerTheEngine() {
        call("init")
        call("setAudioCaptureVolume", mapOf("volume" to 80))
        call("setAudioPlayoutVolume", mapOf("volume" to 60))
        // Each getter answers with the value set just before, as a one-element success list.
        assertEquals(listOf(80), call("getAudioCaptureVolume"))
        assertEquals(listOf(60), call("getAudioPlayoutVolume"))
        call("destroy")
    }

    @Test
    fun errorPaths() {
        // Before init every call does nothing and answers null, the getters too.
        assertEquals(listOf(null), call("getAudioCaptureVolume"))
        assertEquals(listOf(null), call("enterRoom", room()))
        call("init")
        // Without sdkAppId, enterRoom answers an error made of code, message and details.
        val reply = call("enterRoom", room() - "sdkAppId") as List<*>
        assertEquals(3, reply.size)
        // An unknown method answers success with null here, not "not implemented".
        assertEquals(listOf(null), call("noSuchMethod"))
        driver.idle()
        assertEquals(emptyList<String>(), driver.toDart)
        call("destroy")
    }
}
