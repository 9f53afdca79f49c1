package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's MtcConfDb (conference settings). Each setting is kept on the local client of
 * the in-process cloud ({@link MtcCloud}) and read back by the getters; with no media engine here,
 * no setting changes how a call runs.
 */
public final class MtcConfDb {
    private MtcConfDb() {
    }

    public static boolean Mtc_ConfDbGetUseUid() {
        Object value = MtcCloud.local().cfg.get("MtcConfDb.UseUid");
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public static int Mtc_ConfDbSetUseUid(boolean enable) {
        MtcCloud.local().cfg.put("MtcConfDb.UseUid", enable);
        return MtcConstants.ZOK;
    }
}
