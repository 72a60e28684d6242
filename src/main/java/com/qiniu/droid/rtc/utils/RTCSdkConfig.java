/*
 * Carries the encoder and decoder choice that native code builds and hands to
 * PeerConnectionFactoryUtils.
 */
package com.qiniu.droid.rtc.utils;

import org.webrtc.CalledByNative;

public class RTCSdkConfig {
    public RTCSdkConfig.VideoEncoderType encoderType;
    public RTCSdkConfig.VideoDecoderType decoderType;

    public enum VideoEncoderType {
        Invalid,
        HardwareH264,
        SoftwareH264,
        SoftwareH264WithFallback;

        @CalledByNative("VideoEncoderType")
        public static VideoEncoderType fromNativeIndex(int nativeIndex) {
            // Native indices start one below Java ordinals, so -1 maps to Invalid and 0 to
            // HardwareH264. Anything outside that range throws ArrayIndexOutOfBoundsException.
            return values()[nativeIndex + 1];
        }
    }

    public enum VideoDecoderType {
        Invalid,
        HardwareH264,
        SoftwareH264;

        @CalledByNative("VideoDecoderType")
        public static VideoDecoderType fromNativeIndex(int nativeIndex) {
            // Uses the same offset as the encoder mapping, so 1 gives SoftwareH264.
            return values()[nativeIndex + 1];
        }
    }

    @CalledByNative
    public RTCSdkConfig(RTCSdkConfig.VideoEncoderType encoderType, RTCSdkConfig.VideoDecoderType decoderType) {
        this.encoderType = encoderType;
        this.decoderType = decoderType;
    }

}
