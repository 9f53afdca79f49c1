package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's MtcCliDb (client settings). Each setting is kept on the local client of
 * the in-process cloud ({@link MtcCloud}) and read back by the getters; with no media engine here,
 * no setting changes how a call runs.
 */
public final class MtcCliDb {
    private MtcCliDb() {
    }

    public static int Mtc_CliDbSetAgentCallLevel(long level) {
        MtcCloud.local().cfg.put("MtcCliDb.AgentCallLevel", level);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliDbSetAsyncDns(boolean enable) {
        MtcCloud.local().cfg.put("MtcCliDb.AsyncDns", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliDbSetFirstConnType(int type) {
        MtcCloud.local().cfg.put("MtcCliDb.FirstConnType", type);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliDbSetPathAlgoType(int type) {
        MtcCloud.local().cfg.put("MtcCliDb.PathAlgoType", type);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliDbSetStsEnable(boolean enable) {
        MtcCloud.local().cfg.put("MtcCliDb.StsEnable", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliDbSetTrustCert(String name, String cert) {
        MtcCloud.local().cfg.put("MtcCliDb.TrustCert." + name, cert);
        return MtcConstants.ZOK;
    }
}
