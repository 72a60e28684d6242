// Stand-in for the Agora RTC SDK: the constants the plugin passes.
package io.agora.rtc;

public class Constants {
    public static final int LOG_FILTER_OFF = 0;
    public static final int LOG_FILTER_DEBUG = 0x80f;
}
