/*
 * Runs the example steps file through a Driver whose printed output is captured, and starts the
 * two WX entry activities directly. The first test matches call lines against reply lines and
 * looks for failures. The second checks that each activity finishes during setup and logs what it
 * hands over.
 */
package com.obtatro.efaceboard.deskless

import android.app.Activity
import com.obtatro.efaceboard.deskless.wxapi.WXEntryActivity
import com.obtatro.efaceboard.deskless.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun exampleStepsGetAReplyForEveryCall() {
        val printed = ByteArrayOutputStream()
        Driver(PrintStream(printed)).run(File("examples/start.steps").readLines())
        val lines = printed.toString().lines()
        // Every "-> " call line needs a "<- " reply line that is not "(no reply)", so one
        // unanswered call makes the counts differ.
        assertEquals(lines.count { it.startsWith("-> ") }, lines.count { it.startsWith("<- ") && !it.endsWith("(no reply)") })
        // && binds tighter than ||: this fails on "not implemented" anywhere, or on " error "
        // inside a reply line.
        assertFalse(lines.any { it.contains("not implemented") || it.contains("<- ") && it.contains(" error ") })
    }

    @Test
    fun weChatEntryActivitiesHandOverAndClose() {
        for (type in listOf<Class<out Activity>>(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            // setup() runs create through resume, so isFinishing true means the activity called
            // finish within that lifecycle.
            assertTrue(Robolectric.buildActivity(type).setup().get().isFinishing)
        }
        assertEquals(listOf("WXEntryActivity handles []", "WXPayEntryActivity handles []"),
            ShadowLog.getLogsForTag("FluwxWXEntryActivity").map { it.msg })
    }
}
