/*
 * Uploads and downloads objects in an OSS storage service for Flutter method calls, reporting
 * progress on an event sink and a single result on the method channel. A client is cached per file
 * group id. Each client's credential provider fetches temporary STS credentials for that group
 * from stsServer when the SDK asks for them. Both transfers read their arguments, build a request,
 * start it asynchronously and return at once, and every reply and progress event is posted to the
 * activity's UI thread. Failures come back as a normal result (false for upload, null for
 * download), never as channel errors.
 */
package com.obvivia.oss_plugin

import android.app.Activity
import android.content.Context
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

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONObject

class OssManager(private val endpoint: String, private val stsServer: String) {
    private var clientMap: MutableMap<String, OSSClient> = mutableMapOf()
    fun clear() {
        clientMap.clear()
    }

    /**
     * Builds a client lazily on the first use of a file group id and reuses it afterwards. clear()
     * empties the cache, so the next call builds a fresh client and credential provider.
     */
    private fun getClient(fileGroupId: String, context: Context): OSSClient? {
        if (!clientMap.containsKey(fileGroupId)) {
            clientMap[fileGroupId] = OSSClient(context, endpoint, OSSCredentialsProvider(fileGroupId))
        }
        return clientMap[fileGroupId]
    }

    /**
     * Replies true once the object is stored and false otherwise; progress events go to sink only
     * when one is given.
     */
    fun upload(activity: Activity, call: MethodCall, metResult: MethodChannel.Result, sink: EventChannel.EventSink?) {
        try {
            val bucket = call.argument<String>("bucket")!!
            val fileGroupId = call.argument<String>("fileGroupId")!!
            val objectName = call.argument<String>("objectName")!!
            val filePath = call.argument<String?>("filePath")
            val fileName = call.argument<String?>("fileName")
            val md5 = call.argument<String?>("md5")
            val fileBytes = call.argument<ByteArray?>("fileBytes")

            val context: Context = activity.applicationContext
            val client = getClient(fileGroupId, context)

            // In-memory bytes take precedence, and filePath is used only when fileBytes is absent.
            val request = if (fileBytes != null) {
                PutObjectRequest(bucket, objectName, fileBytes)
            } else {
                PutObjectRequest(bucket, objectName, filePath)
            }
            val metadata = ObjectMetadata()
            // The file name is stored URL-encoded in user metadata, so "a b.txt" becomes
            // "a+b.txt"; the md5 string is stored as given.
            metadata.addUserMetadata("x-oss-meta-filename", URLEncoder.encode(fileName, "utf-8"))
            metadata.addUserMetadata("x-oss-meta-md5", md5)
            request.metadata = metadata
            // Progress is sent as a two-element LongArray [currentSize, totalSize]. With no sink,
            // no callback is set.
            if (sink != null) request.progressCallback = object : OSSProgressCallback<PutObjectRequest?> {
                override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            sink.success(longArrayOf(currentSize, totalSize))
                        }
                    })
                }
            }
            // Returns immediately, and the callbacks below reply true or false later.
            client?.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    Log.v(TAG, "upload success")
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            metResult.success(true)
                        }
                    })
                }

                override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                    Log.d(TAG, "upload failed", clientException)
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            metResult.success(false)
                        }
                    })
                }
            })
        } catch (e: Exception) {
            // A missing required argument, or any exception while building the request, replies
            // false instead of a channel error.
            Log.d(TAG, "upload failed", e)
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    metResult.success(false)
                }
            })
        }
    }

    fun download(activity: Activity, call: MethodCall, metResult: MethodChannel.Result, sink: EventChannel.EventSink?) {
        try {
            val bucket = call.argument<String>("bucket")!!
            val fileGroupId = call.argument<String>("fileGroupId")!!
            val objectName = call.argument<String>("objectName")!!
            // Unlike upload, the destination path is required.
            val filePath = call.argument<String>("filePath")!!

            val context: Context = activity.applicationContext
            val client = getClient(fileGroupId, context)

            val request = GetObjectRequest(bucket, objectName)
            if (sink != null) request.setProgressListener(object : OSSProgressCallback<GetObjectRequest?> {
                override fun onProgress(request: GetObjectRequest?, currentSize: Long, totalSize: Long) {
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            sink.success(longArrayOf(currentSize, totalSize))
                        }
                    })
                }
            })
            // The file is written on the SDK's callback thread, and only the reply is posted to
            // the UI thread.
            client?.asyncGetObject(request, object : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
                override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
                    // The whole body is copied to the file before replying. use closes both
                    // streams even if the copy throws, and the object's stream even if the file
                    // can't be opened.
                    try {
                        result.objectContent.use { input ->
                            FileOutputStream(File(filePath)).use { stream ->
                                input.copyTo(stream)
                            }
                        }
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                metResult.success(filePath)
                            }
                        })
                    } catch (e: Throwable) {
                        // Because this catches Throwable, any copy or file error, not only
                        // exceptions, still produces a null reply.
                        Log.d(TAG, "download failed", e)
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                metResult.success(null)
                            }
                        })
                    }
                }

                // A service or client failure replies null, the same as a failed file write.
                override fun onFailure(request: GetObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                    Log.d(TAG, "download failed", clientException)
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            metResult.success(null)
                        }
                    })
                }
            })
        } catch (e: Exception) {
            // A missing required argument replies null too.
            Log.d(TAG, "download failed", e)
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    metResult.success(null)
                }
            })
        }
    }

    // 按文件组向 STS 服务换取临时访问凭证
    inner class OSSCredentialsProvider(private val fileGroupId: String) : OSSFederationCredentialProvider() {
        /**
         * Declared inner so it can read the outer stsServer. The SDK calls this when it needs
         * credentials and expects a ClientException on failure.
         */
        @Throws(ClientException::class)
        override fun getFederationToken(): OSSFederationToken {
            try {
                // fileGroupId is appended as-is, so stsServer S and group g1 give
                // S?fileGroupId=g1.
                val stsResource = "$stsServer?fileGroupId=$fileGroupId"
                val stsurl = URL(stsResource)
                val conn = stsurl.openConnection() as HttpURLConnection
                // Connecting gives up after 10000 ms (10 s) with an exception, which the catch
                // below wraps.
                conn.connectTimeout = 10000
                val inputStream = conn.inputStream
                val jsonText = IOUtils.readStreamAsString(inputStream, "utf-8")
                Log.v(TAG, "getFederationToken data received")
                val jsonObject = JSONObject(jsonText)
                // The reply must be a JSON object whose boolean state selects either a result
                // object carrying the credentials or an errorCode/message pair. A missing key
                // throws JSONException.
                if (jsonObject.getBoolean("state")) {
                    val data = jsonObject.getJSONObject("result")

                    val ak = data.getString("accessKeyId")
                    val sk = data.getString("accessKeySecret")
                    val token = data.getString("securityToken")
                    val expiration = data.getLong("expiration")
                    // expiration is divided by 1000 with integer division before the token is
                    // built, so 1700000000999 becomes 1700000000.
                    return OSSFederationToken(ak, sk, token, expiration / 1000)
                } else {
                    val errorCode = jsonObject.getInt("errorCode")
                    val message = jsonObject.getString("message")
                    throw ClientException("errorCode: $errorCode| message: $message")
                }
            } catch (e: Exception) {
                // Every failure, including the ClientException thrown just above, is logged and
                // rethrown wrapped in a new ClientException, so the server's message ends up as
                // the cause.
                Log.d(TAG, "getFederationToken failed", e)
                throw ClientException(e)
            }
        }
    }

    companion object {
        /**
         * Log tag shared by the manager and its credential provider.
         */
        const val TAG = "OssManager"
    }
}
