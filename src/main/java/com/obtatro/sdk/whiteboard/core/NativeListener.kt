/*
 * Receives the native white-board engine's callbacks and passes each one to a Kotlin listener.
 * Building an instance registers it with the native interface, and from then on the engine calls
 * its on-methods. Each on-method forwards to the one listener field that its setter last stored.
 * Setters therefore replace rather than add, and an event that comes before its setter is lost.
 * The engine's callback objects pass through unchanged, and the listener answers the engine
 * through them. Upload and download skip the listener fields and go straight to OssTransfer.
 */
package com.obtatro.sdk.whiteboard.core

import app.oss.OssTransfer
import app.oss.ScreenshotManager
import com.obtatro.sdk.whiteboard.listener.OnGenerateBufferCallback
import com.obtatro.sdk.whiteboard.listener.OnGenerateTextCallback
import com.obtatro.sdk.whiteboard.listener.OnJavaCallback
import com.obtatro.sdk.whiteboard.listener.OnJavaProgress
import com.obtatro.sdk.whiteboard.listener.OnNetworkStateListener

/**
 * The engine's way back to Java: it holds the listeners WhiteBoardAPI sets and hands every engine
 * callback to its listener; file transfers the engine asks for go to OssTransfer.
 */
class NativeListener {
    private var whiteBoardListener: ((String?, String?, OnJavaCallback) -> Unit)? = null
    private var networkStateListener: OnNetworkStateListener? = null
    private var webSocketListener: ((Int, Int, String) -> Unit)? = null
    private var generateBufferListener: ((String, String, OnGenerateBufferCallback) -> Unit)? = null
    private var generateTextListener: ((String, OnGenerateTextCallback) -> Unit)? = null

    /**
     * Registration happens during construction, so any callback the engine makes before the
     * setters run finds a null listener and is dropped.
     */
    init {
        ScreenshotManager.nativeInterface.nativeSetListener(this)
    }

    fun setWhiteBoardListener(listener: (String?, String?, OnJavaCallback) -> Unit) {
        whiteBoardListener = listener
    }

    fun setNetworkStateListener(listener: OnNetworkStateListener) {
        networkStateListener = listener
    }

    fun setWebSocketListener(listener: (Int, Int, String) -> Unit) {
        webSocketListener = listener
    }

    fun setGenerateBufferListener(listener: (String, String, OnGenerateBufferCallback) -> Unit) {
        generateBufferListener = listener
    }

    fun setGenerateTextListener(listener: (String, OnGenerateTextCallback) -> Unit) {
        generateTextListener = listener
    }

    // Called by the engine. An event without a listener is dropped.

    fun onWhiteBoardEvent(command: String?, data: String?, callback: OnJavaCallback) {
        whiteBoardListener?.invoke(command, data, callback)
    }

    fun onConnected() {
        networkStateListener?.onConnected()
    }

    fun onDisconnected(code: Int) {
        networkStateListener?.onDisconnected(code)
    }

    fun onReceiveWebSocket(type: Int, subType: Int, data: String) {
        webSocketListener?.invoke(type, subType, data)
    }

    fun onGenerateBuffer(url: String, extension: String, callback: OnGenerateBufferCallback) {
        generateBufferListener?.invoke(url, extension, callback)
    }

    fun onGenerateText(source: String, callback: OnGenerateTextCallback) {
        generateTextListener?.invoke(source, callback)
    }

    /**
     * Transfer requests need no listener to be set; params and both callbacks are passed on
     * unchanged.
     */
    fun upload(params: String, callback: OnJavaCallback, progress: OnJavaProgress) {
        OssTransfer.upload(params, callback, progress)
    }

    fun download(params: String, callback: OnJavaCallback, progress: OnJavaProgress) {
        OssTransfer.download(params, callback, progress)
    }
}
