/*
 * Hands a generated text image, with its width and height, to the native object identified by
 * nativeHandle.
 */
package com.obtatro.sdk.whiteboard.listener

/**
 * 文字生成完成时的回调，结果只会向本地层提交一次。
 */
class OnGenerateTextCallback(@JvmField val nativeHandle: Long) {

    private external fun nativeFinish(width: Int, height: Int, image: ByteArray)

    @JvmField
    var done = false

    fun finish(width: Int, height: Int, image: ByteArray) {
        if (!done) {
            done = true
            nativeFinish(width, height, image)
        }
    }
}
