/*
 * Arrives with each buffer request, and the listener answers through finish.
 */
package com.obtatro.sdk.whiteboard.listener

/**
 * 图片生成完成时的回调，把图片的宽高和数据交回引擎；没有数据时为 null。
 */
interface OnGenerateBufferCallback {
    fun finish(width: Int, height: Int, buffer: ByteArray?)
}
