package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's MtcImDb (IM settings). Each setting is kept on the local client of
 * the in-process cloud ({@link MtcCloud}) and read back by the getters; with no media engine here,
 * no setting changes how a call runs.
 */
public final class MtcImDb {
    private MtcImDb() {
    }

    public static int Mtc_ImDbSetAutoRecv(boolean enable) {
        MtcCloud.local().cfg.put("MtcImDb.AutoRecv", enable);
        return MtcConstants.ZOK;
    }
}
