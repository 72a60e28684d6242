/*
 * Runs the flutter_agora_engine channel through a Driver whose printed lines go to out. Events
 * reaching Dart are read from driver.toDart and engine log lines from the RtcEngine tag. Every
 * test except errorPaths starts with create and calls destroy near its end. The tests cover an
 * engine's life from join to leave with its events in order, joining by user account, and render
 * views found by view id. They also cover the screen-share permission flow, with the dialog's
 * answer played by a "result" step, and the null, false and error replies.
 */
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
import java.io.File
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class FlutterAgoraEnginePluginTest {
    private val channel = "flutter_agora_engine"
    private val out = ByteArrayOutputStream()
    /**
     * Autoflush makes each line Driver prints land in out before a check reads it.
     */
    private val driver = Driver(PrintStream(out, true))

    /**
     * Keeps this channel's entries and cuts the channel name plus the one separating space from
     * their front, leaving "method args".
     */
    private fun events() = driver.toDart.filter { it.startsWith(channel) }.map { it.substring(channel.length + 1) }
    private fun engineLog() = ShadowLog.getLogsForTag("RtcEngine").map { it.msg }

    @Test
    fun engineLifecycleWithEventsAndDebugLog() {
        // A one-element list holding null is a successful create.
        assertEquals(listOf(null), driver.call(channel, "create", mapOf("appId" to "app-1")))
        driver.call(channel, "setDebugMode", mapOf("enable" to true))
        driver.call(channel, "setEnableSpeakerphone", mapOf("enabled" to true))
        assertEquals(listOf(true), driver.call(channel, "isSpeakerphoneEnabled"))
        driver.call(channel, "setVideoEncoderConfiguration", mapOf("width" to 640, "height" to 360, "frameRate" to 15,
            "bitrate" to 400, "orientationMode" to 2, "degradation" to 0))
        driver.call(channel, "enableAudioVolumeIndication", mapOf("interval" to 100, "smooth" to 3))
        driver.call(channel, "joinChannel", mapOf("token" to "t", "channelName" to "room", "uid" to 7))
        // With a 100 ms indication interval, advancing 250 before leaving is what the two volume
        // events in the expected list rely on.
        driver.advance(250)
        driver.call(channel, "leaveChannel")
        driver.advance(300)
        driver.call(channel, "setEnableSpeakerphone", mapOf("enabled" to false))
        val volume = "onAudioVolumeIndication {speakers=[{uid=0, volume=0}], totalVolume=0}"
        // The two audio route events bracket the list: routing 3 follows turning the speakerphone
        // on before joining, and routing -1 follows turning it off after leaving.
        assertEquals(
            listOf(
                "onAudioRouteChanged {routing=3}", "onConnectionStateChanged {state=2, reason=0}",
                "onConnectionStateChanged {state=3, reason=1}", "onJoinChannelSuccess {channel=room, uid=7, elapsed=0}",
                volume, volume, "onLeaveChannel null", "onConnectionStateChanged {state=1, reason=5}",
                "onAudioRouteChanged {routing=-1}",
            ),
            events()
        )
        assertTrue(engineLog().contains("videoEncoder 640x360 15fps 400kbps ORIENTATION_MODE_FIXED_PORTRAIT MAINTAIN_QUALITY"))
        // The third engine log line must be exactly "logFile" plus a path ending in agoraSdk_,
        // eight digits, an underscore, four digits and .log; otherwise !! fails the test.
        val logFile = Regex("logFile (.*/agoraSdk_\\d{8}_\\d{4}\\.log)").matchEntire(engineLog()[2])!!.groupValues[1]
        // The debug log file is written directly in the activity's external cache directory.
        assertEquals(driver.activity.externalCacheDir, File(logFile).parentFile)
        driver.call(channel, "setDebugMode", mapOf("enable" to false))
        assertEquals("logFilter 0", engineLog().last())

        driver.call(channel, "destroy")
        // After destroy the query answers null, as it does before create.
        assertEquals(listOf(null), driver.call(channel, "isSpeakerphoneEnabled"))
    }

    @Test
    fun joinByUserAccountAndLookUps() {
        driver.call(channel, "create", mapOf("appId" to "app-1"))
        assertEquals(listOf(true), driver.call(channel, "joinChannelWithUserAccount",
            mapOf("token" to "t", "channelName" to "room", "userAccount" to "ann")))
        // The engine hands "ann" uid 1, and the two lookups below map that uid and account in both
        // directions.
        assertEquals("onLocalUserRegistered {uid=1, userAccount=ann}", events()[0])
        assertEquals("onJoinChannelSuccess {channel=room, uid=1, elapsed=0}", events().last())
        assertEquals(listOf(1), driver.call(channel, "getUserInfoByUserAccount", mapOf("userAccount" to "ann")))
        assertEquals(listOf("ann"), driver.call(channel, "getUserInfoByUid", mapOf("uid" to 1)))
        driver.call(channel, "destroy")
    }

    @Test
    fun renderViewsAreFoundByViewId() {
        driver.call(channel, "create", mapOf("appId" to "app-1"))
        driver.step("view AgoraRendererView 5")
        assertTrue(AgoraRendererView.getViewById(5) is SurfaceView)
        driver.call(channel, "setupLocalVideo", mapOf("viewId" to 5, "renderMode" to 1))
        driver.call(channel, "setupRemoteVideo", mapOf("viewId" to 6, "renderMode" to 2, "uid" to 9))
        // View 5 exists because of the view step, so the local video finds a SurfaceView. Nothing
        // created view 6, so the remote one logs "no view".
        assertTrue(engineLog().containsAll(listOf("local video on SurfaceView mode 1", "remote video of 9 on no view mode 2")))

        // A disposed view is no longer handed out
        val factory = driver.activity.flutterEngine.platformViewRegistry.getFactory("AgoraRendererView")
        // A view made through the registered factory with id 8 and then disposed must drop out of
        // the id lookup.
        factory.create(driver.activity, 8, null).dispose()
        assertNull(AgoraRendererView.getViewById(8))
        driver.call(channel, "destroy")
    }

    @Test
    fun screenShareGrantedThenDenied() {
        val size = mapOf("width" to 720, "height" to 1280)
        // Lists the display names, to see whether the MainScreen virtual display exists.
        val displays = { driver.activity.getSystemService(DisplayManager::class.java)!!.displays.map { it.name } }
        driver.call(channel, "create", mapOf("appId" to "app-1"))
        // timeoutMs = 0 returns without waiting, because the reply is held until the permission
        // result arrives and is printed to out later.
        driver.call(channel, "enableScreenShare", size, timeoutMs = 0)
        // The plugin started the permission activity for a result under request code 34561.
        assertEquals(34561, shadowOf(driver.activity).peekNextStartedActivityForResult().requestCode)
        // While the permission dialog is open a second request answers false at once
        assertEquals(listOf(false), driver.call(channel, "enableScreenShare", size))
        // Plays a granted answer with data, which ShadowMediaProjectionManager needs before it
        // hands out a projection.
        driver.step("result ${Activity.RESULT_OK} {}")
        // The held reply of the first request is printed only now, as success true.
        assertTrue(out.toString().contains("<- $channel.enableScreenShare success true"))
        assertTrue(displays().contains("MainScreen"))
        // While sharing, a MainScreen display exists and the engine's video source is
        // ScreenRecord. Disabling removes the display and switches back to AgoraDefaultSource.
        assertTrue(engineLog().contains("video source ScreenRecord type 11 started"))

        driver.call(channel, "disableScreenShare")
        assertTrue(!displays().contains("MainScreen"))
        assertTrue(engineLog().contains("video source AgoraDefaultSource type 11 started"))

        // Clears out so the next contains check sees only the second request's reply.
        out.reset()
        driver.call(channel, "enableScreenShare", size, timeoutMs = 0)
        driver.step("result ${Activity.RESULT_CANCELED}")
        assertTrue(out.toString().contains("<- $channel.enableScreenShare success false"))
        // The denial cleared the pending request: a new one opens the dialog again
        driver.call(channel, "enableScreenShare", size, timeoutMs = 0)
        // The same request code appears again, so the new request reopened the dialog instead of
        // being refused as pending.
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

        // An empty appId makes create fail with error code "create rtcEngine error", and it leaves
        // no engine, as the null answer after it shows.
        assertEquals("create rtcEngine error", (driver.call(channel, "create", mapOf("appId" to "")) as List<*>)[0])
        assertEquals(listOf(null), driver.call(channel, "isSpeakerphoneEnabled"))

        driver.call(channel, "create", mapOf("appId" to "app-1"))
        // An unknown uid gives an error reply read as code, message and details:
        // "getUserInfoByUid", "no uid" and null.
        assertEquals(listOf("getUserInfoByUid", "no uid", null), driver.call(channel, "getUserInfoByUid", mapOf("uid" to 42)))
        driver.call(channel, "destroy")
    }
}
