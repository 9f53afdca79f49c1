package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's version calls: every part reports the stand-in's version.
 */
public final class MtcVer {
    static final String VERSION = "standin-1.0";

    private MtcVer() {
    }

    public static String Mtc_GetLemonVersion() {
        return VERSION;
    }

    public static String Mtc_GetAvatarVersion() {
        return VERSION;
    }
}
