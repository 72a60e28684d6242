package com.obtatro.efaceboard.deskless

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The start command: runs the steps file named by -Dsteps under Robolectric (see README). */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        Driver().run(File(System.getProperty("steps") ?: "examples/start.steps").readLines())
    }
}
