/*
 * Fills a JSONObject with push-notification templates, one group of flat keys per message kind.
 * Each key is named "Notify.<prefixId>.<path>" with Payload, Expiration, ResendCount,
 * ResendTimeout and PassThrough suffixes. Payloads are JSON text holding ${...} placeholders left
 * for later substitution, plus the current user id from getToUidFragment. Kids mode and the
 * live-location flag decide which kinds get written. Callers can pass one object to several put
 * methods, and a later write to the same key replaces the earlier value.
 */
package app.notify;

import android.content.Context;

import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import account.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.push2.PushMessage;

import app.util2.LiveLocationConfig;
import app.util2.LogUtil;
import app.util2.StoreChannel;

public abstract class NotifyPayloadBuilder {

    /**
     * Returns a single JSON member rather than a whole object, so each payload splices it between
     * commas. The user id goes in as is; for example, id 42 gives "toUid":"42".
     */
    public static String getToUidFragment() {
        return "\"toUid\":\"" + JTProfileManager.getInstance().getUserId() + "\"";
    }

    /**
     * Posts the application context rather than the caller's context, so event subscribers never
     * keep the caller's context alive.
     */
    public static void handlePushMessage(Context context, String type, String message, int ttl) {
        LogUtil.debug(type, "onHandlePushMsg, info=" + message + ", from=" + ttl);
        EventBus.INSTANCE.post(new PushMessage(context.getApplicationContext(), type, message, ttl));
    }

    /**
     * Writes nothing in kids mode. Otherwise it writes two entries, P2PApply and P2PApplyResponse,
     * which differ only in MtcImInfoTypeKey. For example, prefixId "A" gives
     * "Notify.A.Message.System.P2PApply.Payload".
     */
    public static void putP2PApplySystem(JSONObject j, String prefixId, String expiration) throws JSONException {
        if (StoreChannel.isKidsMode()) {
            return;
        }
        for (String s : new String[]{"P2PApply", "P2PApplyResponse"}) {
            String key = "Notify." + prefixId + ".Message.System." + s;
            j.put(key + ".Payload", "{\"MsgIdx\":\"${MsgIdx}\",\"Box\":\"${Box}\",\"Time\":\"${Time}\",\"GroupId\":\"${GroupId}\",\"GroupName\":\"${GroupName}\",\"TargetId\":\"${TargetId}\",\"TargetType\":\"${TargetType}\",\"ApplicantName\":\"${ApplicantName}\",\"Desc\":\"${Desc}\",\"MtcImInfoTypeKey\":\"" + s + "\"," + getToUidFragment() + ",\"resend\":\"${ResendIndex}\"}");
            j.put(key + ".Expiration", expiration);
            // Every kind except Invite uses a ResendCount of 0 with a ResendTimeout of 20.
            j.put(key + ".ResendCount", "0");
            j.put(key + ".ResendTimeout", "20");
            j.put(key + ".PassThrough", "1");
        }
    }

    /**
     * Writes a single OrgInvite entry, whatever the kids mode. Unlike P2P applies, its payload
     * also carries TargetName and ApplicantId.
     */
    public static void putOrgInviteSystem(JSONObject j, String prefixId, String expiration) throws JSONException {
        String s = "OrgInvite";
        String key = "Notify." + prefixId + ".Message.System." + s;
        j.put(key + ".Payload", "{\"MsgIdx\":\"${MsgIdx}\",\"Time\":\"${Time}\",\"GroupId\":\"${GroupId}\",\"GroupName\":\"${GroupName}\",\"TargetId\":\"${TargetId}\",\"TargetName\":\"${TargetName}\",\"TargetType\":\"${TargetType}\",\"ApplicantId\":\"${ApplicantId}\",\"ApplicantName\":\"${ApplicantName}\",\"Box\":\"${Box}\",\"Desc\":\"${Desc}\",\"MtcImInfoTypeKey\":\"" + s + "\"," + getToUidFragment() + ",\"resend\":\"${ResendIndex}\"}");
        j.put(key + ".Expiration", expiration);
        j.put(key + ".ResendCount", "0");
        j.put(key + ".ResendTimeout", "20");
        j.put(key + ".PassThrough", "1");
    }

