package com.obtatro.flutter_agora_engine

import android.app.Activity
import android.content.Intent
import android.media.projection.IMediaProjection
import android.media.projection.IMediaProjectionCallback
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

/**
 * Plays the system's side of screen capture, which Robolectric lacks: the permission dialog's result
 * carries no projection token here, so a granted result (RESULT_OK with data) gets a projection whose
 * stop tells its callbacks, as the system's does.
 */
@Implements(MediaProjectionManager::class)
class ShadowMediaProjectionManager {
    @Implementation
    fun getMediaProjection(resultCode: Int, resultData: Intent?): MediaProjection? {
        if (resultCode != Activity.RESULT_OK || resultData == null) return null
        var callback: IMediaProjectionCallback? = null
        val token = Proxy.newProxyInstance(IMediaProjection::class.java.classLoader, arrayOf(IMediaProjection::class.java)) { _, method, args ->
            when (method.name) {
                "start" -> callback = args[0] as IMediaProjectionCallback
                "stop" -> callback?.onStop()
            }
            null
        } as IMediaProjection
        return MediaProjection(RuntimeEnvironment.getApplication(), token)
    }
}
