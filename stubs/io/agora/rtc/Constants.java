// Stand-in for the Agora RTC SDK: the constants the plugin passes and those the engine's events carry.
package io.agora.rtc;

public class Constants {
    public static final int LOG_FILTER_OFF = 0;
    public static final int LOG_FILTER_DEBUG = 0x80f;
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_CHANGED_CONNECTING = 0;
    public static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    public static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
    public static final int AUDIO_ROUTE_DEFAULT = -1;
    public static final int AUDIO_ROUTE_SPEAKERPHONE = 3;
}
