/*
 * Lists the outcomes of a media relay, which the native layer reports as integer indexes.
 */
package com.qiniu.droid.rtc;

import org.webrtc.CalledByNative;

public enum QNMediaRelayState {

    SUCCESS,

    STOPPED,

    INVALID_TOKEN,

    NO_ROOM,

    ROOM_CLOSED,

    PLAYER_EXISTED,

    UNKNOWN;

    @CalledByNative("QNMediaRelayState")
    public static QNMediaRelayState fromNativeIndex(int nativeIndex) {
        if (nativeIndex == 255 || nativeIndex >= QNMediaRelayState.values().length) {
            return UNKNOWN;
        }
        return QNMediaRelayState.values()[nativeIndex];
    }
}
