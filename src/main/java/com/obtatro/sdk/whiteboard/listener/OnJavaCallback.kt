package com.obtatro.sdk.whiteboard.listener

/**
 * 引擎交给 Java 层的回调：结果和附带的数据回到引擎。
 */
interface OnJavaCallback {
    fun call(result: Boolean, data: String)
}
