package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's call extras, answered from the in-process cloud
 * ({@link MtcCloud}). No video flows here, so video sizes are 0.
 */
public final class MtcCallExt {
    private MtcCallExt() {
    }

    public static String Mtc_CallGetServerCallId(int callId) {
        MtcCloud.Call call = MtcCloud.local().legs.get(callId);
        return call == null ? "" : call.serverId;
    }

    /** "talking", "ringing" or "none". */
    public static String Mtc_CallMediaState(int callId) {
        MtcCloud.Call call = MtcCloud.local().legs.get(callId);
        return call == null ? "none" : call.talking ? "talking" : "ringing";
    }

    public static int Mtc_CallGetVideoLocalSize(int callId, MtcNumber width, MtcNumber height) {
        width.setValue(0);
        height.setValue(0);
        return MtcConstants.ZOK;
    }

    public static int Mtc_CallGetVideoRemoteSize(int callId, MtcNumber width, MtcNumber height) {
        width.setValue(0);
        height.setValue(0);
        return MtcConstants.ZOK;
    }

    /** Delivers the missed-call notifications kept for the signed-in account. */
    public static int Mtc_CallQueryMissed() {
        MtcCloud.Client client = MtcCloud.local();
        if (client.account == null) {
            return MtcConstants.ZFAILED;
        }
        MtcCloud.get().flushPending(client);
        return MtcConstants.ZOK;
    }
}
