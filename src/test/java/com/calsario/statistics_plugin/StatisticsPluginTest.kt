/*
 * Checks that statistics_plugin calls reach the analytics tracker, read back from what it logs
 * under the MANAnalytics tag, and that a bad call logs nothing.
 */
package com.calsario.statistics_plugin

import com.obtatro.efaceboard.deskless.Driver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StatisticsPluginTest {
    private val channel = "statistics_plugin"

    @Test
    fun accountsAndHitsReachTheTracker() {
        val driver = Driver()
        driver.call(channel, "userRegister", mapOf("userName" to "ann"))
        driver.call(channel, "userLogin", mapOf("userName" to "ann", "userId" to "42"))
        // The duration 1500.9 is logged as 1500, so the fraction is dropped, and the page
        // properties merge into the same map as page and referPage.
        driver.call(channel, "sendPageData", mapOf("pageName" to "home", "referPageName" to "login",
            "pageProperty" to mapOf("k" to "v"), "duration" to 1500.9))
        // Logout empties the account, so the next hit shows user=null.
        driver.call(channel, "userLogout")
        driver.call(channel, "sendCustomHit", mapOf("hitName" to "tap", "duration" to 12))
        assertEquals(listOf(
            "userRegister ann",
            "updateUserAccount ann 42",
            "send {duration=1500, k=v, page=home, referPage=login} channel=vivo version=2.6.21 user=42",
            "updateUserAccount  ",
            "send {duration=12, event=tap} channel=vivo version=2.6.21 user=null",
        ), ShadowLog.getLogsForTag("MANAnalytics").map { it.msg })
    }

    @Test
    fun missingRequiredArgumentAnswersAnErrorAndUnknownMethodsAreNotImplemented() {
        val driver = Driver()
        // userLogin without userId answers an error code, and nothing is logged.
        assertEquals("error", (driver.call(channel, "userLogin", mapOf("userName" to "ann")) as List<*>)[0])
        assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("MANAnalytics"))
        // An unknown method gets no result, which Driver returns as null.
        assertNull(driver.call(channel, "nope"))
    }
}
