package com.cyvabex.cloud.lemon;

import org.json.JSONObject;

/**
 * Stand-in for the communications SDK's IM calls. The in-process cloud ({@link MtcCloud}) delivers
 * each text or info message to the receiver's clients (or keeps it until the receiver logs in),
 * numbered per conversation, and reports the send to the cookie of the call.
 */
public final class MtcIm {
    private MtcIm() {
    }

    private static int send(long cookie, String target, String type, String content, String info, String okName,
                            String failName) {
        MtcCloud.Client client = MtcCloud.local();
        if (client.account == null || target == null) {
            return MtcConstants.ZFAILED;
        }
        int msgId = MtcCloud.get().sendIm(client, target, type, content, info);
        if (msgId < 0) {
            MtcCloud.get().result(client, cookie, failName, MtcCloud.json("MtcImReasonKey", MtcCloud.CODE_NOT_FOUND,
                    "MtcImReasonDetailKey", msgId == -2 ? "not_in_group" : "user-not-found"));
        } else {
            MtcCloud.get().result(client, cookie, okName, MtcCloud.json("MtcImMsgIdKey", msgId,
                    "MtcImTimeKey", System.currentTimeMillis(), "MtcImImdnIdKey", MtcCloud.parse(info).optString("MtcImImdnIdKey")));
        }
        return MtcConstants.ZOK;
    }

    public static int Mtc_ImSendText(long cookie, String target, String text, String info) {
        return send(cookie, target, null, text, info, "MtcImSendTextOkNotification", "MtcImSendTextDidFailNotification");
    }

    public static int Mtc_ImSendInfo(long cookie, String target, String type, String content, String info) {
        return send(cookie, target, type, content == null ? "" : content, info, "MtcImSendInfoOkNotification",
                "MtcImSendInfoDidFailNotification");
    }

    /** Marks a peer's messages read up to msgId; the peer's clients are told. */
    public static int Mtc_ImMarkRead(long cookie, String target, int msgId) {
        MtcCloud.Client client = MtcCloud.local();
        if (client.account == null) {
            return MtcConstants.ZFAILED;
        }
        MtcCloud.Account peer = MtcCloud.get().resolve(target);
        if (peer != null) {
            MtcCloud.get().deliver(peer, "MtcImMessageMarkReadNotification",
                    MtcCloud.json("MtcImLabelKey", "P2P/" + client.account.uid, "MtcImMsgIdKey", msgId), true);
        }
        MtcCloud.get().result(client, cookie, "MtcImMarkReadOkNotification", MtcCloud.json("MtcImMsgIdKey", msgId));
        return MtcConstants.ZOK;
    }

    /** Ends the notification of a received message; nothing is kept for it here. */
    public static int Mtc_ImNotifyEnd(String target, long notifyId) {
        return MtcConstants.ZOK;
    }

    /** Delivers the messages kept for the signed-in account, then reports the refresh. */
    public static int Mtc_ImRefresh(long cookie, String label, long since) {
        MtcCloud.Client client = MtcCloud.local();
        if (client.account == null) {
            return MtcConstants.ZFAILED;
        }
        MtcCloud.get().flushPending(client);
        MtcCloud.get().post(client, "MtcImRefreshOkNotification", cookie, new JSONObject());
        return MtcConstants.ZOK;
    }
}
