// Stand-in for the Agora RTC SDK: the settings of the local video encoder.
package io.agora.rtc.video;

/**
 * There is only a no-argument constructor, which leaves fields null or 0 rather than setting the
 * SDK's defaults.
 */
public class VideoEncoderConfiguration {
    public VideoDimensions dimensions;
    public int frameRate;
    public int bitrate;
    public ORIENTATION_MODE orientationMode;
    public DEGRADATION_PREFERENCE degradationPrefer;

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum ORIENTATION_MODE { ORIENTATION_MODE_ADAPTIVE, ORIENTATION_MODE_FIXED_LANDSCAPE, ORIENTATION_MODE_FIXED_PORTRAIT }

    public enum DEGRADATION_PREFERENCE { MAINTAIN_QUALITY, MAINTAIN_FRAMERATE, MAINTAIN_BALANCED }

    @Override
    public String toString() {
        return dimensions.width + "x" + dimensions.height + " " + frameRate + "fps " + bitrate + "kbps "
                + orientationMode + " " + degradationPrefer;
    }
}
