/*
 * Checks what starting the app sets up, using a fresh Driver and the Log tags it writes to. It
 * looks for two notification channels with ids "1" and "2" and their importance, one register line
 * from each of five push vendors, and the crash-report lines. registerPushService on flutter_push
 * is called only so that the device model line follows the init line.
 */
package com.obtatro.efaceboard.deskless

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun startSetsUpChannelsPushAndCrashReporting() {
        val driver = Driver()
        val notifications = driver.activity.getSystemService(NotificationManager::class.java)!!
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("1").importance)
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("2").importance)
        assertEquals("Deskless", notifications.getNotificationChannel("2").name)
        for (vendor in listOf("MiPushRegister", "HuaWeiRegister", "OppoRegister", "VivoRegister", "MeizuRegister")) {
            // Exactly one entry per tag, so a register that ran twice at start would fail here.
            assertEquals(1, logs(vendor).size)
        }
        // The main process uploads crash reports; once push connects, the device model is set.
        driver.call("flutter_push", "registerPushService", mapOf("accountId" to "u1"))
        assertEquals(listOf("init YOUR_BUGLY_APP_ID uploadProcess true", "deviceModel robolectric"), logs("CrashReport"))
    }
}
