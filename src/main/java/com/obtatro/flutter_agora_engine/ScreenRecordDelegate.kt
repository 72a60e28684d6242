/*
 * Starts and stops screen sharing for the RTC engine held by FlutterAgoraEnginePlugin.
 * startScreenCapture asks the user for capture consent through a system activity and keeps the
 * Dart result until the answer comes back. onActivityResult then builds a MediaProjection, wraps
 * it in a ScreenRecord, installs that as the engine's video source and answers true. The
 * ScreenRecord is released when Dart calls stopScreenCapture, which also restores
 * AgoraDefaultSource, or when the projection reports its own stop through onStop.
 */
package com.obtatro.flutter_agora_engine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.util.Log

import io.agora.rtc.mediaio.AgoraDefaultSource
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class ScreenRecordDelegate (private val activity: Activity)
    : MediaProjection.Callback(), PluginRegistry.ActivityResultListener {
    companion object {
        private var TAG = ScreenRecordDelegate::class.java.simpleName
        /**
         * Tags the consent request so onActivityResult can tell it apart from other activity
         * results sent to this listener.
         */
        private var RECORD_REQUEST_CODE = 34561
    }

    private var width: Int = 0
    private var height: Int = 0
    /**
     * Dart result of the single consent request in flight; callBackResult answers it once and then
     * clears it, and a new start is refused while it is set.
     */
    private var pendingResult: MethodChannel.Result? = null
    private var screenRecord: ScreenRecord? = null
    private val projectionManager: MediaProjectionManager by lazy {
        activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
    }

    fun startScreenCapture(width: Int, height: Int, result: MethodChannel.Result) {
        if (FlutterAgoraEnginePlugin.rtcEngine == null) {
            Log.d(TAG, "startScreenCapture failed: rtcEngine not initialize")
            result.success(false)
            return
        }
        if (null != screenRecord) {
            Log.d(TAG, "startScreenCapture failed: capture already started")
            result.success(false)
            return
        }
        if (null != pendingResult) {
            Log.d(TAG, "startScreenCapture failed: activity already started")
            result.success(false)
            return
        }
        // The size is stored because it is only used later, in onCreateScreenRecord, once the
        // consent result arrives.
        this.width = width
        this.height = height
        this.pendingResult = result
        val captureIntent: Intent = projectionManager.createScreenCaptureIntent()
        activity.startActivityForResult(captureIntent, RECORD_REQUEST_CODE)
    }

    fun stopScreenCapture() {
        onStop()
        FlutterAgoraEnginePlugin.rtcEngine?.setVideoSource(AgoraDefaultSource())
    }

    private fun onCreateScreenRecord(data: Intent) {
        val rtcEngine = FlutterAgoraEnginePlugin.rtcEngine
        if (rtcEngine == null) {
            Log.d(TAG, "startScreenCapture failed: rtcEngine not initialize")
            callBackResult(false)
            return
        }
        // create media projection
        val mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, data)
        // Registering this delegate lets a projection stopped by the system reach onStop, which
        // releases the ScreenRecord.
        mediaProjection.registerCallback(this, null)

        // create screen video source
        screenRecord = ScreenRecord(width, height, mediaProjection)

        // 设置自定义视频源
        rtcEngine.setVideoSource(screenRecord)

        callBackResult(true)
    }

    private fun callBackResult(result: Boolean) {
        pendingResult?.success(result)
        pendingResult = null
    }

    override fun onStop() {
        Log.d(TAG, "onStop")
        screenRecord?.release()
        screenRecord = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if(requestCode == RECORD_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK && data != null) {
                onCreateScreenRecord(data)
            }else {
                callBackResult(false)
            }
            // Returning true marks this request code as handled here; other codes return false so
            // other listeners can handle them.
            return true
        }

        return false
    }
}
