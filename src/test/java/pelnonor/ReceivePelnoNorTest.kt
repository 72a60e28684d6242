package pelnonor

import com.obtatro.efaceboard.deskless.Driver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReceivePelnoNorTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val send = "android.intent.action.SEND"

    /** The paths of each receiveShareFile call that reached Dart. */
    private fun shared(driver: Driver) = driver.toDart.map {
        // Any message not of this form fails the test, with the message itself as the assertion
        // text.
        assertTrue(it, it.startsWith("receive_share_plugin receiveShareFile ["))
        // Keeps the text between "[" and the final "]" and splits it on ", "; for example
        // "receive_share_plugin receiveShareFile [/t/a.txt, /t/b.pdf]" gives the two paths
        // /t/a.txt and /t/b.pdf.
        it.substringAfter("[").removeSuffix("]").split(", ")
    }

    private fun driverWithFiles(): Driver {
        tmp.newFile("a.txt").writeText("alpha")
        tmp.newFile("b.pdf").writeText("beta")
        return Driver().apply { step("provider other.files ${tmp.root}") }
    }

    @Test
    fun sharedFilesReachDartAtLaunchAndWhileRunning() {
        val driver = driverWithFiles()
        driver.step("""launch {"action":"${send}_MULTIPLE","stream":["file://${tmp.root}/a.txt","content://other.files/b.pdf"]}""")
        driver.step("""intent {"action":"$send","stream":"content://other.files/a.txt"}""")

        val calls = shared(driver)
        // The launch gives one call carrying both SEND_MULTIPLE paths, and the later SEND gives a
        // second call.
        assertEquals(2, calls.size)
        assertEquals(listOf("alpha", "beta"), calls[0].map { File(it).readText() })
        // The path for the content URI keeps the .pdf extension of b.pdf.
        assertTrue(calls[0][1].endsWith(".pdf"))
        // single() also asserts that the SEND intent produced exactly one path.
        assertEquals("alpha", File(calls[1].single()).readText())
        assertTrue(calls[1][0].endsWith(".txt"))
    }

    @Test
    fun ownFilesNullsUnreadableAndUnknownIntentsAreDropped() {
        val driver = driverWithFiles()
        // Written under the app's filesDir, so the app treats it as its own file.
        val own = File(RuntimeEnvironment.getApplication().filesDir, "own.txt").apply { writeText("mine") }
        val a = "file://${tmp.root}/a.txt"
        // The app's own file, a duplicate and an unreadable URI: only one copy of a.txt is sent.
        driver.step("""launch {"action":"${send}_MULTIPLE","stream":["file://$own","$a","$a","content://other.files/none.txt"]}""")
        // No stream, an empty list, only the app's own file, an unknown action: nothing is sent.
        driver.step("""intent {"action":"$send"}""")
        driver.step("""intent {"action":"${send}_MULTIPLE","stream":[]}""")
        driver.step("""intent {"action":"android.intent.action.VIEW","data":"file://$own"}""")
        // Even a readable file from tmp gives nothing under EDIT, so the action decides, not
        // whether the data can be read.
        driver.step("""intent {"action":"android.intent.action.EDIT","data":"$a"}""")

        val calls = shared(driver)
        assertEquals(1, calls.size)
        // single() shows that the duplicated a.txt URI produced one path, not two.
        assertEquals("alpha", File(calls[0].single()).readText())
    }
}
