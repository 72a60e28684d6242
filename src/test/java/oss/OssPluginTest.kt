/*
 * Each test starts OssServer on a free port in a temporary folder, drives oss_plugin with a fresh
 * Driver pointed at it, and stops the server afterwards. Calls wait up to 20000 ms. The tests
 * cover uploads and downloads of bytes and of files, with progress sent through oss_stream_plugin
 * under sink key 7. They also cover replies before init and for bad arguments, and the v1
 * registration path reporting progress to the same sink.
 */
package oss

import com.obtatro.efaceboard.deskless.Driver
import com.sun.net.httpserver.HttpServer
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ossserver.OssServer
import java.io.File

/** oss_plugin through MainActivity, the real OSS client and the local OSS + STS stand-in. */
@RunWith(RobolectricTestRunner::class)
class OssPluginTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Set anew in setUp for each test.
     */
    private lateinit var server: HttpServer
    private lateinit var driver: Driver
    private lateinit var endpoint: String

    @Before
    fun setUp() {
        server = OssServer.start(0, folder.newFolder("oss-data"))
        endpoint = "http://127.0.0.1:${server.address.port}"
        driver = Driver()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun call(method: String, args: Map<String, Any?>) = driver.call("oss_plugin", method, args, 20000)

    private fun init() = call("ossInit", mapOf("endpoint" to endpoint, "stsServer" to "$endpoint/sts"))

    /**
     * The extra pairs are added to the base map and override any shared key, supplying fileBytes
     * or filePath and fileName.
     */
    private fun upload(group: String, name: String, vararg extra: Pair<String, Any?>) = call("fileUpload",
        mapOf("bucket" to "board", "fileGroupId" to group, "objectName" to name, "md5" to "m", "sinkKey" to 7) + extra)

    private fun download(name: String, path: String) = call("fileDownload",
        mapOf("bucket" to "board", "fileGroupId" to "g1", "objectName" to name, "filePath" to path, "sinkKey" to 7))

    @Test
    fun uploadsAndDownloadsBytesAndFilesWithProgress() {
        init()
        // Listens on the stream channel under key 7, the sinkKey every transfer passes, so
        // progress reaches Dart.
        driver.call("oss_stream_plugin", "listen", 7)
        // Each byte is its index times 7, truncated: index 37 gives 259, stored as 3.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        assertEquals(listOf(true), upload("g1", "a/bytes.bin", "fileBytes" to bytes, "fileName" to "a b.bin"))
        val first = File(folder.root, "down/bytes.bin").path
        // A download replies with the path it wrote.
        assertEquals(listOf(first), download("a/bytes.bin", first))
        assertArrayEquals(bytes, File(first).readBytes())
        // The fileName is stored as form-encoded metadata, so "a b.bin" becomes "a+b.bin".
        assertTrue(File(folder.root, "oss-data/meta/board/a/bytes.bin.properties").readText().contains("x-oss-meta-filename=a+b.bin"))

        // "file body " is ten characters, and 100 of them make the 1000 bytes in the progress
        // event below.
        val source = folder.newFile("source.txt").apply { writeText("file body ".repeat(100)) }
        assertEquals(listOf(true), upload("g2", "file.txt", "filePath" to source.path, "fileName" to "source.txt"))
        val second = File(folder.root, "file.txt").path
        assertEquals(listOf(second), download("file.txt", second))
        assertArrayEquals(source.readBytes(), File(second).readBytes())
        // Progress events carry current and total; both transfers end with the two equal.
        assertTrue(driver.toDart.contains("oss_stream_plugin event [[3000, 3000]]"))
        assertTrue(driver.toDart.contains("oss_stream_plugin event [[1000, 1000]]"))
    }

    @Test
    fun errorPaths() {
        val path = File(folder.root, "none").path
        // Before ossInit, upload and download both answer null.
        assertEquals(listOf(null), upload("g1", "early", "fileBytes" to byteArrayOf(1), "fileName" to "early"))
        assertEquals(listOf(null), download("early", path))
        init()
        // An upload without fileName answers false.
        assertEquals(listOf(false), upload("g1", "nameless", "fileBytes" to byteArrayOf(1)))
        assertEquals(listOf(null), download("never-stored", path))
        // An empty fileGroupId is refused with false.
        assertEquals(listOf(false), upload("", "refused", "fileBytes" to byteArrayOf(1), "fileName" to "refused"))
        // "nameless" was never stored because its upload failed, so the download answers null.
        assertEquals(listOf(null), download("nameless", path))
    }

    @Test
    fun theV1PluginReportsProgressToTheSinkListeningUnderTheKey() {
        // Registers the v1 plugin on the same engine through a ShimPluginRegistry registrar named
        // "v1".
        com.obvivia.oss_plugin.OssPlugin.registerWith(ShimPluginRegistry(driver.activity.flutterEngine).registrarFor("v1"))
        init()
        driver.call("oss_stream_plugin", "listen", 7)
        assertEquals(listOf(true), upload("g1", "v1.bin", "fileBytes" to ByteArray(10), "fileName" to "v1.bin"))
        // Ten uploaded bytes give a final progress of 10 of 10.
        assertTrue(driver.toDart.contains("oss_stream_plugin event [[10, 10]]"))
    }
}
