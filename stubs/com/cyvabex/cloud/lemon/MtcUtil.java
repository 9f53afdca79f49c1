package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's utilities. Logs are not kept, so there is nothing to
 * flush; no call here sets an error.
 */
public final class MtcUtil {
    private MtcUtil() {
    }

    public static int Mtc_AnyLogFlush() {
        return MtcConstants.ZOK;
    }

    public static int Mtc_GetLastError() {
        return 0;
    }
}
