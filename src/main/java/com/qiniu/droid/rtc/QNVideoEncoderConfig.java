/*
 * Carries the width, height, frame rate and bitrate of a video encoder setup, set at construction
 * and read by native code through the @CalledByNative getters. The fields are also public, so Java
 * code can change them after construction, and later getter calls return the changed values.
 */
package com.qiniu.droid.rtc;

import org.webrtc.CalledByNative;

/**
 * 视频编码配置类
 */
public class QNVideoEncoderConfig {
    /**
     * 视频编码宽度
     */
    public int mWidth;

    /**
     * 视频编码高度
     */
    public int mHeight;

    /**
     * 视频编码帧率
     */
    public int mFrameRate;

    /**
     * 视频编码码率
     */
    public int mBitrate;

    public QNVideoEncoderConfig(int width, int height, int frameRate, int bitrate) {
        this.mWidth = width;
        this.mHeight = height;
        this.mFrameRate = frameRate;
        this.mBitrate = bitrate;
    }

    /**
     * 获取视频编码宽度
     */
    @CalledByNative
    public int getWidth() {
        return mWidth;
    }

    /**
     * 获取视频编码高度
     */
    @CalledByNative
    public int getHeight() {
        return mHeight;
    }

    /**
     * 获取视频编码帧率
     */
    @CalledByNative
    public int getFrameRate() {
        return mFrameRate;
    }

    /**
     * 获取视频编码码率
     */
    @CalledByNative
    public int getBitrate() {
        return mBitrate;
    }
}
