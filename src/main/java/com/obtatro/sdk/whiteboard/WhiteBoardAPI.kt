/*
 * Singleton facade over the native whiteboard library: the first access loads the library and
 * creates one NativeListener, which holds every callback registered through the setters. Room,
 * login and command calls go to ScreenshotManager.nativeInterface, with string payloads encoded as
 * UTF-8 bytes and replies decoded the same way. Object storage settings live on OssTransfer, whose
 * client list is emptied whenever those settings change or the room is left.
 */
package com.obtatro.sdk.whiteboard

import app.oss.OssTransfer
import app.oss.ScreenshotManager

import android.content.Context
import android.opengl.EGLContext

import com.obtatro.sdk.whiteboard.core.NativeListener
import com.obtatro.sdk.whiteboard.listener.OnGenerateBufferCallback
import com.obtatro.sdk.whiteboard.listener.OnGenerateTextCallback
import com.obtatro.sdk.whiteboard.listener.OnJavaCallback
import com.obtatro.sdk.whiteboard.listener.OnNetworkStateListener
import com.obtatro.sdk.whiteboard.listener.ScreenshotsCallback

import java.io.IOException
import java.nio.charset.StandardCharsets

object WhiteBoardAPI {
    private val nativeListener : NativeListener

    /**
     * Runs once, on the first access to any member. If the library cannot be loaded,
     * System.loadLibrary throws UnsatisfiedLinkError and the object fails to initialize.
     */
    init {
        System.loadLibrary("whiteboard-sdk")
        nativeListener = NativeListener()
    }

    @Throws(IOException::class)
    fun init(context: Context, debug: Boolean = false) {
        // Only the application context is passed on, so an Activity passed here is not handed
        // further.
        ScreenshotManager.init(context.applicationContext, debug)
    }

    fun leaveRoom() {
        ScreenshotManager.nativeInterface.nativeLeaveRoom()
        // Emptying the client list after leaving means the next room starts with no client
        // entries.
        OssTransfer.clients.clear()
    }

    fun getData(command: String, params: String): String {
        // Params go out as UTF-8 bytes, so "é" becomes the two bytes C3 A9. The native reply is
        // decoded as UTF-8, and malformed sequences become U+FFFD replacement characters.
        return String(ScreenshotManager.nativeInterface.nativeGetData(command, params.toByteArray(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)
    }

    fun getGlContext(): EGLContext? {
        return ScreenshotManager.eglContext
    }

    fun initOss(endpoint: String, stsServer: String, bucket: String) {
        OssTransfer.endpoint = endpoint
        OssTransfer.tokenUrl = stsServer
        OssTransfer.bucketName = bucket
        // Clearing the client list drops entries created under the old endpoint, token URL or
        // bucket.
        OssTransfer.clients.clear()
    }

    fun joinRoom(data: String) {
        ScreenshotManager.nativeInterface.nativeJoinRoom(data.toByteArray(StandardCharsets.UTF_8))
    }

    fun login() {
        ScreenshotManager.nativeInterface.nativeLogin()
    }

    fun logout() {
        ScreenshotManager.nativeInterface.nativeLogout()
    }

    fun screenshots(listener: ScreenshotsCallback) {
        ScreenshotManager.screenshot(listener)
    }

    fun sendCommand(command: String, params: String) {
        ScreenshotManager.nativeInterface.nativeSendCommand(command, params.toByteArray(StandardCharsets.UTF_8))
    }

    fun sendPing() {
        ScreenshotManager.nativeInterface.nativeSendPing()
    }

    fun sendWebSocket(command: String, data: String) {
        ScreenshotManager.nativeInterface.nativeSendWebSocket(command, data.toByteArray(StandardCharsets.UTF_8))
    }

    fun setOnGenerateBufferListener(listener: (url : String, extension: String, callback: OnGenerateBufferCallback) -> Unit) {
        nativeListener.setGenerateBufferListener(listener)
    }

    fun setOnGenerateTextListener(listener: (source: String, callback: OnGenerateTextCallback) -> Unit) {
        nativeListener.setGenerateTextListener(listener)
    }

    fun setOnNetworkStateListener(listener : OnNetworkStateListener) {
        nativeListener.setNetworkStateListener(listener)
    }

    fun setOnWebSocketListener(listener: (code: Int, msg: Int, data: String) -> Unit) {
        nativeListener.setWebSocketListener(listener)
    }

    fun setOnWhiteBoardListener(listener: (command: String?, data: String?, callback: OnJavaCallback) -> Unit) {
        nativeListener.setWhiteBoardListener(listener)
    }

    fun setWebSocketUrl(url: String) {
        // Unlike the other forwarding calls, this passes the URL as a String rather than as UTF-8
        // bytes.
        ScreenshotManager.nativeInterface.nativeSetWebSocketUrl(url)
    }

    fun useSkia(enable : Boolean) {
        ScreenshotManager.useSkia(enable)
    }
}