    public static void putSystemInfos(JSONObject j, String prefixId, String expiration) throws JSONException {
        // Copying into a new list keeps the following addAll from changing MessageManager's own
        // list.
        List<String> s = new ArrayList<>(MessageManager.systemInfoMessageTypes);
        s.addAll(MessageManager.momentMessageTypes);
        for (String type : s) {
            // A type present in both lists is written twice with identical values, so it ends up
            // as one entry.
            String key = "Notify." + prefixId + ".Message.System.Info." + type;
            // The sender uid is fixed at "0_1" and there is no display name, because these are
            // system notices.
            j.put(key + ".Payload", "{\"MtcImSenderUidKey\":\"0_1\",\"MtcImInfoTypeKey\":\"" + type + "\",\"MtcImParametersKey\":\"${MtcImParametersKey}\",\"MtcImInfoContentKey\":\"${MtcImInfoContentKey}\",\"MtcImMsgIdKey\":\"${MsgIdx}\",\"MtcImTimeKey\":\"${Time}\"," + getToUidFragment() + ",\"resend\":\"${ResendIndex}\"}");
            j.put(key + ".Expiration", expiration);
            j.put(key + ".ResendCount", "0");
            j.put(key + ".ResendTimeout", "20");
            j.put(key + ".PassThrough", "1");
        }
    }

    /**
     * Writes only an empty Payload for each moment type. Called after putSystemInfos, it blanks
     * those payloads but keeps their expiration and resend settings.
     */
    public static void putSystemInfoEmpty(JSONObject j, String prefixId) throws JSONException {
        List<String> s = new ArrayList<>(MessageManager.momentMessageTypes);
        for (String type : s) {
            String key = "Notify." + prefixId + ".Message.System.Info." + type;
            j.put(key + ".Payload", "");
        }
    }

    public static void putMessageInfos(JSONObject j, String prefixId, String expiration) throws JSONException {
        // The copy keeps the removals below from touching MessageManager's list.
        List<String> s = new ArrayList<>(MessageManager.infoMessageTypes);
        // Kids mode drops the unsupported types and ParentalControlKids. Any other mode drops the
        // kids-only types, so each mode sees a different type set.
        if (StoreChannel.isKidsMode()) {
            s.removeAll(MessageManager.kidsUnsupportedMessageTypes);
            s.remove("ParentalControlKids");
        } else {
            s.removeAll(MessageManager.kidsOnlyMessageTypes);
        }
        for (String type : s) {
            // These keys sit under Message.Info, not Message.System.Info. For example, type T
            // gives "Notify.<prefixId>.Message.Info.T".
            String key = "Notify." + prefixId + ".Message.Info." + type;
            j.put(key + ".Payload", "{\"MtcImDisplayNameKey\":\"${Sender}\",\"MtcImSenderUidKey\":\"${SenderUid}\",\"MtcImMsgIdKey\":\"${MsgIdx}\",\"MtcImImdnIdKey\":\"${ImdnId}\",\"MtcImInfoContentKey\":\"${Text}\",\"MtcImInfoTypeKey\":\"" + type + "\",\"MtcImLabelKey\":\"${Box}\",\"MtcImTimeKey\":\"${Time}\",\"MtcImUserDataKey\":\"${ImUserData}\"," + getToUidFragment() + ",\"resend\":\"${ResendIndex}\"}");
            j.put(key + ".Expiration", expiration);
            j.put(key + ".ResendCount", "0");
            j.put(key + ".ResendTimeout", "20");
            j.put(key + ".PassThrough", "1");
        }
    }

