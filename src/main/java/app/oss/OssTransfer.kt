/*
 * Runs single-file uploads and downloads against an OSS bucket for callers that pass a JSON
 * parameter string and get back a success flag plus progress events. Each request looks up or
 * creates an OSSClient keyed by fileGroupId. That client's credential provider fetches temporary
 * credentials from tokenUrl for its group, so requests in one group share one client and its
 * credentials. The SDK runs transfers asynchronously and reports to DownloadCallback or
 * UploadCallback, which call the caller's callback and then finish its progress. endpoint,
 * tokenUrl and bucketName must be set before any transfer.
 */
package app.oss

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
import com.obtatro.sdk.whiteboard.listener.OnJavaCallback
import com.obtatro.sdk.whiteboard.listener.OnJavaProgress
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object OssTransfer {

    /**
     * Cached clients keyed by fileGroupId; this file only adds entries, so a group keeps its first
     * client for as long as the map holds it.
     */
    @JvmField
    val clients = mutableMapOf<String, OSSClient>()//用户自己额外多永远共存多个客户端不同的一个token

    /**
     * Read only when a group's client is first created, so changing it later does not affect
     * clients already cached.
     */
    @JvmField
    var endpoint: String? = null // 请使用您的OSS Endpoint。
    @JvmField
    var tokenUrl: String? = null
    /**
     * Read on each request, so it can change between transfers without rebuilding clients.
     */
    @JvmField
    var bucketName: String? = null

    /**
     * 每一个fileGroupId添加独立的一个上传共享队列 也将使用同一套token刷新机制 这样避免多个请求重复获取token
     */
    private fun getClient(fileGroupId: String): OSSClient? {
        // Builds a client lazily, once per group, each with its own credential provider, so token
        // fetches for that group go through one provider.
        if (!clients.containsKey(fileGroupId)) {
            clients[fileGroupId] =
                OSSClient(ScreenshotManager.appContext, endpoint, FederationCredentialProvider(fileGroupId))
        }

        return clients[fileGroupId]
    }

    /**
     * 直接单文件下载
     */
    fun download(params: String, callback: OnJavaCallback, progress: OnJavaProgress) {
        // A missing objectName, filePath or fileGroupId throws JSONException and ends in callback
        // false with an empty message before any transfer starts.
        try {
            val jsonObject = JSONObject(params)
            val objectName = jsonObject.getString("objectName")
            val filePath = jsonObject.getString("filePath")
            val fileGroupId = jsonObject.getString("fileGroupId")

            val client = getClient(fileGroupId)
            val get = GetObjectRequest(bucketName, objectName)
            // Forwards byte counts as they arrive, e.g. refresh(512, 2048) a quarter of the way
            // through a 2048-byte object.
            get.setProgressListener(OSSProgressCallback<GetObjectRequest> { _, currentSize, totalSize ->
                progress.refresh(currentSize, totalSize)
            })

            // Returns at once; the outcome arrives later in DownloadCallback, which writes the
            // object to filePath.
            client?.asyncGetObject(get, DownloadCallback(callback, progress, filePath))
        } catch (e: JSONException) {
            callback.call(false, "")
        }
    }

    /**
     * 直接单文件上传
     */
    fun upload(params: String, callback: OnJavaCallback, progress: OnJavaProgress) {
        try {
            // All five keys are required; any missing one lands in the JSONException branch below.
            val jsonObject = JSONObject(params)
            val objectName = jsonObject.getString("objectName")
            val filePath = jsonObject.getString("filePath")
            val fileName = jsonObject.getString("fileName")
            val md5 = jsonObject.getString("md5")
            val fileGroupId = jsonObject.getString("fileGroupId")

            val client = getClient(fileGroupId)
            val put = PutObjectRequest(bucketName, objectName, filePath)

            put.progressCallback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                progress.refresh(currentSize, totalSize)
            }

            val metadata = ObjectMetadata()
            // URL-encoding turns the name into ASCII header text, e.g. "a b.txt" becomes
            // "a+b.txt"; readers of this metadata must decode it the same way.
            metadata.addUserMetadata("x-oss-meta-filename", URLEncoder.encode(fileName, "utf-8"))
            // The md5 string is stored as given and is not checked against the file here.
            metadata.addUserMetadata("x-oss-meta-md5", md5)
            put.metadata = metadata

            client?.asyncPutObject(put, UploadCallback(callback, progress))
        } catch (e: JSONException) {
            callback.call(false, "")
        } catch (e: UnsupportedEncodingException) {
            callback.call(false, "")
        }
    }

    /**
     * token的刷新机制
     */
    class FederationCredentialProvider(@JvmField val fileGroupId: String) : OSSFederationCredentialProvider() {

        /**
         * Performs a blocking HTTP request on whatever thread the SDK calls it from.
         */
        override fun getFederationToken(): OSSFederationToken {
            val url = "${tokenUrl}?fileGroupId=${fileGroupId}"
            val stsServerUrl = URL(url)
            val conn = stsServerUrl.openConnection() as HttpURLConnection
            // Connection attempts give up after 10 seconds.
            conn.connectTimeout = 10000

            val input = conn.getInputStream()
            // The whole response body is read as UTF-8 text and parsed as one JSON object.
            val responseData: String? = IOUtils.readStreamAsString(input, "utf-8")

            val jsonObj = JSONObject(responseData)

            // state selects the branch: true means credentials sit under result, false means
            // errorCode and message are present.
            val state = jsonObj.getBoolean("state")
            return if (state) {
                val result = jsonObj.getJSONObject("result")
                val ak = result.getString("accessKeyId")
                val sk = result.getString("accessKeySecret")
                val token = result.getString("securityToken")
                val expiration = result.getLong("expiration")
                // Dividing by 1000 turns the millisecond expiration into seconds and drops the
                // remainder, e.g. 1999 becomes 1.
                OSSFederationToken(ak, sk, token, expiration / 1000)
            } else {
                val errorCode = jsonObj.getInt("errorCode")
                val message = jsonObj.getString("message")
                // Throwing ClientException reports the failure to the SDK instead of returning a
                // token; a response lacking errorCode or message throws JSONException instead.
                throw ClientException("errorCode: $errorCode| message: $message")
            }
        }
    }


    /**
     * 回调类
     */
    class DownloadCallback(private val callback: OnJavaCallback, private val progress: OnJavaProgress, private val filePath: String) :
        OSSCompletedCallback<GetObjectRequest, GetObjectResult> {

        /**
         * The SDK exceptions are dropped, so the caller only sees false with an empty message
         * before its progress is finished.
         */
        override fun onFailure(request: GetObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
            callback.call(false, "")
            progress.finish()
        }

        override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
            val input = result.objectContent
            // flag records only whether the block completed without an exception.
            val flag = runCatching {
                // Writing to a sibling .tmp file first means filePath only appears after the full
                // copy, e.g. /data/a.pdf is filled via /data/a.pdf.tmp.
                val tempPath = File("$filePath.tmp")

                // Missing parent directories are created; if that fails, opening the stream below
                // throws and flag becomes false.
                tempPath.parentFile?.apply {
                    mkdirs()
                }

                // use closes the temp file even when the copy throws.
                FileOutputStream(tempPath).use { output ->
                    input.copyTo(output)
                }

                tempPath.renameTo(File(filePath))
            }.isSuccess

            // On success the network stream is closed before notifying; on failure the finally
            // block still closes it if the callback or finish throws.
            if (flag) {
                input.close()
                callback.call(true, "")
                progress.finish()
            } else {
                try {
                    callback.call(false, "")
                    progress.finish()
                } finally {
                    input?.close()
                }
            }
        }
    }

    class UploadCallback(private val callback: OnJavaCallback, private val progress: OnJavaProgress) :
        OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

        /**
         * As with downloads, the exceptions are not passed on to the caller.
         */
        override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
            callback.call(false, "")
            progress.finish()
        }

        override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
            // Completion of the put counts as success; the result's content is not inspected.
            callback.call(true, "")
            progress.finish()
        }
    }

}
