/*
 * Runs OSS uploads and downloads for Flutter method calls. Each call is answered through its
 * MethodChannel.Result, and byte progress is streamed through an optional EventSink. OssManager
 * caches one OSSClient per file group, and each client gets credentials from an
 * StsCredentialProvider that fetches a temporary token from the STS server URL given at
 * construction. SDK callbacks can arrive off the main thread, so every answer and progress event
 * in this class is posted through mainHandler. Upload answers true or false; download answers the
 * written file path or null.
 */
package oss

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * endpoint is handed to every OSSClient built here, and stsServer is the base URL that each
 * credential provider queries with its own fileGroupId.
 */
internal class OssManager(private val endpoint: String, private val stsServer: String) {
    /**
     * Keyed by fileGroupId. Entries are added only by getClient and removed only by clearClients,
     * so a group reuses its client and credential provider across calls.
     */
    private var clients: MutableMap<String, OSSClient> = LinkedHashMap()
    /**
     * Bound to the main looper so that Result and EventSink calls from SDK worker threads are
     * delivered on the platform thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * bucket, fileGroupId and objectName are required: a missing one throws at !! and the catch
     * answers false. The put is asynchronous, so this returns before the answer, which comes from
     * the SDK callback.
     */
    fun upload(context: Context, call: MethodCall, metResult: MethodChannel.Result, sink: EventChannel.EventSink?) {
        try {
            val bucket = call.argument<String>("bucket")!!
            val fileGroupId = call.argument<String>("fileGroupId")!!
            val objectName = call.argument<String>("objectName")!!
            val filePath = call.argument<String>("filePath")
            val fileName = call.argument<String>("fileName")
            val md5 = call.argument<String>("md5")
            val fileBytes = call.argument<ByteArray>("fileBytes")

            val oss = getClient(fileGroupId, context)

            // In-memory bytes take precedence over a file path
            val put: PutObjectRequest
            if (fileBytes != null)
                put = PutObjectRequest(bucket, objectName, fileBytes)
            else
                put = PutObjectRequest(bucket, objectName, filePath)
            // The file name is URL-encoded before it is stored, so "a b.txt" is saved as "a+b.txt"
            // because URLEncoder turns spaces into plus signs.
            val metadata = ObjectMetadata()
            metadata.addUserMetadata("x-oss-meta-filename", URLEncoder.encode(fileName, "utf-8"))
            metadata.addUserMetadata("x-oss-meta-md5", md5)
            put.metadata = metadata
            if (sink != null)
                // Each tick is sent as a two-element array of bytes sent and total bytes, so [512,
                // 2048] means a quarter done.
                put.progressCallback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                    mainHandler.post { sink.success(longArrayOf(currentSize, totalSize)) }
                }
            if (oss != null) {
                oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                        Log.v(TAG, "upload success")
                        mainHandler.post { metResult.success(true) }
                    }

                    // Client and service errors both answer false, and the caller gets no error
                    // detail.
                    override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                        Log.d(TAG, "upload failed", clientException)
                        mainHandler.post { metResult.success(false) }
                    }
                })
            }
        } catch (error: Exception) {
            Log.d(TAG, "upload failed", error)
            mainHandler.post { metResult.success(false) }
        }
    }

    /**
     * This follows the same argument rules as upload, but filePath is also required because
     * DownloadCallback writes the object there before answering with the path.
     */
    fun download(context: Context, call: MethodCall, metResult: MethodChannel.Result, sink: EventChannel.EventSink?) {
        try {
            val bucket = call.argument<String>("bucket")!!
            val fileGroupId = call.argument<String>("fileGroupId")!!
            val objectName = call.argument<String>("objectName")!!
            val filePath = call.argument<String>("filePath")!!
            val oss = getClient(fileGroupId, context)

            val get = GetObjectRequest(bucket, objectName)
            if (sink != null)
                // Progress uses the same two-element format as upload, counting bytes received
                // against the total.
                get.setProgressListener(OSSProgressCallback<GetObjectRequest> { _, currentSize, totalSize ->
                    mainHandler.post { sink.success(longArrayOf(currentSize, totalSize)) }
                })
            if (oss != null)
                oss.asyncGetObject(get, DownloadCallback(filePath, this, metResult))
        } catch (error: Exception) {
            // A missing required argument, such as filePath, answers null too.
            Log.d(TAG, "download failed", error)
            mainHandler.post { metResult.success(null) }
        }
    }

    // One client per file group, each with its own STS credentials
    fun getClient(fileGroupId: String, context: Context): OSSClient? {
        // The first call for a group builds its client with that call's context, and later calls
        // reuse it, so the first context is the one that is kept.
        if (!clients.containsKey(fileGroupId)) {
            clients[fileGroupId] = OSSClient(context, endpoint, StsCredentialProvider(fileGroupId))
        }
        return clients[fileGroupId]
    }

    /**
     * After this, the next transfer for each group builds a new client and a new credential
     * provider, so a fresh token is fetched.
     */
    fun clearClients() {
        clients.clear()
    }

    // Writes the downloaded object to filePath and reports the path, or null on failure
    private class DownloadCallback(private val filePath: String, private val owner: OssManager, private val result: MethodChannel.Result) : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {

        override fun onSuccess(request: GetObjectRequest, `object`: GetObjectResult) {
            try {
                // Missing parent directories are created first, and an existing file is
                // overwritten. use closes both streams even when the copy fails, and the
                // object's stream even when the file can't be opened.
                `object`.objectContent.use { input ->
                    File(filePath).apply { parentFile?.mkdirs() }.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                // The path is answered only after both use blocks have closed their streams, so
                // the file is complete when the caller sees it.
                owner.mainHandler.post { result.success(filePath) }
            } catch (error: Throwable) {
                Log.d(TAG, "download failed", error)
                owner.mainHandler.post { result.success(null) }
            }

        }

        override fun onFailure(request: GetObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
            Log.d(TAG, "download failed", clientException)
            owner.mainHandler.post { result.success(null) }
        }
    }

    /**
     * This is an inner class so that it can read stsServer from the enclosing manager.
     */
    private inner class StsCredentialProvider(private val fileGroupId: String) : OSSFederationCredentialProvider() {

        @Throws(ClientException::class)
        override fun getFederationToken(): OSSFederationToken {
            try {
                // The group id is URL-encoded and appended as a query, so group "a/b" is sent as
                // fileGroupId=a%2Fb.
                val url = URL("$stsServer?fileGroupId=${URLEncoder.encode(fileGroupId, "utf-8")}")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 10000
                val data = IOUtils.readStreamAsString(conn.inputStream, "utf-8")
                Log.v(TAG, "getFederationToken data received")
                val json = JSONObject(data)
                // The expected response is state true with a result object holding accessKeyId,
                // accessKeySecret, securityToken and expiration; otherwise it carries errorCode
                // and message.
                if (json.getBoolean("state")) {
                    val token = json.getJSONObject("result")
                    val accessKeyId = token.getString("accessKeyId")
                    val accessKeySecret = token.getString("accessKeySecret")
                    val securityToken = token.getString("securityToken")
                    val expiration = token.getLong("expiration")
                    // expiration is divided by 1000 before it is passed, so 1700000000000 becomes
                    // 1700000000.
                    return OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration / 1000)
                } else {
                    throw ClientException("errorCode: ${json.getInt("errorCode")}| message: ${json.getString("message")}")
                }
            } catch (error: Exception) {
                Log.d(TAG, "getFederationToken failed", error)
                throw ClientException(error)
            }
        }
    }

    companion object {
        const val TAG = "OssManager"
    }
}
