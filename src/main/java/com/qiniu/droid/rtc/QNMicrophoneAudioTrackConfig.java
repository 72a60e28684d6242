package com.qiniu.droid.rtc;

import org.webrtc.CalledByNative;

/**
 * Microphone track capture settings. Setters return this so calls can be chained.
 */
public class QNMicrophoneAudioTrackConfig {
    /**
     * Defaults are STANDARD quality with communication mode on.
     */
    private QNAudioQuality mAudioQuality = QNAudioQualityPreset.STANDARD;
    private final String mTag;
    private boolean mCommunicationModeOn = true;

    public QNMicrophoneAudioTrackConfig() {
        // With no tag given, an empty string is used.
        this("");
    }

    /**
     * The tag is final and has no setter, so it is fixed at construction.
     */
    public QNMicrophoneAudioTrackConfig(String tag) {
        mTag = tag;
    }

    /**
     * 获取本地音频轨道采集配置的音频质量
     *
     * @return 配置的音频质量
     */
    @CalledByNative
    public QNAudioQuality getAudioQuality() {
        return mAudioQuality;
    }

    /**
     * 设置本地音频轨道采集配置的音频质量
     *
     * @param quality 配置的音频质量
     * @return 返回当前麦克风音频轨道配置 QNMicrophoneAudioTrackConfig 对象
     */
    public QNMicrophoneAudioTrackConfig setAudioQuality(QNAudioQuality quality) {
        mAudioQuality = quality;
        return this;
    }

    /**
     * 获取本地音频轨道采集配置的标签
     *
     * @return 麦克风音频轨道配置标签
     */
    @CalledByNative
    public String getTag() {
        return mTag;
    }

    /**
     * 获取本地音频轨道 audio communication mode on 的状态
     *
     * @return audioMode，默认 true
     */
    public boolean isCommunicationModeOn() {
        return mCommunicationModeOn;
    }

    /**
     * 设置本地音频 audio communication mode on 的状态
     *
     * @param isOn true or false, 默认 true
     * @return 返回当前麦克风音频轨道配置 QNMicrophoneAudioTrackConfig 对象
     */
    public QNMicrophoneAudioTrackConfig setCommunicationModeOn(boolean isOn) {
        mCommunicationModeOn = isOn;
        return this;
    }
}
