package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's MtcCliCfg (client configuration: logging, context, app version). Each setting is kept on the local client of
 * the in-process cloud ({@link MtcCloud}) and read back by the getters; with no media engine here,
 * no setting changes how a call runs.
 */
public final class MtcCliCfg {
    private MtcCliCfg() {
    }

    public static int Mtc_CliCfgSetContext(android.content.Context context) {
        MtcCloud.local().cfg.put("MtcCliCfg.Context", context);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliCfgSetAppVer(String version) {
        MtcCloud.local().cfg.put("MtcCliCfg.AppVer", version);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliCfgSetLogAlertSize(long size) {
        MtcCloud.local().cfg.put("MtcCliCfg.LogAlertSize", size);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliCfgSetLogAsyncInit(boolean enable) {
        MtcCloud.local().cfg.put("MtcCliCfg.LogAsyncInit", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliCfgSetLogBufSize(long size) {
        MtcCloud.local().cfg.put("MtcCliCfg.LogBufSize", size);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliCfgSetLogDir(String dir) {
        MtcCloud.local().cfg.put("MtcCliCfg.LogDir", dir);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliCfgSetLogPrint(boolean enable) {
        MtcCloud.local().cfg.put("MtcCliCfg.LogPrint", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliCfgSetLogSize(int count, int size) {
        MtcCloud.local().cfg.put("MtcCliCfg.LogSize", new Object[]{count, size});
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliCfgSetLogTaskAlertTimeLen(int ms) {
        MtcCloud.local().cfg.put("MtcCliCfg.LogTaskAlertTimeLen", ms);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliCfgSetLogTaskCycleTimeLen(long ms) {
        MtcCloud.local().cfg.put("MtcCliCfg.LogTaskCycleTimeLen", ms);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliCfgSetLogTaskSupt(boolean enable) {
        MtcCloud.local().cfg.put("MtcCliCfg.LogTaskSupt", enable);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CliCfgSetWaitMsBeforeSuspend(int ms) {
        MtcCloud.local().cfg.put("MtcCliCfg.WaitMsBeforeSuspend", ms);
        return MtcConstants.ZOK;
    }
}
