package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's MtcProvDb (provisioning settings). Each setting is kept on the local client of
 * the in-process cloud ({@link MtcCloud}) and read back by the getters; with no media engine here,
 * no setting changes how a call runs.
 */
public final class MtcProvDb {
    private MtcProvDb() {
    }

    public static boolean Mtc_ProvDbGetArcTcpMode() {
        Object value = MtcCloud.local().cfg.get("MtcProvDb.ArcTcpMode");
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public static int Mtc_ProvDbSetArcTcpMode(boolean enable) {
        MtcCloud.local().cfg.put("MtcProvDb.ArcTcpMode", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_ProvDbSetTempDir(String dir) {
        MtcCloud.local().cfg.put("MtcProvDb.TempDir", dir);
        return MtcConstants.ZOK;
    }
}
