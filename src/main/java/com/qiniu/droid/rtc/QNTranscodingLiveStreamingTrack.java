/*
 * Describes where one track sits in a transcoded live-stream layout: its track ID, stretch mode,
 * x/y position, z order, size, and whether SEI may be embedded. Setters store values as given,
 * with no range checks. Getters marked @CalledByNative are read from native code, and toJsonObject
 * writes the same fields to JSON under short keys. The render mode starts as ASPECT_FILL, so it is
 * absent only when a caller sets null on purpose.
 */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.utils.JsonUtils;

import org.json.JSONObject;
import org.webrtc.CalledByNative;

/**
 * 混流转推合流布局 track 配置类
 */
public class QNTranscodingLiveStreamingTrack {
    /**
     * trackID
     */
    private String mTrackID;

    /**
     * 视频拉伸填充模式
     */
    private QNRenderMode mRenderMode = QNRenderMode.ASPECT_FILL;

    /**
     * 视频显示区域 x 坐标
     */
    private int mX;
    /**
     * 视频显示区域 y 坐标
     */
    private int mY;

    /**
     * 视频显示z坐标
     */
    private int mZOrder;

    /**
     * 视频显示区域宽度
     */
    private int mWidth;

    /**
     * 视频显示区域高度
     */
    private int mHeight;

    /**
     * 是否支持嵌入 SEI
     */
    private boolean mSEIEnabled;

    public QNTranscodingLiveStreamingTrack() {
    }

    /**
     * Builds a new object from the getters on every call, so it reflects the current field values.
     * For example, a 640x360 track at (0,0) with z 1 yields x=0, y=0, z=1, w=640 and h=360, plus
     * trackid and supportsei.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "trackid", getTrackID());
        // A null render mode leaves out the stretchMode key entirely instead of calling getMode on
        // null.
        if (getRenderMode() != null) {
            JsonUtils.put(jsonObject, "stretchMode", getRenderMode().getMode());
        }

        // Coordinates and size are written unvalidated, so negative or zero values pass through
        // unchanged.
        JsonUtils.put(jsonObject, "x", getX());
        JsonUtils.put(jsonObject, "y", getY());
        JsonUtils.put(jsonObject, "z", getZOrder());
        JsonUtils.put(jsonObject, "w", getWidth());
        JsonUtils.put(jsonObject, "h", getHeight());
        JsonUtils.put(jsonObject, "supportsei", isSEIEnabled());

        return jsonObject;
    }

    /**
     * 获取 trackID
     */
    @CalledByNative
    public String getTrackID() {
        return mTrackID;
    }

    /**
     * 设置 trackID
     */
    public void setTrackID(String trackID) {
        this.mTrackID = trackID;
    }

    /**
     * 获取视频拉伸填充模式
     */
    @CalledByNative
    public QNRenderMode getRenderMode() {
        return mRenderMode;
    }

    /**
     * 设置视频拉伸填充模式
     */
    public void setRenderMode(QNRenderMode stretchMode) {
        // Accepts null, and toJsonObject then omits the stretchMode key.
        this.mRenderMode = stretchMode;
    }

    /**
     * 获取视频显示区域 x 坐标
     */
    @CalledByNative
    public int getX() {
        return mX;
    }

    /**
     * 设置视频显示区域 x 坐标
     */
    public void setX(int x) {
        this.mX = x;
    }

    /**
     * 获取视频显示区域 y 坐标
     */
    @CalledByNative
    public int getY() {
        return mY;
    }

    /**
     * 设置视频显示区域 y 坐标
     */
    public void setY(int y) {
        this.mY = y;
    }

    /**
     * 获取视频显示 z 坐标
     */
    @CalledByNative
    public int getZOrder() {
        return mZOrder;
    }

    /**
     * 设置视频显示 z 坐标
     */
    public void setZOrder(int z) {
        this.mZOrder = z;
    }

    /**
     * 获取视频显示区域宽度
     */
    @CalledByNative
    public int getWidth() {
        return mWidth;
    }

    /**
     * 设置视频显示区域宽度
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }

    /**
     * 获取视频显示区域高度
     */
    @CalledByNative
    public int getHeight() {
        return mHeight;
    }

    /**
     * 设置视频显示区域高度
     */
    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * 判断是否支持嵌入 SEI
     */
    @CalledByNative
    public boolean isSEIEnabled() {
        return mSEIEnabled;
    }

    /**
     * 设置是否支持嵌入 SEI
     */
    public void setSEIEnabled(boolean isSEIEnabled) {
        this.mSEIEnabled = isSEIEnabled;
    }
}
