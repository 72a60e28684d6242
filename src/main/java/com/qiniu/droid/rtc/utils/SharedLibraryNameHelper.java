/*
 * Maps optional native feature types to shared library names and loads those libraries on demand
 * through a lazily created singleton.
 */
package com.qiniu.droid.rtc.utils;

public class SharedLibraryNameHelper {
    public enum SoType {
        PL_SO_TYPE_BEAUTY,
        PL_SO_TYPE_AMIX,
    }

    private String beautySoName = "qndroid_beauty";
    private String amixSoName = "qndroid_amix";

    /**
     * The single instance is created once, on first access, when the holder class is initialized.
     */
    public static SharedLibraryNameHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getSoName(SoType soType) {
        switch (soType) {
            case PL_SO_TYPE_BEAUTY:
                return beautySoName;
            case PL_SO_TYPE_AMIX:
                return amixSoName;
        }
        // Reached only if a SoType value has no case above.
        throw new IllegalArgumentException("cannot support the so type:" + soType);
    }

    /**
     * Returns whether beauty is supported; logs a message when asked to and it is not.
     */
    public static boolean isBeautySupported(boolean logIfUnsupported) {
        if (logIfUnsupported && !feature.BeautySupport.beautySupported) {
            Logger.d("SharedLibraryNameHelper", "Beauty is not available");
        }
        return feature.BeautySupport.beautySupported;
    }

    public static class InstanceHolder {
        public static final SharedLibraryNameHelper INSTANCE = new SharedLibraryNameHelper();
    }

    private SharedLibraryNameHelper() {
    }

    private boolean loadSo(String soName) {
        if (soName == null) {
            return false;
        }

        boolean result = true;
        try {
            // A name containing a slash is treated as a file path and loaded with System.load. A
            // bare name goes through System.loadLibrary, which resolves it as a library name. A
            // failed load is logged and reported as false instead of throwing.
            if (soName.contains("/")) {
                System.load(soName);
            } else {
                System.loadLibrary(soName);
            }
        } catch (UnsatisfiedLinkError e) {
            Logger.d("SharedLibraryNameHelper", "Load error:" + e.getMessage());
            result = false;
        }
        return result;
    }

    public boolean loadBeautySo() {
        return loadSo(getSoName(SoType.PL_SO_TYPE_BEAUTY));
    }

    public boolean loadAmixSo() {
        return loadSo(getSoName(SoType.PL_SO_TYPE_AMIX));
    }
}
