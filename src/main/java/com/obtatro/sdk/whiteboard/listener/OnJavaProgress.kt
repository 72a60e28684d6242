/*
 * Goes with each upload and download; refresh reports sizes, finish ends.
 */
package com.obtatro.sdk.whiteboard.listener

/**
 * 文件传输的进度回调，传输结束时调用 finish。
 */
interface OnJavaProgress {
    fun refresh(currentSize: Long, totalSize: Long)

    fun finish()
}
