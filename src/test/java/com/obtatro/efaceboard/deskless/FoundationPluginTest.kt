/*
 * Runs the foundation_plugin channel through Driver after starting the activity with a chosen
 * launch intent, then checks replies and the Log entries the calls leave. The first test launches
 * with an ACTION_VIEW deep link and reads its name back. It then checks the log,
 * registerPushService and unregisterPushService calls against their log tags. The second launches
 * with ACTION_MAIN, where externalInfo answers null and an unknown method gets no reply list at
 * all.
 */
package com.obtatro.efaceboard.deskless

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FoundationPluginTest {
    private val channel = "foundation_plugin"

    @Test
    fun externalInfoLogAndAccountBinding() {
        val driver = Driver()
        driver.start(Intent(Intent.ACTION_VIEW, Uri.parse("deskless://open?name=guest")))
        // The reply is the name query parameter of the launch URI, "guest" here.
        assertEquals(listOf("guest"), driver.call(channel, "externalInfo"))
        assertEquals(listOf(null), driver.call(channel, "log", mapOf("tag" to "t", "content" to "c")))
        assertEquals("c", ShadowLog.getLogsForTag("t").single().msg)
        assertEquals(listOf(null), driver.call(channel, "registerPushService", mapOf("accountId" to "u1")))
        assertEquals(listOf(null), driver.call(channel, "unregisterPushService"))
        // drop(1) skips the first CrashReport line (the init line MyApplicationTest checks), so
        // only the user id set by registering is compared.
        assertEquals(listOf("userId u1"), ShadowLog.getLogsForTag("CrashReport").drop(1).map { it.msg })
        assertEquals(listOf("bindAccount u1", "unbindAccount u1"), ShadowLog.getLogsForTag("CloudPushService").map { it.msg })
    }

    @Test
    fun externalInfoNeedsAViewLaunchAndUnknownMethodsAreNotImplemented() {
        val driver = Driver()
        driver.start(Intent(Intent.ACTION_MAIN, Uri.parse("deskless://open?name=guest")))
        assertEquals(listOf(null), driver.call(channel, "externalInfo"))
        // A method the plugin does not know yields null instead of a one-element list.
        assertNull(driver.call(channel, "nope"))
    }
}
