/*
 * Checks common_component's keep-screen-on flag, its screen diagonal and its external cache path
 * on a configured 360x640 dp xxhdpi screen, along with its error answers.
 */
package com.obtatro.commoncomponent

import android.view.WindowManager
import com.obtatro.efaceboard.deskless.Driver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.hypot

@RunWith(RobolectricTestRunner::class)
class CommonComponentPluginTest {
    private val channel = "common_component"

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun screenFlagsSizeAndCacheDir() {
        val driver = Driver()
        // Reads only the keep-screen-on bit, so other window flags cannot affect the checks.
        val flags = { driver.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
        driver.call(channel, "keepScreenOn", mapOf("enable" to true))
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags())
        driver.call(channel, "keepScreenOn", mapOf("enable" to false))
        assertEquals(0, flags())

        // 1080 x 1920 pixels at 480 dpi: 2.25 by 4 inches
        val inch = (driver.call(channel, "getScreenInch") as List<*>)[0] as Float
        // The diagonal is about 4.59 inches and must match within 0.01.
        assertEquals(hypot(2.25, 4.0).toFloat(), inch, 0.01f)
        // The reply is the activity's external cache path, given as a one-element success list.
        assertEquals(listOf(driver.activity.externalCacheDir!!.path), driver.call(channel, "getExternalCacheDir"))
    }

    @Test
    fun missingEnableAnswersAnErrorAndUnknownMethodsAreNotImplemented() {
        val driver = Driver()
        assertEquals("error", ((driver.call(channel, "keepScreenOn", emptyMap<String, Any>())) as List<*>)[0])
        // An unknown method gets no reply value, which shows as null.
        assertNull(driver.call(channel, "nope"))
    }
}
