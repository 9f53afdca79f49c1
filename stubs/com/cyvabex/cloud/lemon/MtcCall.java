package com.cyvabex.cloud.lemon;

import org.json.JSONObject;

/**
 * Stand-in for the communications SDK's 1:1 call calls. The in-process cloud ({@link MtcCloud})
 * carries the signalling between two accounts' clients: outgoing, incoming, alerted, talking and
 * termed notifications (keys MtcCallIdKey, MtcCallPeerUidKey, ...), in-call info and stream data.
 * No media flows: the device stand-in (zmf) only takes its calls, so recording and snapshots,
 * which need frames, fail, and the audio network status is always good.
 */
public final class MtcCall {
    private MtcCall() {
    }

    private static MtcCloud.Client c() {
        return MtcCloud.local();
    }

    private static MtcCloud.Call call(int callId) {
        return c().legs.get(callId);
    }

    /** Calls an account (uid, uri or "idType:id"); the call id, or ZMAXUINT when not signed in. */
    public static int Mtc_Call(String peer, boolean video, String userData) {
        if (c().account == null) {
            return MtcConstants.ZMAXUINT;
        }
        return MtcCloud.get().startCall(c(), peer, video, userData).callerLeg;
    }

    public static int Mtc_CallAnswer(int callId, boolean video) {
        return MtcCloud.get().answer(c(), callId, video);
    }

    public static int Mtc_CallTerm(int callId, String reason) {
        return MtcCloud.get().term(c(), callId, reason == null ? "User Terminate:1109" : reason);
    }

    /** Sends a short text to the other side ("Call Interrupt", "Call Resume"). */
    public static int Mtc_CallInfo(int callId, String info) {
        return MtcCloud.get().relay(c(), callId, "MtcCallInfoReceivedNotification", MtcCloud.json("MtcCallInfoKey", info));
    }

    /** Sends typed stream data (game, doodle, remote actions) to the other side. */
    public static int Mtc_CallSendStreamData(int callId, boolean reliable, String type, String data) {
        return MtcCloud.get().relay(c(), callId, "MtcCallStreamDataReceivedNotification",
                MtcCloud.json("MtcCallStreamDataTypeKey", type, "MtcCallStreamDataKey", data == null ? "" : data));
    }

    /** The other side's display name. */
    public static String Mtc_CallGetName(int callId) {
        MtcCloud.Call call = call(callId);
        MtcCloud.Client peer = call == null ? null : MtcCloud.get().other(call, c());
        return peer == null || peer.account == null ? "" : peer.account.displayName();
    }

    public static int Mtc_CallSetMicMute(int callId, boolean mute) {
        MtcCloud.Call call = call(callId);
        if (call == null) {
            return MtcConstants.ZFAILED;
        }
        c().cfg.put("MtcCall.MicMute." + callId, mute);
        return MtcConstants.ZOK;
    }

    /** Starts or stops sending video; the other side is told of the change. */
    public static int Mtc_CallVideoSetSend(int callId, long mode) {
        return MtcCloud.get().relay(c(), callId, "MtcCallVideoReceiveStatusChangedNotification",
                MtcCloud.json("MtcCallVideoSendKey", mode));
    }

    public static int Mtc_CallCameraAttach(int callId, String renderId) {
        return call(callId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    public static int Mtc_CallCameraDetach(int callId) {
        return call(callId) == null ? MtcConstants.ZFAILED : MtcConstants.ZOK;
    }

    /** 0 to 5, 5 best; with the cloud in this process the network is always at its best. */
    public static int Mtc_CallGetAudioNetSta(int callId) {
        return call(callId) == null ? 0 : 5;
    }

    public static int Mtc_CallCaptureSnapshot(int callId, String path) {
        return MtcConstants.ZFAILED;
    }

    public static int Mtc_CallRenderSnapshot(int callId, String path) {
        return MtcConstants.ZFAILED;
    }

    public static int Mtc_CallRecCallStart(int callId, String path, short options) {
        return MtcConstants.ZFAILED;
    }

    public static int Mtc_CallRecCallStop(int callId) {
        return MtcConstants.ZFAILED;
    }

    public static int Mtc_CallRecRecvVideoStart(int callId, String path, long width, long height, String options) {
        return MtcConstants.ZFAILED;
    }

    public static int Mtc_CallRecRecvVideoStop(int callId) {
        return MtcConstants.ZFAILED;
    }

    public static int Mtc_CallRecCameraStart(int callId, String path, String renderId, long width, long height,
                                             String options) {
        return MtcConstants.ZFAILED;
    }

    public static int Mtc_CallRecCameraStop(int callId, String renderId) {
        return MtcConstants.ZFAILED;
    }
}
