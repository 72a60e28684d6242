/*
 * Carries the type, code and message of a live-streaming error; the native layer builds it and
 * converts its type from an integer index.
 */
package com.qiniu.droid.rtc;

import org.webrtc.CalledByNative;

public class QNLiveStreamingErrorInfo {

    public Type type;

    public int code;

    public String message;

    @CalledByNative
    public QNLiveStreamingErrorInfo(Type type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "QNLiveStreamingErrorInfo{" +
                "type=" + type.name() +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

    public enum Type {
        START,
        STOP,
        UPDATE;

        @CalledByNative("Type")
        public static Type fromNativeIndex(int nativeIndex) {
            return values()[nativeIndex];
        }
    }
}
