package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's conference properties and version, answered from the
 * in-process cloud ({@link MtcCloud}).
 */
public final class MtcConf {
    private MtcConf() {
    }

    /** A property of a conference the local client is in ("ScreenURI": the screen sharer's uri). */
    public static String Mtc_ConfGetProp(int confId, String name) {
        MtcCloud.Conf conf = MtcCloud.get().confOf(MtcCloud.local(), confId);
        if (conf == null) {
            return "";
        }
        return "ScreenURI".equals(name) ? conf.screenUser : "";
    }

    public static int Mtc_ConfDspSetEnable(boolean enable) {
        return MtcConstants.ZOK;
    }

    public static String Mtc_GetJsmVersion() {
        return MtcVer.VERSION;
    }
}