    public static void putTextMessage(JSONObject j, String prefixId, String expiration) throws JSONException {
        String key = "Notify." + prefixId + ".Message.Text";
        // The content goes under MtcImTextKey instead of MtcImInfoContentKey, and the info type is
        // fixed to Text.
        j.put(key + ".Payload", "{\"MtcImDisplayNameKey\":\"${Sender}\",\"MtcImSenderUidKey\":\"${SenderUid}\",\"MtcImMsgIdKey\":\"${MsgIdx}\",\"MtcImImdnIdKey\":\"${ImdnId}\",\"MtcImTextKey\":\"${Text}\",\"MtcImLabelKey\":\"${Box}\",\"MtcImTimeKey\":\"${Time}\",\"MtcImUserDataKey\":\"${ImUserData}\",\"MtcImInfoTypeKey\":\"Text\"," + getToUidFragment() + ",\"resend\":\"${ResendIndex}\"}");
        j.put(key + ".Expiration", expiration);
        j.put(key + ".ResendCount", "0");
        j.put(key + ".ResendTimeout", "20");
        j.put(key + ".PassThrough", "1");
    }

    /**
     * The two blocks are independent, so a call may write both entries, one of them, or neither.
     */
    public static void putJtSmsAndLiveLocation(JSONObject j, String prefixId, String expiration) throws JSONException {
        if (!StoreChannel.isKidsMode()) {
            String s = "JtSms";
            String key = "Notify." + prefixId + "." + s;
            j.put(key + ".Payload", "{\"Body\":\"${Body}\",\"ImdnId\":\"${ImdnId}\",\"Time\":\"${Time}\",\"FromPhone\":\"${FromPhone}\",\"FromCountry\":\"${FromCountry}\",\"ToPhone\":\"${ToPhone}\",\"ToCountry\":\"${ToCountry}\",\"Type\":\"" + s + "\"," + getToUidFragment() + ",\"resend\":\"${ResendIndex}\"}");
            j.put(key + ".Expiration", expiration);
            j.put(key + ".ResendCount", "0");
            j.put(key + ".ResendTimeout", "20");
            j.put(key + ".PassThrough", "1");
        }
        if (LiveLocationConfig.INSTANCE.isEnabled()) {
            String s = "LiveLocationRequest";
            String key = "Notify." + prefixId + "." + s;
            // Unlike the other payloads, this one has no resend field.
            j.put(key + ".Payload", "{\"Body\":\"${Body}\",\"Time\":\"${Time}\",\"Type\":\"" + s + "\"," + getToUidFragment() + "}");
            j.put(key + ".Expiration", expiration);
            j.put(key + ".ResendCount", "0");
            j.put(key + ".ResendTimeout", "20");
            j.put(key + ".PassThrough", "1");
        }
    }

    public static void putGroupUpdate(JSONObject j, String prefixId, String expiration) throws JSONException {
        String key = "Notify." + prefixId + ".Group.Update";
        // The payload carries only a command name, the recipient and the resend index; receivers
        // must fetch the group details elsewhere.
        j.put(key + ".Payload", "{\"command\":\"Group.Update\"," + getToUidFragment() + ",\"resend\":\"${ResendIndex}\"}");
        j.put(key + ".Expiration", expiration);
        j.put(key + ".ResendCount", "0");
        j.put(key + ".ResendTimeout", "20");
        j.put(key + ".PassThrough", "1");
    }

    public static void putInvite(JSONObject j, String prefixId, String expiration) throws JSONException {
        String key = "Notify." + prefixId + ".Invite";
        j.put(key + ".Payload", "{\"callType\":\"${MediaType}\",\"caller\":\"${Caller}\",\"callId\":\"${CallId}\",\"callerUid\":\"${CallerUid}\",\"createTime\":\"${CreateTime}\",\"callTypeString\":\"${CallTypeString}\",\"MtcImInfoTypeKey\":\"Call\"," + getToUidFragment() + ",\"resend\":\"${ResendIndex}\"}");
        j.put(key + ".Expiration", expiration);
        // Call invites resend up to 10 times with a timeout of 10, where every other kind uses 0
        // resends and a timeout of 20.
        j.put(key + ".ResendCount", "10");
        j.put(key + ".ResendTimeout", "10");
        j.put(key + ".PassThrough", "1");
    }
}
