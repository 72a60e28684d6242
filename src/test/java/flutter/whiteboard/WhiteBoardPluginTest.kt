/*
 * Runs white_board_flutter through Driver. It covers board textures created, resized, touched and
 * closed by texture id, and the websocket session's events. Commands are pushed with Dart's answer
 * set in advance by "answer" steps. Uploads and downloads go through OSS, with OssServer on a free
 * port as the storage. The board's state is read back as JSON from getData with command "board",
 * and transfer outcomes from the WhiteBoardEngine log tag.
 */
package flutter.whiteboard

import com.obtatro.efaceboard.deskless.Driver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import ossserver.OssServer
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class WhiteBoardPluginTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val driver = Driver()

    private fun call(method: String, args: Any? = null) = driver.call("white_board_flutter", method, args)

    /**
     * Takes the reply list's first element: the result on success, the error code on failure.
     */
    private fun value(method: String, args: Any? = null) = (call(method, args) as List<*>)[0]

    /** What reached Dart on the whiteboard's channel. */
    private fun toBoard() = driver.toDart.filter { it.startsWith("white_board_flutter ") }

    private fun board() = JSONObject(value("getData", mapOf("command" to "board", "params" to "")) as String)

    private fun create(width: Int, height: Int) = value("create", mapOf("width" to width, "height" to height)) as Long

    /**
     * Builds a complete touch map in which only the texture id, action, x and y vary.
     */
    private fun touch(id: Long, action: Int, x: Int, y: Int) = call("touch", mapOf("textureId" to id,
        "action" to action, "tool" to 0, "pointerId" to 0, "x" to x, "y" to y, "pressure" to 1, "size" to 0, "eventTime" to 1))

    @Test
    fun boardTextureLifecycle() {
        val id = create(4, 3)
        val textures = driver.activity.flutterEngine.renderer
        assertNotNull(textures.get(id))
        call("update", mapOf("textureId" to id, "width" to 6, "height" to 5))
        // screenshots reports the size from the last update, 6x5 instead of the 4x3 the board was
        // created with.
        assertEquals(listOf(6, 5), (value("screenshots") as Map<*, *>).let { listOf(it["width"], it["height"]) })
        assertEquals(listOf(null), call("close", mapOf("textureId" to id)))
        assertNull(textures.get(id))
        // with its last board gone the engine is no longer ready
        assertEquals("screenshots failed", (call("screenshots") as List<*>)[0])
    }

    @Test
    fun sessionEvents() {
        call("setWebSocketUrl", mapOf("url" to "ws://localhost:8080/board"))
        call("login")
        call("joinRoom", mapOf("data" to "r1"))
        call("sendWebSocket", mapOf("command" to "chat", "data" to "hi"))
        call("sendPing")
        assertEquals("r1", value("getData", mapOf("command" to "room", "params" to "")))
        call("leaveRoom")
        // Leaving clears the room to an empty string.
        assertEquals("", value("getData", mapOf("command" to "room", "params" to "")))
        call("logout")
        assertEquals(listOf(
            "white_board_flutter onLoginSuccess null",
            """white_board_flutter onReceiveWebSocket {type=1, subType=0, data={"command":"chat","data":"hi","room":"r1"}}""",
            "white_board_flutter onDisconnect 0"), toBoard().filter { !it.contains("type=0") })
        assertTrue(toBoard().any { it.contains("onReceiveWebSocket {type=0") && it.endsWith("data=pong}") })
    }

    @Test
    fun commandRoundTripWithDartsAnswer() {
        // Queued before the push so the engine's onWhiteBoardEvent call gets this reply, which the
        // board records as result true and answer "seen".
        driver.step("""answer white_board_flutter onWhiteBoardEvent {"result":true,"data":"seen"}""")
        call("pushCommand", mapOf("command" to "line", "params" to "{\"to\":[3,2]}"))
        assertEquals("white_board_flutter onWhiteBoardEvent {command=line, params={\"to\":[3,2]}}", toBoard().last())
        val elements = board().getJSONArray("elements")
        val line = elements.getJSONObject(elements.length() - 1)
        assertEquals(listOf("line", true, "seen"), listOf(line["command"], line["result"], line["answer"]))
    }

    @Test
    fun generateBufferRoundTrip() {
        // The text after "bytes:" is eight characters long, matching the "8 bytes" the board
        // records for the 2x1 image.
        driver.step("""answer white_board_flutter onGenerateBuffer {"width":2,"height":1,"buffer":"bytes:abcdefgh"}""")
        call("pushCommand", mapOf("command" to "image", "params" to "{\"url\":\"board/cat.png\"}"))
        // For an image the engine asks Dart for a buffer, with the url in the command field and
        // png as params.
        assertEquals("white_board_flutter onGenerateBuffer {command=board/cat.png, params=png}", toBoard().last())
        val elements = board().getJSONArray("elements")
        assertEquals("2x1, 8 bytes", elements.getJSONObject(elements.length() - 1)["image"])
    }

    @Test
    fun boardUploadGoesThroughOssTransfer() {
        val data = folder.newFolder("oss-data")
        // Port 0 binds a free port, read back from server.address.
        val server = OssServer.start(0, data)
        try {
            val endpoint = "http://127.0.0.1:${server.address.port}"
            call("initOSS", mapOf("endpoint" to endpoint, "stsServer" to "$endpoint/sts", "bucket" to "boards"))
            val page = folder.newFile("page.json").apply { writeText("{\"strokes\":1}") }
            call("pushCommand", mapOf("command" to "upload", "params" to JSONObject(mapOf("objectName" to "p1.json",
                "filePath" to page.path, "fileName" to "page 1.json", "md5" to "m1", "fileGroupId" to "g1")).toString()))
            // the engine logs the outcome OssTransfer reports back
            driver.waitFor(20000) { ShadowLog.getLogsForTag("WhiteBoardEngine").any { it.msg.startsWith("upload p1.json ") } }
            assertEquals(page.readText(), File(data, "objects/boards/p1.json").readText())
            // The upload stores the file under objects/<bucket>/<name> and its file name as
            // form-encoded metadata, so the space becomes "+".
            assertTrue(File(data, "meta/boards/p1.json.properties").readText().contains("x-oss-meta-filename=page+1.json"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aDownloadTheClientCannotMakeReachesTheEngineAsFailed() {
        // nothing listens on the port, so the client fails with no service exception
        val endpoint = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}"
        call("initOSS", mapOf("endpoint" to endpoint, "stsServer" to "$endpoint/sts", "bucket" to "boards"))
        call("pushCommand", mapOf("command" to "download", "params" to JSONObject(mapOf("objectName" to "p2.json",
            "filePath" to File(folder.root, "p2.json").path, "fileGroupId" to "unreachable")).toString()))
        val failed = { ShadowLog.getLogsForTag("WhiteBoardEngine").any { it.msg == "download p2.json failed" } }
        driver.waitFor(20000, failed)
        // waitFor returns even on timeout, so the failed log line is asserted separately.
        assertTrue(failed())
    }

    @Test
    fun errorPaths() {
        // an unknown texture id is ignored; a negative touch action is dropped before its values are read
        val id = create(2, 2)
        // The stroke count before any touch, compared after the touches below.
        val strokes = board().getInt("strokes")
        for (method in listOf("update", "touch", "close")) {
            // id + 7 names no board, so each call answers null and changes nothing.
            assertEquals(listOf(null), call(method, mapOf("textureId" to id + 7, "width" to 1, "height" to 1)))
        }
        // Action -1 with no x or y is dropped without an error.
        assertEquals(listOf(null), call("touch", mapOf("textureId" to id, "action" to -1, "tool" to 0)))
        assertEquals(listOf(null), touch(id, 1, 0, 0))
        // Only the one valid touch added a stroke.
        assertEquals(strokes + 1, board().getInt("strokes"))
        call("close", mapOf("textureId" to id))
        // an unknown method
        assertNull(call("redo"))
    }
}
