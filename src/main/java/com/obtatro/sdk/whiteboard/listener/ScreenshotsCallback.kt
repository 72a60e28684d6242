/*
 * Two outcomes: onSuccess carries the pixel buffer, and onFailed carries nothing.
 */
package com.obtatro.sdk.whiteboard.listener

import java.nio.ByteBuffer

/**
 * 截图结果：RGBA 像素及其宽高，或失败。
 */
interface ScreenshotsCallback {
    fun onSuccess(buffer: ByteBuffer, width: Int, height: Int)

    fun onFailed()
}
