package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's media version calls.
 */
public final class MtcMedia {
    private MtcMedia() {
    }

    public static String Mtc_GetMelonVersion() {
        return MtcVer.VERSION;
    }

    public static String Mtc_GetMmeVersion() {
        return MtcVer.VERSION;
    }
}
