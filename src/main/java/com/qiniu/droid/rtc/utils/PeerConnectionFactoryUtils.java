/*
 * Sets up the WebRTC peer connection factory for the SDK. The static initialize() builds a
 * field-trial string from the setting, initializes WebRTC with it and with a logger, and may turn
 * on debug-output logging. The constructor, called from native code, picks encoder and decoder
 * factories from the config and attaches the audio device module. It then creates the factory,
 * whose native pointer native code fetches through getPeerConnectionFactory() until dispose()
 * frees it.
 */
package com.qiniu.droid.rtc.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.core.RTCCore;

import org.webrtc.CalledByNative;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.PeerConnectionFactory;

public class PeerConnectionFactoryUtils {

    private PeerConnectionFactory peerConnectionFactory;

    @CalledByNative
    public PeerConnectionFactoryUtils(RTCSdkConfig config, boolean settingHwEnabled) {
        PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();

        Logger.i("PeerConnectionFactoryUtils", "config encoder: " + config.encoderType
                + ", decoder: " + config.decoderType + ", settingHwEnabled:" + settingHwEnabled);

        // Invalid means no explicit choice, and the last factory flag is then the opposite of
        // settingHwEnabled. For the two listed H264 types the flag is true only for
        // SoftwareH264WithFallback. For SoftwareH264 no encoder factory is set on the builder.
        if (config.encoderType == RTCSdkConfig.VideoEncoderType.Invalid) {
            builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(
                    RTCCore.getEglContext(), false, true, !settingHwEnabled));
        } else if (config.encoderType == RTCSdkConfig.VideoEncoderType.HardwareH264 || config.encoderType == RTCSdkConfig.VideoEncoderType.SoftwareH264WithFallback) {
            builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(
                    RTCCore.getEglContext(), false, true, config.encoderType == RTCSdkConfig.VideoEncoderType.SoftwareH264WithFallback));
        }

        // Only Invalid and HardwareH264 install the default decoder factory; SoftwareH264 leaves
        // it unset.
        if (config.decoderType == RTCSdkConfig.VideoDecoderType.Invalid || config.decoderType == RTCSdkConfig.VideoDecoderType.HardwareH264) {
            builder.setVideoDecoderFactory(new DefaultVideoDecoderFactory(RTCCore.getEglContext()));
        }

        builder.setOptions(null);

        builder.setAudioDeviceModule(RTCCore.getAudioProcessor().getAudioDeviceModule());
        peerConnectionFactory = builder.createPeerConnectionFactory();
        Logger.i("PeerConnectionFactoryUtils", "Peer connection factory created.");
    }

    /**
     * Builds the field trials from the setting and initializes the peer connection factory.
     */
    public static void initialize(Context context, Loggable loggable, QNRTCSetting setting) {
        // Trials are concatenated as Name/Value/ pairs, so every entry must end with a slash for
        // the next one to parse.
        String fieldTrials = "";

        // Enable video frame emit feature
        fieldTrials += "VideoFrameEmit/Enabled/";

        fieldTrials += "WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/";

        fieldTrials += "QNRTC-DisableApmMultiBand/Enabled/";

        if (setting.isMaintainResolution()) {
            fieldTrials += "WebRTC-Video-MaintainResolutionDegradation/Enabled/";
        }

        // Encoding model is bit-rate or quality mode
        if (setting.isEncoderQualityMode()) {
            Logger.i("PeerConnectionFactoryUtils", "Encoder Quality mode");
            fieldTrials += "QNRTC-Encoder-RC-QUALITY-MODE" + "/Enabled/";
            MediaCodecVideoEncoder.setEncodeQualityMode();
        }

        // AEC3 Feature is Enabled
        if (setting.isAEC3Enabled()) {
            fieldTrials += "WebRTC-Aec3Enable/Enabled/";
        }

        // With hardware codecs enabled, one of two alignment trials is added, depending on whether
        // hardware H264 is reported supported: 32 if it is, 16 if not.
        if (setting.isHWCodecEnabled() && !CodecUtils.isHardwareH264Supported()) {
            fieldTrials += "QNRTC-ForceSimulcastALignment16/Enabled/";
        }

        if (setting.isHWCodecEnabled() && CodecUtils.isHardwareH264Supported()) {
            fieldTrials += "QNRTC-ForceSimulcastALignment32/Enabled/";
        }

        fieldTrials += "WebRTC-AudioRedEnabled/Enabled/";
        fieldTrials += "WebRTC-RSFEC-01-Advertised/Enabled/WebRTC-RSFEC-01/Enabled/";

        // Append custom field trials from the setting
        if (!TextUtils.isEmpty(setting.getFieldTrials())) {
            fieldTrials += setting.getFieldTrials();
        }

        // The setting's log level is mapped to a WebRTC severity by ordinal, so the two enums must
        // keep a matching order. A null level gives LS_NONE.
        PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(context)
                        .setInjectableLogger(
                                loggable,
                                setting.getLogLevel() != null ? Logging.Severity.values()[setting.getLogLevel().ordinal()] : Logging.Severity.LS_NONE
                        )
                        .setEnableInternalTracer(false)
                        .setFieldTrials(fieldTrials)
                        .createInitializationOptions());

        // Debug-output logging is enabled only when no injected logger was given but a level was
        // set.
        if (loggable == null && setting.getLogLevel() != null) {
            enableLogging(Logging.Severity.values()[setting.getLogLevel().ordinal()]);
        }
    }

    @CalledByNative
    public void dispose() {
        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();

        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
    }

    @CalledByNative
    public long getPeerConnectionFactory() {
        // Returns 0 once dispose() has run, so native callers can tell the factory is gone.
        if (peerConnectionFactory != null) {
            return peerConnectionFactory.getNativeOwnedFactoryAndThreads();
        } else {
            return 0;
        }
    }

    private static void enableLogging(Logging.Severity severity) {
        Logging.enableLogToDebugOutput(severity);
    }

}
