package com.obtatro.flutter_agora_engine

import android.app.Activity
import android.hardware.display.DisplayManager
import android.view.SurfaceView
import com.obtatro.efaceboard.deskless.Driver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class FlutterAgoraEnginePluginTest {
    private val channel = "flutter_agora_engine"
    private val out = ByteArrayOutputStream()
    private val driver = Driver(PrintStream(out, true))

    private fun events() = driver.toDart.filter { it.startsWith(channel) }.map { it.substring(channel.length + 1) }
    private fun engineLog() = ShadowLog.getLogsForTag("RtcEngine").map { it.msg }

    @Test
    fun engineLifecycleWithEventsAndDebugLog() {
        assertEquals(listOf(null), driver.call(channel, "create", mapOf("appId" to "app-1")))
        driver.call(channel, "setDebugMode", mapOf("enable" to true))
        driver.call(channel, "setEnableSpeakerphone", mapOf("enabled" to true))
        assertEquals(listOf(true), driver.call(channel, "isSpeakerphoneEnabled"))
        driver.call(channel, "setVideoEncoderConfiguration", mapOf("width" to 640, "height" to 360, "frameRate" to 15,
            "bitrate" to 400, "orientationMode" to 2, "degradation" to 0))
        driver.call(channel, "joinChannel", mapOf("token" to "t", "channelName" to "room", "uid" to 7))
        driver.call(channel, "leaveChannel")
        assertEquals(listOf("onJoinChannelSuccess {channel=room, uid=7, elapsed=0}", "onLeaveChannel null"), events())

        val logFile = driver.activity.externalCacheDir!!.listFiles()!!.single { it.name.startsWith("agoraSdk_") }
        val logged = logFile.readText()
        assertTrue(logged, logged.contains("videoEncoder 640x360 15fps 400kbps ORIENTATION_MODE_FIXED_PORTRAIT MAINTAIN_QUALITY"))
        assertTrue(logged, logged.contains("joined room as 7"))
        // Debug off: nothing more goes to the file
        driver.call(channel, "setDebugMode", mapOf("enable" to false))
        driver.call(channel, "enableVideo")
        assertEquals(logged, logFile.readText())

        driver.call(channel, "destroy")
        assertEquals(listOf(null), driver.call(channel, "isSpeakerphoneEnabled"))
    }

    @Test
    fun joinByUserAccountAndLookUps() {
        driver.call(channel, "create", mapOf("appId" to "app-1"))
        assertEquals(listOf(true), driver.call(channel, "joinChannelWithUserAccount",
            mapOf("token" to "t", "channelName" to "room", "userAccount" to "ann")))
        assertEquals(listOf("onLocalUserRegistered {uid=1, userAccount=ann}", "onJoinChannelSuccess {channel=room, uid=1, elapsed=0}"), events())
        assertEquals(listOf(1), driver.call(channel, "getUserInfoByUserAccount", mapOf("userAccount" to "ann")))
        assertEquals(listOf("ann"), driver.call(channel, "getUserInfoByUid", mapOf("uid" to 1)))

        // A second join while in the channel is refused: false, and its account is not registered
        assertEquals(listOf(false), driver.call(channel, "joinChannelWithUserAccount",
            mapOf("token" to "t", "channelName" to "room", "userAccount" to "bob")))
        assertEquals(listOf("getUserInfoByUserAccount", "no userAccount", null),
            driver.call(channel, "getUserInfoByUserAccount", mapOf("userAccount" to "bob")))
        driver.call(channel, "destroy")
    }

    @Test
    fun renderViewsAreFoundByViewId() {
        driver.call(channel, "create", mapOf("appId" to "app-1"))
        driver.step("view AgoraRendererView 5")
        assertTrue(AgoraRendererView.getViewById(5) is SurfaceView)
        driver.call(channel, "setupLocalVideo", mapOf("viewId" to 5, "renderMode" to 1))
        driver.call(channel, "setupRemoteVideo", mapOf("viewId" to 6, "renderMode" to 2, "uid" to 9))
        assertTrue(engineLog().containsAll(listOf("local video on SurfaceView mode 1", "remote video of 9 on no view mode 2")))

        // A disposed view is no longer handed out
        val factory = driver.activity.flutterEngine.platformViewRegistry.getFactory("AgoraRendererView")
        factory.create(driver.activity, 8, null).dispose()
        assertNull(AgoraRendererView.getViewById(8))
        driver.call(channel, "destroy")
    }

    @Test
    fun screenShareGrantedThenDenied() {
        val size = mapOf("width" to 720, "height" to 1280)
        val displays = { driver.activity.getSystemService(DisplayManager::class.java)!!.displays.map { it.name } }
        driver.call(channel, "create", mapOf("appId" to "app-1"))
        driver.call(channel, "enableScreenShare", size, timeoutMs = 0)
        assertEquals(34561, shadowOf(driver.activity).peekNextStartedActivityForResult().requestCode)
        // While the permission dialog is open a second request answers false at once
        assertEquals(listOf(false), driver.call(channel, "enableScreenShare", size))
        driver.step("result ${Activity.RESULT_OK} {}")
        assertTrue(out.toString().contains("<- $channel.enableScreenShare success true"))
        assertTrue(displays().contains("MainScreen"))
        assertTrue(engineLog().contains("video source ScreenRecord type 11 started"))

        driver.call(channel, "disableScreenShare")
        assertTrue(!displays().contains("MainScreen"))
        assertTrue(engineLog().contains("video source AgoraDefaultSource type 11 started"))

        out.reset()
        driver.call(channel, "enableScreenShare", size, timeoutMs = 0)
        driver.step("result ${Activity.RESULT_CANCELED}")
        assertTrue(out.toString().contains("<- $channel.enableScreenShare success false"))
        // The denial cleared the pending request: a new one opens the dialog again
        driver.call(channel, "enableScreenShare", size, timeoutMs = 0)
        assertEquals(34561, shadowOf(driver.activity).peekNextStartedActivityForResult().requestCode)
        driver.call(channel, "destroy")
    }

    @Test
    fun errorPaths() {
        // Before create: calls answer null or false
        driver.call(channel, "destroy")
        assertEquals(listOf(null), driver.call(channel, "isSpeakerphoneEnabled"))
        assertEquals(listOf(false), driver.call(channel, "switchCamera"))
        assertEquals(listOf(false), driver.call(channel, "joinChannelWithUserAccount", mapOf("channelName" to "r", "userAccount" to "a")))
        assertEquals(listOf(false), driver.call(channel, "enableScreenShare", mapOf("width" to 1, "height" to 1)))

        assertEquals("create rtcEngine error", (driver.call(channel, "create", mapOf("appId" to "")) as List<*>)[0])
        assertEquals(listOf(null), driver.call(channel, "isSpeakerphoneEnabled"))

        driver.call(channel, "create", mapOf("appId" to "app-1"))
        assertEquals(listOf("getUserInfoByUid", "no uid", null), driver.call(channel, "getUserInfoByUid", mapOf("uid" to 42)))
        driver.call(channel, "destroy")
    }
}
