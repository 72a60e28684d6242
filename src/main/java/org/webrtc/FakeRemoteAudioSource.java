package org.webrtc;

import androidx.annotation.Nullable;

/** Audio source whose frames are supplied by the application and pulled by native code. */
public abstract class FakeRemoteAudioSource {

    private long nativeHandle;

    public FakeRemoteAudioSource() {
        // Passes this instance to native code so it can call getAudioData; the returned handle
        // stays in use until dispose.
        nativeHandle = nativeWrapSource(this);
    }

    public long getNativeSource() {
        return nativeHandle;
    }

    /** Frees the native source wrapped by this instance. */
    public void dispose() {
        nativeFreeSource(nativeHandle);
        // Zeroed after freeing, so getNativeSource returns 0 once this source is disposed.
        nativeHandle = 0;
    }

    private static native long nativeWrapSource(FakeRemoteAudioSource source);

    private static native void nativeFreeSource(long nativeSource);

    /**
     * Called from native code to fetch the next audio frame from the application. May return
     * null when no audio data is available.
     */
    @Nullable
    @CalledByNative
    public abstract AudioFrame getAudioData();


    /** A frame of audio data with its format. */
    public static class AudioFrame {
        /** The audio data. */
        byte[] data;

        /** The bits per sample. */
        int bitsPerSample;

        /** The sample rate. */
        int sampleRate;

        /** The number of channels. */
        int channel;

        public AudioFrame(int channel, int sampleRate, int bitsPerSample, byte[] data) {
            this.channel = channel;
            this.sampleRate = sampleRate;
            this.bitsPerSample = bitsPerSample;
            // The array is kept by reference, not copied, so later writes by the caller change the
            // frame that native code reads.
            this.data = data;
        }

        public int getBitsPerSample() {
            return bitsPerSample;
        }

        @CalledByNative("AudioFrame")
        public int getChannel() {
            return channel;
        }

        @CalledByNative("AudioFrame")
        public byte[] getData() {
            return data;
        }

        @CalledByNative("AudioFrame")
        public int getSampleRate() {
            return sampleRate;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }
}
