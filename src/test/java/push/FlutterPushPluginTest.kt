/*
 * Starts the app with an open-notification intent and registers, then unregisters, over the
 * flutter_push channel, checking the lines the push stub logs under its CloudPushService tag. It
 * then sends notification and message broadcasts and an open-notification intent, and checks that
 * each reaches Dart in order with its extras string.
 */
package push

import android.content.Intent
import com.obtatro.efaceboard.deskless.Driver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FlutterPushPluginTest {
    private fun push(action: String, extras: String) = Intent(action).putExtra(EXTRAS_KEY, extras)

    @Test
    fun registerBindsAndPushesReachDart() {
        val driver = Driver()
        driver.start(push(OPEN_NOTIFICATION_ACTION, "launch"))
        assertEquals(listOf(null), driver.call("flutter_push", "registerPushService", mapOf("accountId" to "u1")))
        driver.call("flutter_push", "unregisterPushService")
        val pushLog = ShadowLog.getLogsForTag("CloudPushService").map { it.msg }
        // The stub logs a random device id, so only the prefix is checked.
        assertTrue(pushLog[0].startsWith("register com.obtatro.efaceboard.deskless device "))
        assertEquals(listOf("bindAccount u1", "unbindAccount u1"), pushLog.drop(1))

        driver.activity.sendBroadcast(push(RECEIVE_NOTIFICATION_ACTION, "n"))
        driver.activity.sendBroadcast(push(RECEIVE_MESSAGE_ACTION, "m"))
        // Lets both broadcasts be delivered, so their messages come before the one for "o".
        driver.idle()
        driver.step("intent {\"action\":\"$OPEN_NOTIFICATION_ACTION\",\"extras\":{\"$EXTRAS_KEY\":\"o\"}}")
        // A VIEW intent without push extras adds nothing to toDart.
        driver.step("intent {\"action\":\"android.intent.action.VIEW\"}")
        assertEquals(listOf(
            "flutter_push onOpenNotification launch",
            "flutter_push onReceiveNotification n",
            "flutter_push onReceiveMessage m",
            "flutter_push onOpenNotification o",
        ), driver.toDart)
    }
}
