/*
 * NativeListener calls it when the engine's connection state changes.
 */
package com.obtatro.sdk.whiteboard.listener

/**
 * 白板连接状态：登录成功，或断开及其原因码。
 */
interface OnNetworkStateListener {
    fun onConnected()

    fun onDisconnected(code: Int)
}
