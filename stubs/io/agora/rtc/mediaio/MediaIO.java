// Stand-in for the Agora RTC SDK's media I/O: the pixel formats of frames given to the engine.
package io.agora.rtc.mediaio;

public class MediaIO {
    public enum PixelFormat {
        TEXTURE_OES(11);

        private final int value;

        PixelFormat(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
