/*
 * Runs one conference session on top of the ConfService singleton and the MtcConf2 native layer.
 * Public methods check the state field and the current ConferenceInfo, build small request
 * objects, hand them to ConfService, and return its request id or success flag. Results arrive
 * later as MtcNotification objects through onEvent, which dispatches on the event type or name,
 * updates the shared ConferenceInfo and member list, and passes the outcome to every registered
 * ConfListener. The state goes from 0 to 1 when a start or join call is accepted and to 2 in
 * dealJoinOk. It returns to 0 on join failure, leave, some terminate failures or logout, and that
 * clears the session. Chat messages that arrive while joining are queued and replayed once the
 * join completes.
 */
package app.conference2;

import android.os.Handler;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConf2;
import com.cyvabex.cloud.lemon.MtcConf2Constants;
import com.cyvabex.cloud.lemon.MtcConfDb;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one ConferenceInfo at a time. updateMap or putValue sets it just before entering
 * state 1, and resetConference clears it when the state returns to 0. Most handlers therefore
 * compare a notification's confId with it before acting.
 */
public class ConferenceImpl extends ConfEngine
        implements ConfService.Listener, MtcConf2Constants {

    /**
     * Current conference, or null while idle. Its getType() value is compared with every
     * notification confId and sent as confId in every request, so it serves as the conference id
     * throughout.
     */
    public ConferenceInfo mConferenceInfo;
    /**
     * Every notify* method walks this list by index and casts each entry to ConfListener, so only
     * ConfListener instances may be added.
     */
    public final List mListeners = new ArrayList();
    // 0 空闲, 1 加入中, 2 会议中
    public int mState;
    /**
     * Counts delayed retries after a terminate failure with reason 2500. It allows one retry, and
     * resetConference sets it back to 0 for the next session.
     */
    public int mCount = 0;
    /**
     * Written only by setEnabled. When false, volume changes still reach onSpeakersChanged, but no
     * per-member update callbacks are sent for them.
     */
    public boolean mIsJoin = false;
    // 加入完成前收到的会议消息
    public final List mOkNotifications = new ArrayList();

    /**
     * Takes the first listener and registers this object with ConfService as its
     * ConfService.Listener, which is how onEvent and notifyEvent are reached.
     */
    public ConferenceImpl(ConfListener l) {
        // Rejects null up front, because every notify* loop calls each stored listener directly.
        if (l == null) {
            throw new RuntimeException("JCConference callback cannot be null!");
        }
        mListeners.add(l);
        // Registration happens in the constructor, so notifications can arrive before any
        // conference is started; the handlers cope with a null mConferenceInfo.
        ConfService.getInstance().addListener(this);
    }

    /**
     * 预约会议
     */
    @Override
    public int sendCommand(ConferenceSummary summary) {
        // Sends the serialized summary as a MemberEntry2 with action 0 through
        // ConfService.reserve. Returns the service's request id, or -1 when summary is null or the
        // call is not accepted.
        int ret = -1;
        if (summary == null) {
            return ret;
        }
        // The action number is the only thing that separates this request from setOption,
        // getItemInfo, countItems and submitRequest, which all go through the same reserve entry
        // point.
        MemberEntry2 op = new MemberEntry2();
        op.action = 0;
        op.json = summary.toJson();
        CallResult operator = ConfService.getInstance().reserve(op);
        if (operator.success) {
            ret = operator.requestId;
        }
        ConfLog.logInfo(TAG, "预约会议 操作号:%d", ret);
        return ret;
    }

    /**
     * Reached from onEvent for event 24 (result true) and event 25 (result false), with errorCode
     * always 0 from those paths. Each listener gets onMuteAllResult with the same arguments.
     */
    public final void notifyMemberExtraSet(int requestId, boolean result, int errorCode) {
        ConfLog.logInfo(TAG, "设置成员扩展信息, 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onMuteAllResult(requestId, result, errorCode);
        }
    }

    @Override
    public int setOption(String key, ConferenceSummary.MemberEntry memberEntry) {
        // Sends a reserve request with action 4 keyed by the uuid in key. Returns -1 without
        // calling the service when key is null or empty.
        int ret = -1;
        if (TextUtils.isEmpty(key)) {
            return ret;
        }
        MemberEntry2 op = new MemberEntry2();
        op.action = 4;
        op.uuid = key;
        try {
            // The body carries the member's identity, display name and expand field as a JSON
            // object.
            JSONObject jsonObject = new JSONObject();
            String userIdentity = memberEntry.userIdentity;
            // When uriType is 1, the identity is first passed through MtcUser.Mtc_UserFormUri with
            // argument 2 before it is sent. Any other uriType sends the identity unchanged.
            if (memberEntry.uriType == 1) {
                userIdentity = MtcUser.Mtc_UserFormUri(2L, userIdentity);
            }
            jsonObject.put("userIdentity", userIdentity);
            jsonObject.put("memberName", memberEntry.memberName);
            jsonObject.put("memberExpand", memberEntry.memberExpand);
            op.json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ret changes from -1 only when the service reports success.
        CallResult operator = ConfService.getInstance().reserve(op);
        if (operator.success) {
            ret = operator.requestId;
        }

        ConfLog.logInfo(TAG, "deleteReserve ret:%d", ret);
        return ret;
    }

    /**
     * Works only in state 2. The message type and the sender id from getSelfUserId go into a JSON
     * header; the text is sent separately as content. dealChatMessage on the receiving side reads
     * this same header.
     */
    public boolean sendMessage(String type, String content, String toUserId) {
        if (mState != 2) {
            ConfLog.logError(TAG, "sendMessage 未在会议中");
            return false;
        }
        ParticipantInfo info = new ParticipantInfo();
        // The conference id comes from the current ConferenceInfo, which is set whenever the state
        // is 2.
        info.confId = mConferenceInfo.getType();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MESSAGE_TYPE", type);
            jsonObject.put("MESSAGE_SENDER", getSelfUserId());
            info.json = jsonObject.toString();

            info.content = content;
            // An empty or null toUserId sends without a toUri, as a broadcast. Otherwise the
            // recipient must be in the member list, and an unknown id returns false without
            // calling the service.
            if (!TextUtils.isEmpty(toUserId)) {
                //点对点
                MemberInfo member = mConferenceInfo.findMember(toUserId);
                if (member == null) {
                    ConfLog.logError(TAG, "no JCConferenceParticipant toUserId:%s", toUserId);
                    return false;
                }
                info.toUri = member.uri;
            }

            // true means only that ConfService accepted the request. No delivery result is awaited
            // here.
            CallResult operator = ConfService.getInstance().sendMessage(info);
            if (operator.success) {
                return true;
            }
            ConfLog.logError(TAG, "发送信息失败");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getItemInfo(String key) {
        // Sends a reserve request with action 5 and only the uuid, with no JSON body. An empty key
        // returns -1 without calling the service.
        int ret = -1;
        if (TextUtils.isEmpty(key)) {
            return ret;
        }
        MemberEntry2 op = new MemberEntry2();
        op.action = 5;
        op.uuid = key;
        CallResult operator = ConfService.getInstance().reserve(op);
        if (operator.success) {
            ret = operator.requestId;
        }

        ConfLog.logInfo(TAG, "deleteReserve ret:%d", ret);
        return ret;
    }

    /**
     * Does nothing when the state is unchanged, so listeners never see a transition to the same
     * value. The new value is stored before the side effects, and listeners get (new, old) only
     * after reset or DSP setup has run.
     */
    public final void setState(int state) {
        if (mState != state) {
            int oldState = mState;
            mState = state;
            // Entering 0 drops mConferenceInfo, the retry counter and the queued chat messages.
            // Callers that need the conference id afterwards must read it before calling
            // setState(0).
            if (mState == 0) {
                resetConference();
            } else if (mState == 2) {
                enableDsp();
            }
            notifyStateChanged(mState, oldState);
        }
    }

    @Override
    public boolean isRegistered(String streamUri) {
        // Requires state 2. It asks ConfService.controlMedia for op 4 with the given stream uri on
        // the current conference, and returns whether the service accepted.
        if (mState != 2) {
            ConfLog.logInfo(TAG, "setVideoStream 未在会议中");
            return false;
        }
        ZalvoVo op = new ZalvoVo();
        op.op = 4;
        op.confId = mConferenceInfo.getType();
        op.streamUri = streamUri;
        CallResult ret = ConfService.getInstance().controlMedia(op);
        if (ret.success) {
            ConfLog.logInfo(TAG, "setVideoStream");
            return true;
        }
        ConfLog.logError(TAG, "setVideoStream 调用失败");
        return false;
    }

    // 将 SDK 错误码转换为会议结果码
    public final int convertErrorCode(int errorCode) {
        // Only the listed SDK codes are remapped; any other value passes through unchanged. For
        // example, 2103 becomes 2 and 2528 becomes 17, while 1234 stays 1234.
        switch (errorCode) {
            case 2005:
                return 9;
            case 2103:
                return 2;
            case 2106:
                return 10;
            case 2517:
                return 15;
            case 2520:
                return 13;
            case 2505:
                return 12;
            case 2506:
                return 11;
            case 2001:
                return 8;
            case 2002:
                return 6;
            case 2003:
                return 7;
            case 2522:
                return 14;
            case 2523:
                return 16;
            case 2524:
                return 18;
            case 2526:
                return 19;
            case 2527:
                return 20;
            case 2528:
                return 17;
            default:
                return errorCode;
        }
    }

    @Override
    public boolean updateMap(String phones, boolean video, Map config) {
        // Only allowed from state 0. Otherwise the listener is told join failed with code 5 and
        // confId -1, and nothing is sent.
        if (mState != 0) {
            ConfLog.logInfo(TAG, "已有会议加入");
            notifyJoinResult(false, 5, -1);
            return false;
        }
        ConfSettings settings = new ConfSettings();
        // Mode 0 goes through the same startOrJoin call as putValue, which uses mode 1. The config
        // map is applied on top of these defaults by ConfSettings.applyConfig.
        settings.mode = 0;
        settings.confNumber = phones;
        settings.requestVideo = video;
        settings.applyConfig(config);
        CallResult ret = ConfService.getInstance().startOrJoin(settings);
        // A rejected call reports join failure with code 4 and confId -1 and leaves the state at
        // 0.
        if (!ret.success) {
            ConfLog.logInfo(TAG, "start 调用失败");
            notifyJoinResult(false, 4, -1);
            return false;
        }
        // The service's conference id is narrowed to int, and that value becomes the id all later
        // notification checks compare against.
        int confId = (int) ret.confId;
        mConferenceInfo = new ConferenceInfo(confId);
        mConferenceInfo.audioEnabled = settings.partUploadAudio;
        mConferenceInfo.videoEnabled = settings.partUploadVideo;
        // startType and lockState are copied only on this path; putValue leaves them at their
        // defaults. notifyConferenceStatus later turns non-empty values into startFlag and
        // lockFlag.
        mConferenceInfo.startType = settings.recordParam;
        mConferenceInfo.lockState = settings.cdnUri;
        // Entering state 1 is what makes chat notifications be queued until dealJoinOk moves to
        // state 2.
        setState(1);
        ConfLog.logInfo(TAG, "start confId " + confId);
        return true;
    }

    /**
     * Maps flags 1 to 4 to flag × 256, so 3 gives 768. Any other value, including 0 and negatives,
     * gives 0.
     */
    public final int getPictureSizeFlag(int flag) {
        if (flag == 1) {
            return 256;
        } else if (flag == 2) {
            return 512;
        } else if (flag == 3) {
            return 768;
        } else if (flag == 4) {
            return 1024;
        }
        return 0;
    }

    @Override
    public boolean isReady() {
        // Accepted in states 1 and 2. It sends a ConfService.leave request with type 1 and the
        // conference id in the timestamp field. The state is left unchanged here and only changes
        // when a later notification moves it.
        if (mState == 2 || mState == 1) {
            LogEntry op = new LogEntry();
            op.timestamp = mConferenceInfo.getType();
            op.type = 1;
            // Also called one second after a terminate failure with reason 2500, through the
            // Handler posted in onEvent.
            CallResult ret = ConfService.getInstance().leave(op);
            if (ret.success) {
                ConfLog.logInfo(TAG, "stop");
                return true;
            }
            ConfLog.logInfo(TAG, "stop 调用失败");
        } else {
            ConfLog.logInfo(TAG, "stop 未在会议中");
        }
        return false;
    }

    @Override
    public int getCount(String uris) {

        // Sends ConfService.leave with type 3 and the uris string as the message, with no state
        // check. Returns the request id, or -1 when the service rejects it.
        int ret = -1;
        LogEntry op = new LogEntry();
        op.message = uris;
        op.type = 3;
        CallResult callResult = ConfService.getInstance().leave(op);
        if (callResult.success) {
            ret = callResult.requestId;
        }
        return ret;
    }

    public final String getSelfUserId() {
        // The choice between uid and uri follows the MtcConfDb setting. This same form must match
        // member identities, because event 47 uses it to find the self entry and sendMessage puts
        // it in the sender header.
        return MtcConfDb.Mtc_ConfDbGetUseUid() ? MtcUe.Mtc_UeGetUid() : MtcUe.Mtc_UeGetUri();
    }

    //更新成员
    public final void updateCandidates(String jstring) {
        // Ignored unless in state 2. The incoming JSON list is treated as the full set of
        // candidates.
        if (mState != 2) {
            return;
        }
        List<MemberInfo> memberInfos = MemberInfo.parseList(jstring);
        List<String> candidateUris = new ArrayList<>();
        List<String> joinedUris = new ArrayList<>();

        // Every parsed identity is remembered as a candidate. An identity that is new to the
        // member list and not joined is added and reported in joinedUris.
        for (MemberInfo member : memberInfos) {
            String userIdentity = member.getUserIdentity();
            candidateUris.add(userIdentity);
            if (mConferenceInfo.findMember(userIdentity) == null) {
                if (!member.isJoined()) {
                    joinedUris.add(member.userIdentity);
                    mConferenceInfo.addMember(member);
                }
            }
        }

        List<String> leftUris = new ArrayList<>();
        // Walks backwards so remove(i) never shifts an entry that has not been visited yet.
        // Members that are not joined and are missing from the new list are dropped and reported
        // in leftUris. For example, with members A (joined), B and C and a new list [B, D], D is
        // added, C is removed, and A and B stay.
        for (int i = mConferenceInfo.members.size() - 1; i >= 0; i--) {
            MemberInfo member = (MemberInfo) mConferenceInfo.members.get(i);
            if (!member.isJoined() && !candidateUris.contains(member.userIdentity)) {
                leftUris.add(member.userIdentity);
                mConferenceInfo.members.remove(i);
            }
        }

        notifyCandidatesChanged(joinedUris, leftUris);
    }

    /**
     * Finishes joining only when both halves have arrived: event 47 sets allowScreenShare and
     * event 1 sets allowChat, in either order. Until both flags are true, the call returns without
     * changing state.
     */
    public final void dealJoinOk(MtcNotification.ConferenceNotification.ConferenceInfo joinInfo) {
        if (mConferenceInfo == null) {
            ConfLog.logError(TAG, "dealConfJoinOk mConferenceInfo null");
            return;
        }
        if (mConferenceInfo.getType() != joinInfo.confId) {
            ConfLog.logError(TAG, "onNotify CONF2_JOIN_OK _confId 错误");
            return;
        }

        if (mConferenceInfo.allowChat && mConferenceInfo.allowScreenShare) {
            // autoStart is true only when event 1 arrived before event 47 and muted the speaker.
            // The speaker is unmuted here, and the flag is cleared only if the native call returns
            // 0.
            if (mConferenceInfo.autoStart) {
                int dspret = MtcConf2.Mtc_Conf2SetSpkMute(mConferenceInfo.getType(), false);
                if (dspret == 0) {
                    mConferenceInfo.autoStart = false;
                }
                ConfLog.logInfo(TAG, "dealConfJoinOk Mtc_Conf2SetSpkMute false");
            }
            // The state moves to 2 before the join result is sent, so listeners reacting to
            // onConferenceJoin can already call the in-conference methods.
            setState(2);
            notifyJoinResult(true, 0, mConferenceInfo.getType());
            // allowHandsUp holds the selfPresent value from event 47. When it is set, listeners
            // also get a status command, type 8.
            if (mConferenceInfo.allowHandsUp) {
                notifyConferenceStatus();
            }
            //处理等待消息
            if (mOkNotifications.size() > 0) {
                for (MtcNotification notification : (List<MtcNotification>) mOkNotifications) {
                    dealChatMessage(notification);
                }
                mOkNotifications.clear();
            }
        }
    }

    public final void dealChatMessage(MtcNotification nt) {
        try {
            // The chat type field is parsed as the JSON header that sendMessage builds. optString
            // returns an empty string for missing keys.
            JSONObject jsonObject = new JSONObject(nt.conference.chatDataInfo.type);
            String type = jsonObject.optString("MESSAGE_TYPE");
            String userId = jsonObject.optString("MESSAGE_SENDER");
            // Only PUBLIC_CHAT and PRIVATE_CHAT go to notifyChatMessage, with the broadcast flag
            // true just for PUBLIC_CHAT. Every other type goes to notifyReceivedMessage with the
            // type as given.
            if (TextUtils.equals(type, "PUBLIC_CHAT") || TextUtils.equals(type, "PRIVATE_CHAT")) {
                notifyChatMessage(nt.conference.chatDataInfo.content, userId, TextUtils.equals(type, "PUBLIC_CHAT"));
            } else {
                notifyReceivedMessage(type, nt.conference.chatDataInfo.content, userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(nt.conference.chatDataInfo.userUri)) {
                MtcNotification.ConferenceNotification.ChatDataInfo message = nt.conference.chatDataInfo;
                notifyReceivedMessage("text", message.content, message.userUri);
            }
        }
    }

    public final void dealPropChanged(MtcNotification notification) {
        // A host id that differs from the stored one is stored and announced as command type 5.
        // TextUtils.equals treats two nulls as equal, so null to null is not a change.
        String _hostId = notification.conference.propertyChangedInfo.data;
        if (!TextUtils.equals(mConferenceInfo.hostId, _hostId)) {
            mConferenceInfo.hostId = _hostId;
            ConfRoleChange change = new ConfRoleChange();
            change.type = 5;
            notifyCommand(change);
        }

        String _shareUserId = notification.conference.propertyChangedInfo.screenUser;
        // A screen-share user that goes from empty to set sends type 6, and from set to empty
        // sends type 7. Any other difference, such as one user replacing another, also sends type
        // 6. The extra uri and the user id are stored before notifying, so listeners read the new
        // values.
        if (!TextUtils.equals(mConferenceInfo.screenUserId, _shareUserId)) {
            ConfLog.logInfo(TAG, "dealConfPropChanged mConferenceInfo.mScreenUserId:%s, screenUserid:%s", mConferenceInfo.screenUserId, _shareUserId);
            ConfRoleChange change = new ConfRoleChange();
            if (TextUtils.isEmpty(mConferenceInfo.screenUserId) && !TextUtils.isEmpty(_shareUserId)) {
                change.type = 6;
            } else if (!TextUtils.isEmpty(mConferenceInfo.screenUserId) && TextUtils.isEmpty(_shareUserId)) {
                change.type = 7;
            } else {
                change.type = 6;
            }
            mConferenceInfo.screenShareExtra = notification.conference.propertyChangedInfo.screenUri;
            mConferenceInfo.screenUserId = _shareUserId;
            notifyCommand(change);
        }
    }

    /**
     * Flags are only raised to 1 here and never lowered, then command type 8 is sent. They come
     * from the startType and lockState strings that updateMap copies from the start settings.
     */
    public final void notifyConferenceStatus() {
        if (!TextUtils.isEmpty(mConferenceInfo.lockState)) {
            mConferenceInfo.lockFlag = 1;
        }
        if (!TextUtils.isEmpty(mConferenceInfo.startType)) {
            mConferenceInfo.startFlag = 1;
        }
        ConfRoleChange change = new ConfRoleChange();
        change.type = 8;
        notifyCommand(change);
    }

    public final void dealParticipantInfo(MtcNotification notification) {
        // Only event 43 is handled, even though onEvent already routes by that type.
        if (notification.conference.eventType != 43) {
            return;
        }
        ConferenceInfo confInfo = ConferenceInfo.parse(notification.conference.inviteInfo.conference);
        MemberInfo info = new MemberInfo();
        ConfPair data = new ConfPair();
        try {
            // The entry whose identity equals changeUser fills info. Every other entry overwrites
            // data, so data ends up with the last such entry. For example, with [A, B, C] and
            // changeUser B, info is B and data holds C and C's memberExpand.
            JSONArray infoUpdate = new JSONArray(notification.conference.inviteInfo.memberList);
            for (int i = 0; i < infoUpdate.length(); i++) {
                JSONObject memberInfo = infoUpdate.getJSONObject(i);
                String uid = memberInfo.optString("userIdentity");
                if (TextUtils.equals(uid, notification.conference.inviteInfo.changeUser)) {
                    info.userIdentity = uid;
                    info.memberName = memberInfo.optString("memberName");
                    info.isChairman = memberInfo.optInt("isChairman") == 1;
                } else {
                    data.first = uid;
                    data.second = memberInfo.optString("memberExpand");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyMemberInfo(confInfo, info, data);
    }

    public final void dealInviteResult(boolean result, MtcNotification notification) {
        // Events 20 and 21 share this path. The pending ConfNotice with the same request id is
        // removed first, so each result is routed once.
        if (mConferenceInfo == null) {
            ConfLog.logError(TAG, "dealInviteResult mConferenceInfo null");
            return;
        }
        ConfNotice event = mConferenceInfo.findEvent(notification.id);
        mConferenceInfo.removeEvent(event);
        // Only records created by findIndex have kind 4, and their results go to
        // onImportCandidatesResult. Any other record, or no record at all, goes to
        // notifyInviteResult.
        if (event != null && event.kind == 4) {
            notifyCandidatesImported(notification.id, result, 0);
        } else {
            notifyInviteResult(notification.id, result, 0);
        }
    }

    public final void dealReserveInfo(MtcNotification notification) {
        // Only event 44 is handled. The summary comes from the notification's conference JSON, and
        // absent keys become "" or 0 through the opt* getters.
        if (notification.conference.eventType != 44) {
            return;
        }
        ConferenceSummary conferenceSummary = new ConferenceSummary();
        try {
            JSONObject jsonObject = new JSONObject(notification.conference.reserveStartInfo.conference);
            conferenceSummary.confUuid = jsonObject.optString("confUuid");
            conferenceSummary.confId = jsonObject.optString("confId");
            conferenceSummary.password = jsonObject.optString("password");
            conferenceSummary.title = jsonObject.optString("title");
            conferenceSummary.createUserIdentity = jsonObject.optString("createUserIdentity");
            conferenceSummary.mediaType = jsonObject.optInt("isConfOpenVideo");
            conferenceSummary.startTime = jsonObject.optLong("startTime");
            conferenceSummary.keepDuration = jsonObject.optInt("keepDuration");
            conferenceSummary.confStatus = jsonObject.optInt("confStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        notifyConferenceInfo(conferenceSummary);
    }

    /**
     * Runs only from setState(0), so every exit path also drops queued messages and the retry
     * count.
     */
    public final void resetConference() {
        mConferenceInfo = null;
        mCount = 0;
        mOkNotifications.clear();
    }

    public final void enableDsp() {
        // DSP is enabled globally first, then receive-side ANR is turned on for this conference id
        // with argument 3. mConferenceInfo must be non-null, as it is when setState(2) calls this.
        MtcConf.Mtc_ConfDspSetEnable(true);
        MtcConf2.Mtc_Conf2DspSetRxAnr(mConferenceInfo.getType(), true, (short) 3);
    }

    /**
     * The counts JSON and the item array are parsed independently, so a failure in one keeps the
     * other. Missing count keys become 0 through optInt. An empty input leaves its field
     * unassigned by this method.
     */
    public final ConfGroup parseStatistics(String map, String json) {
        ConfGroup statistics = new ConfGroup();
        if (!TextUtils.isEmpty(map)) {
            try {
                JSONObject jsonObject = new JSONObject(map);
                statistics.byKey = new HashMap<>();
                statistics.byKey.put("ReservedCountKey", jsonObject.optInt("reserveConf"));
                statistics.byKey.put("StartedCountKey", jsonObject.optInt("startConf"));
                statistics.byKey.put("CanceledCountKey", jsonObject.optInt("cancelConf"));
                statistics.byKey.put("EndedCountKey", jsonObject.optInt("endConf"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                statistics.items = new ArrayList<>();
                // If an element fails to parse, items keeps the summaries built before it.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ConferenceSummary conferenceSummary = ConferenceSummary.parse(jsonObject.toString());
                    statistics.items.add(conferenceSummary);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return statistics;
    }

    public final ConferenceInfo getConferenceIfMatch(int confId) {
        // Returns null both while idle and when a notification names a different conference. Most
        // handlers use this to drop stale or foreign notifications.
        if (mConferenceInfo != null && mConferenceInfo.getType() == confId) {
            return mConferenceInfo;
        }
        return null;
    }

    public final List parseReserveList(List<String> jsonList) {
        // Builds one summary per JSON string, keeping the input order.
        List list = new ArrayList();
        for (String json : jsonList) {
            ConferenceSummary summary = ConferenceSummary.parse(json);
            list.add(summary);
        }
        return list;
    }

    /**
     * Reached for events 6 (result true) and 7 (result false), with errorCode always 0 from those
     * paths.
     */
    public final void notifyCancelReserve(int requestId, boolean result, int errorCode) {
        ConfLog.logInfo(TAG, "取消预约, 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onCancelReserveResult(requestId, result, errorCode);
        }
    }

    public final void notifyCandidatesChanged(List joinedUris, List leftUris) {
        // Reads the member count, so this is called only while mConferenceInfo is set, as
        // updateCandidates guarantees.
        ConfLog.logInfo(TAG, "notifyCandidatesChanged 会议成员 count:%d", mConferenceInfo.getMembers().size());
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onConferenceCandidatesChanged(joinedUris, leftUris);
        }
    }

    /**
     * Reached for events 22 and 23, the results of the request getNumber sends. Listeners get
     * onTransferChairmanResult.
     */
    public final void notifyHostChanged(int requestId, boolean result, int errorCode) {
        ConfLog.logInfo(TAG, "更改主席, 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onTransferChairmanResult(requestId, result, errorCode);
        }
    }

    public final void notifyChatMessage(String message, String userId, boolean isBroadcast) {
        // Chat messages go to each listener's onInviteStateChanged with the text, the sender id
        // and the broadcast flag.
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onInviteStateChanged(message, userId, isBroadcast);
        }
    }

    public final void notifyCommand(ConfRoleChange change) {
        // Shared by property changes, the status refresh, role-change failure, received commands
        // and events 49 and 50. Listeners tell these apart by change.type.
        ConfLog.logInfo(TAG, "收到会议命令, command type:%s", change.type);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onCommandReceivedResult(change);
        }
    }

    @Override
    public void onEvent(MtcNotification notification) {
        // Only notifications of type 9 are handled; all others are ignored. Branches keyed on
        // conference.name are checked only when no eventType branch above them matched.
        if (notification.type == 9) {
            // Event 47 is one of the two halves of joining. It fills in conference details and
            // members, then hands over to dealJoinOk, which waits for event 1 as well.
            if (notification.conference.eventType == 47) {
                ConfLog.logInfo(TAG, "CONF2_MSG_JOIN_OK");
                MtcNotification.ConferenceNotification.ConferenceInfo joinInfo = notification.conference.joinOkInfo;
                if (mConferenceInfo == null) {
                    ConfLog.logError(TAG, "dealConfJoinOk mConferenceInfo null");
                    return;
                }
                if (mConferenceInfo.getType() != joinInfo.confId) {
                    ConfLog.logError(TAG, "onNotify CONF2_JOIN_OK _confId 错误");
                    return;
                }

                // A second event 47 for the same session is ignored, because allowScreenShare is
                // the marker that this half has been processed.
                if (mConferenceInfo.allowScreenShare) {
                    ConfLog.logError(TAG, "onNotify msgJoinOk true");
                    return;
                }
                // The flag is set before parsing, so dealJoinOk sees this half as done even if the
                // fields below come out empty.
                mConferenceInfo.allowScreenShare = true;
                mConferenceInfo.parseJson(joinInfo.conference);
                mConferenceInfo.retryCount = joinInfo.viewMode;
                mConferenceInfo.priority = joinInfo.qualityGrade;
                mConferenceInfo.propInfo = joinInfo.deliveryUri;
                mConferenceInfo.allowHandsUp = joinInfo.selfPresent;

                // Hidden members are kept out of the member list. They are still searched for self
                // below, which uses the full parsed list.
                List<MemberInfo> memberInfos = MemberInfo.parseList(joinInfo.memberList);
                for (MemberInfo member : memberInfos) {
                    if (member.isHidden()) {
                        continue;
                    }
                    mConferenceInfo.addMember(member);
                }

                // The entry matching getSelfUserId() is stored in chairman. The permission checks
                // and the local audio and video toggles read this field later. If nothing matches,
                // the field is left unchanged.
                for (MemberInfo member : memberInfos) {
                    if (TextUtils.equals(member.getUserIdentity(), getSelfUserId())) {
                        mConferenceInfo.chairman = member;
                        ConfLog.logInfo(TAG, "dealConfJoinOk mSelf userId:%s", member.getUserIdentity());
                        break;
                    }
                }

                dealJoinOk(notification.conference.joinOkInfo);
            } else if (notification.conference.eventType == 1) {
                ConfLog.logInfo(TAG, "CONF2_JOIN_OK");
                MtcNotification.ConferenceNotification.ConferenceInfo joinInfo = notification.conference.joinOkInfo;
                if (mConferenceInfo == null) {
                    ConfLog.logError(TAG, "dealConfJoinOk mConferenceInfo null");
                    return;
                }

                if (mConferenceInfo.getType() != joinInfo.confId) {
                    ConfLog.logError(TAG, "onNotify CONF2_JOIN_OK _confId 错误");
                    return;
                }

                // When event 47 has not arrived yet, the speaker is muted and autoStart records
                // it, so dealJoinOk can unmute once both halves are in.
                if (!mConferenceInfo.allowScreenShare) {
                    int dspret = MtcConf2.Mtc_Conf2SetSpkMute(mConferenceInfo.getType(), true);
                    if (dspret == 0) {
                        mConferenceInfo.autoStart = true;
                    }
                    ConfLog.logInfo(TAG, "CONF2_JOIN_OK Mtc_Conf2SetSpkMute true");
                }
                mConferenceInfo.allowChat = true;
                mConferenceInfo.screenUserId = joinInfo.screenUser;
                mConferenceInfo.screenShareExtra = joinInfo.screenUri;
                mConferenceInfo.hostId = joinInfo.data;

                dealJoinOk(notification.conference.joinOkInfo);
            } else if (notification.conference.eventType == 2) {
                if (mConferenceInfo == null) {
                    ConfLog.logInfo(TAG, "CONF2_JOIN_FAIL mConferenceInfo null");
                    return;
                }
                ConferenceInfo conference = getConferenceIfMatch(notification.conference.joinFailInfo.confId);
                if (conference == null) {
                    ConfLog.logError("onNotify", "CONF2_JOIN_FAIL mConfId 错误");
                    return;
                }
                // The id is read before setState(0), because resetConference nulls
                // mConferenceInfo.
                int confId = mConferenceInfo.getType();
                setState(0);
                // The detail text "authenticated failure" always reports 21. Otherwise the SDK
                // reason is converted; for example, reason 2001 is reported as 8.
                notifyJoinResult(false, TextUtils.equals(notification.conference.joinFailInfo.detailReason,
                        "authenticated failure") ? 21 : convertErrorCode(notification.conference.joinFailInfo.reason), confId);
            } else if (notification.conference.eventType == 3) {
                if (mConferenceInfo == null) {
                    ConfLog.logInfo(TAG, "CONF2_LEAVE mConferenceInfo null");
                    return;
                }
                ConferenceInfo conference = getConferenceIfMatch(notification.conference.leaveInfo.confId);
                if (conference == null) {
                    ConfLog.logError(TAG, "CONF2_LEAVE mConfId 错误");
                    return;
                }

                int confId = mConferenceInfo.getType();
                setState(0);
                notifyLeft(convertErrorCode(notification.conference.leaveInfo.reason), confId);
            } else if (notification.conference.eventType == 39) {
                if (mConferenceInfo == null) {
                    ConfLog.logError(TAG, "CONF2_TERMINATE_FAIL mConferenceInfo null");
                    return;
                }
                ConferenceInfo conference = getConferenceIfMatch(notification.conference.terminateFailInfo.confId);
                if (conference == null) {
                    ConfLog.logError(TAG, "JCConf2 TerminateFail confId 错误");
                    return;
                }

                int reason = notification.conference.terminateFailInfo.reason;
                if (2500 == reason) {
                    // 结束失败时延迟重试一次, 仍失败则离开
                    if (mCount < 1) {
                        ++mCount;
                        // new Handler() binds to the Looper of the thread delivering this
                        // notification, so that thread must have one. The posted task runs on it
                        // later, after any state change in between.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ConferenceImpl.this.isReady();
                            }
                        }, 1000L);
                    } else {
                        isConnected();
                    }
                } else if (2517 == reason) {
                    int confId = mConferenceInfo.getType();
                    setState(0);
                    notifyLeft(9, confId);
                }
            } else if (TextUtils.equals(notification.conference.name, "MtcConf2TermOkNotification")) {
                notifyLeaveReason(notification.id, true, 0);
            } else if (TextUtils.equals(notification.conference.name, "MtcConf2TermFailNotification")) {
                notifyLeaveReason(notification.id, false, 0);
            } else if (notification.conference.eventType == 16) {
                ConferenceInfo conference = getConferenceIfMatch((notification.conference.memberJoinInfo.confId));
                if (conference == null) {
                    ConfLog.logError(TAG, "CONF2_REMOVE_PARTICIPANT mConfId 错误");
                    return;
                }

                MtcNotification.ConferenceNotification.MemberJoinInfo mInfo = notification.conference.memberJoinInfo;
                // A chairman notice only refreshes the status command, and only in state 2.
                if (mInfo.chairman) {
                    if (mState == 2) {
                        notifyConferenceStatus();
                    }
                } else if (mInfo.joined) {
                    // The member is looked up by uri. An unknown uri creates a bare member. A
                    // known member gets its video re-requested with the size flag that setFlagFor
                    // stored in memberRoleFlags; that call does nothing outside state 2.
                    MemberInfo member = mConferenceInfo.findMemberByUri(mInfo.uri);
                    if (member == null) {
                        member = new MemberInfo(notification.conference.memberJoinInfo.uri);
                        mConferenceInfo.addMember(member);
                    } else {
                        setFlagFor(member.userIdentity, member.memberRoleFlags);
                    }
                    member.stateReady = true;
                    if (mState == 2 && member.infoReady) {
                        notifyMemberJoined(member);
                    }
                } else {
                    // Here uri carries a JSON member list, and only its first entry is used.
                    // Hidden members are ignored entirely.
                    MemberInfo member = (MemberInfo) MemberInfo.parseList(mInfo.uri).get(0);
                    if (member.isHidden()) {
                        return;
                    }
                    mConferenceInfo.addMember(member);
                    // Looked up again after addMember, so infoReady is set on the instance held in
                    // the list.
                    member = mConferenceInfo.findMember(member.userIdentity);
                    member.infoReady = true;
                    if (mState == 2 && member.stateReady) {
                        notifyMemberJoined(member);
                    }
                }
            } else if (notification.conference.eventType == 17) {
                // Member removal applies only to the current conference in state 2. An unknown
                // identity is only logged.
                if (mConferenceInfo == null) {
                    ConfLog.logError(TAG, "CONF2_REMOVE_PARTICIPANT mConferenceInfo null");
                    return;
                }
                ConferenceInfo conference = getConferenceIfMatch(notification.conference.leaveInfo2.confId);
                if (conference == null || mState != 2) {
                    ConfLog.logError(TAG, "CONF2_REMOVE_PARTICIPANT mConfId 错误");
                    return;
                }

                String userId = notification.conference.leaveInfo2.userIdentity;
                MemberInfo member = mConferenceInfo.findMember(userId);
                if (member != null) {
                    mConferenceInfo.members.remove(member);
                    notifyMemberLeft(member);
                } else {
                    ConfLog.logError(TAG, "无该成员");
                }
            } else if (notification.conference.eventType == 18) {
                if (mConferenceInfo == null) {
                    ConfLog.logError(TAG, "CONF2_PARTICIPANT_CHANGED mConferenceInfo null");
                    return;
                }
                ConferenceInfo conference = getConferenceIfMatch(notification.conference.memberList.confId);
                if (conference == null || mState != 2) {
                    ConfLog.logError(TAG, "CONF2_PARTICIPANT_CHANGED mConfId 错误");
                    return;
                }

                List<MemberInfo> memberInfos = MemberInfo.parseList(notification.conference.memberList.memberList);
                if (memberInfos == null || memberInfos.size() <= 0) {
                    ConfLog.logError(TAG, "CONF2_PARTICIPANT_CHANGED memberList: %s", notification.conference.memberList.memberList);
                } else {
                    for (int i = 0; i < memberInfos.size(); i++) {
                        MemberInfo m = memberInfos.get(i);
                        if (m.isHidden()) {
                            continue;
                        }

                        MemberInfo member = mConferenceInfo.findMember(m.userIdentity);
                        if (member == null || !member.isJoined()) {
                            ConfLog.logInfo(TAG, "CONF2_PARTICIPANT_CHANGED 无该成员 userId:%s", m.userIdentity);
                            mConferenceInfo.addMember(m);
                            notifyMemberJoined(mConferenceInfo.findMember(m.userIdentity));
                        } else {
                            // The differences are computed before addMember stores the new data,
                            // so the flags compare old values with new ones. Listeners receive the
                            // instance found before the update.
                            MemberInfo.ChangeFlags flags = member.diffFrom(m);
                            mConferenceInfo.addMember(m);
                            notifyMemberUpdated(member, flags);
                        }
                    }
                }
            } else if (notification.conference.eventType == 45) {
                if (mConferenceInfo == null) {
                    ConfLog.logError(TAG, "CONF2_PARTICIPANT_CHANGED mConferenceInfo null");
                    return;
                }
                List<MemberInfo> memberInfos;
                ConferenceInfo conference = getConferenceIfMatch(notification.conference.memberList.confId);
                if (conference == null || mState != 2) {
                    ConfLog.logError(TAG, "CONF2_PARTICIPANT_CHANGED mConfId 错误");
                    return;
                }
                memberInfos = MemberInfo.parseList(notification.conference.memberList.memberList);
                if (memberInfos != null && memberInfos.size() > 0) {
                    MemberInfo m = memberInfos.get(0);
                    MemberInfo member = mConferenceInfo.findMember(m.userIdentity);
                    if (member != null) {
                        member.memberExpand = m.memberExpand;
                        MemberInfo.ChangeFlags changeFlags = new MemberInfo.ChangeFlags();
                        changeFlags.expandChanged = true;
                        notifyMemberUpdated(member, changeFlags);
                    }
                } else {
                    ConfLog.logError(TAG, "CONF2_PARTICIPANT_CHANGED memberList: %s", notification.conference.memberList.memberList);
                }
            } else if (notification.conference.eventType == 42) {
                if (mConferenceInfo == null) {
                    ConfLog.logError(TAG, "CONF2_CANDIDATES_CHANGED mConferenceInfo null");
                    return;
                }
                ConferenceInfo conference = getConferenceIfMatch(notification.conference.updateMemberInfo.confId);
                if (conference == null || mState != 2) {
                    return;
                }
                updateCandidates(notification.conference.updateMemberInfo.memberList);
            } else if (notification.conference.eventType == 19) {
                if (mConferenceInfo == null) {
                    ConfLog.logError(TAG, "CONF2_VOLUME_CHANGED mConferenceInfo null");
                    return;
                }
                ConferenceInfo conference = getConferenceIfMatch(notification.conference.volumeInfo.confId);
                if (conference == null || mState != 2) {
                    ConfLog.logError(TAG, "CONF2_VOLUME_CHANGED mConfId 错误");
                    return;
                }

                List<MemberInfo> memberInfos = new ArrayList<>();
                MtcNotification.ConferenceNotification.VolumeInfo volumeInfo = notification.conference.volumeInfo;
                for (String userId : (Set<String>) volumeInfo.volumeMap.keySet()) {
                    MemberInfo member = mConferenceInfo.findMember(userId);
                    if (member == null || !member.isJoined()) {
                        ConfLog.logError(TAG, "无该成员");
                        continue;
                    }
                    int volumes = (Integer) volumeInfo.volumeMap.get(userId);
                    //音量角标变化
                    boolean changed = member.volumeLevel(volumes) != member.getVolumeLevel();
                    member.updateVolume(volumes);
                    if (mIsJoin && changed) {
                        MemberInfo.ChangeFlags changeFlags = new MemberInfo.ChangeFlags();
                        changeFlags.volumeChanged = true;
                        notifyMemberUpdated(member, changeFlags);
                    }
                    // Every known joined member in the report goes into the speakers list, whether
                    // its level changed or not.
                    memberInfos.add(member);
                }
                notifyVolumeChanged(memberInfos);
            } else if (notification.conference.eventType == 40) {
                if (mConferenceInfo == null) {
                    ConfLog.logError(TAG, "CONF2_MUTE_OR_UNMUTE_OK mConferenceInfo null");
                    return;
                }
            } else if (notification.conference.eventType == 41) {
                if (mConferenceInfo == null) {
                    ConfLog.logError(TAG, "CONF2_MUTE_OR_UNMUTE_FAIL mConferenceInfo null");
                    return;
                }

            } else if (notification.conference.eventType == 48) {
                ConfRoleChange change = new ConfRoleChange();
                change.type = 13;
                ConfRoleChange.MemberRoleData data = new ConfRoleChange.MemberRoleData();
                change.roleChange = data;
                data.enabled = false;
                String _limit = notification.conference.changeRoleFailInfo.detailReason;
                if ("JSMConf.video_member_role_full_error".equals(_limit)) {
                    data.role = 0;
                    data.mode = 1;
                } else if ("JSMConf.audio_member_role_full_error".equals(_limit)) {
                    data.role = 1;
                    data.mode = 2;
                }
                notifyCommand(change);
            } else if (notification.conference.eventType == 51) {
                ConfNotice event = mConferenceInfo == null ? null : mConferenceInfo.findEvent(notification.id);
                if (event != null) {
                    mConferenceInfo.removeEvent(event);
                    boolean result = sendMessage(TextUtils.isEmpty(event.value) ? "PUBLIC_CHAT" : "PRIVATE_CHAT", event.name, event.value);
                    notifySendMessageResult(notification.id, result, 0);
                }
            } else if (notification.conference.eventType == 52) {
                ConfNotice event = mConferenceInfo == null ? null : mConferenceInfo.findEvent(notification.id);
                if (event != null) {
                    mConferenceInfo.removeEvent(event);
                    notifySendMessageResult(notification.id, false, convertErrorCode(notification.conference.validChatReason));
                }
            } else if (notification.conference.eventType == 12) {
                notifyLockResult(notification.id, true, 0);
            } else if (notification.conference.eventType == 13) {
                notifyLockResult(notification.id, false, 0);
            } else if (notification.conference.eventType == 33) {
                notifyLockResult(notification.id, true, 0);
            } else if (notification.conference.eventType == 34) {
                notifyLockResult(notification.id, false, 0);
            } else if (notification.conference.eventType == 14) {
                notifyDelayRemind(notification.id, true, 0);
            } else if (notification.conference.eventType == 15) {
                notifyDelayRemind(notification.id, false, 0);
            } else if (notification.conference.eventType == 4) {
                ConferenceSummary summary = null;
                int reason = 0;
                MtcNotification.ConferenceNotification.ReserveResultInfo reserveResult = notification.conference.reserveResult;
                if (reserveResult.success) {
                    summary = new ConferenceSummary();
                    MtcNotification.ConferenceNotification.ReserveResultInfo reserved = notification.conference.reserveResult;
                    summary.confUuid = reserved.uuid;
                    summary.confId = reserved.confId;
                } else {
                    reason = TextUtils.equals(reserveResult.detailReason, "authenticated failure") ? 21 : convertErrorCode(notification.conference.reserveResult.reason);
                }
                notifyReserveResult(notification.id, notification.conference.reserveResult.success, reason, summary);
            } else if (notification.conference.eventType == 44) {
                dealReserveInfo(notification);
            } else if (notification.conference.eventType == 6) {
                notifyCancelReserve(notification.id, true, 0);
            } else if (notification.conference.eventType == 7) {
                notifyCancelReserve(notification.id, false, 0);
            } else if (notification.conference.eventType == 8) {
                notifyReserveUpdated(notification.id, true, 0);
            } else if (notification.conference.eventType == 9) {
                notifyReserveUpdated(notification.id, false, 0);
            } else if (TextUtils.equals(notification.conference.name, "MtcConf2DeleteReserveOkNotification")) {
                notifyReserveDeleted(notification.id, true, 0);
            } else if (TextUtils.equals(notification.conference.name, "MtcConf2DeleteReserveFailNotification")) {
                notifyReserveDeleted(notification.id, false, 0);
            } else if (TextUtils.equals(notification.conference.name, "MtcConf2ReserveAddMemberOkNotification")) {
                notifyReserveMemberAdded(notification.id, true, 0);
            } else if (TextUtils.equals(notification.conference.name, "MtcConf2ReserveAddMemberFailNotification")) {
                notifyReserveMemberAdded(notification.id, false, 0);
            } else if (TextUtils.equals(notification.conference.name, "MtcConf2ReserveRemoveSelfOkNotification")) {
                notifyReserveSelfRemoved(notification.id, true, 0);
            } else if (TextUtils.equals(notification.conference.name, "MtcConf2ReserveRemoveSelfFailNotification")) {
                notifyReserveSelfRemoved(notification.id, false, 0);
            } else if (notification.conference.eventType == 10) {
                MtcNotification.ConferenceNotification.RefreshInfo refreshInfo = notification.conference.refreshInfo;
                notifyReserveListResult(notification.id, true, 0, refreshInfo.updateTime, parseReserveList(refreshInfo.list), parseReserveList(refreshInfo.updatedList), refreshInfo.removedList);
            } else if (notification.conference.eventType == 11) {
                notifyReserveListResult(notification.id, false, 0, 0L, null, null, null);
            } else if (notification.conference.eventType == 20) {
                dealInviteResult(true, notification);
            } else if (notification.conference.eventType == 21) {
                dealInviteResult(false, notification);
            } else if (notification.conference.eventType == 43) {
                dealParticipantInfo(notification);
            } else if (notification.conference.eventType == 22) {
                notifyHostChanged(notification.id, true, 0);
            } else if (notification.conference.eventType == 23) {
                notifyHostChanged(notification.id, false, 0);
            } else if (notification.conference.eventType == 49) {
                ConfRoleChange change = new ConfRoleChange();
                change.type = 15;
                notifyCommand(change);
            } else if (notification.conference.eventType == 50) {
                ConfRoleChange change = new ConfRoleChange();
                change.type = 16;
                notifyCommand(change);
            } else if (notification.conference.eventType == 24) {
                notifyMemberExtraSet(notification.id, true, 0);
            } else if (notification.conference.eventType == 25) {
                notifyMemberExtraSet(notification.id, false, 0);
            } else if (notification.conference.eventType == 29) {
                ConferenceInfo confInfo = getConferenceIfMatch(notification.conference.propertyChangedInfo.confId);
                if (confInfo == null || mState != 2) {
                    ConfLog.logError(TAG, "CONF2_PROP_CNANGED mConfId 错误");
                    return;
                }

                dealPropChanged(notification);

            } else if (notification.conference.eventType == 26) {
                ConferenceInfo confInfo = getConferenceIfMatch(notification.conference.chatDataInfo.confId);
                if (confInfo == null) {
                    ConfLog.logError(TAG, "CONF2_MESSAGE_RECEIVED mConfId 错误");
                    return;
                }

                if (mState == 1) {
                    mOkNotifications.add(notification);
                    return;
                }
                dealChatMessage(notification);

            } else if (notification.conference.eventType == 31) {
                MtcNotification.ConferenceNotification.QueryInfo instantQuery = notification.conference.queryInfo;
                notifyConferenceStatistics(notification.id, true, 0, parseStatistics(instantQuery.count, instantQuery.list));
            } else if (notification.conference.eventType == 32) {
                notifyConferenceStatistics(notification.id, false, 0, null);
            } else if (notification.conference.eventType == 35) {
                ConferenceSummary confInfo = ConferenceSummary.parse(notification.conference.queryReservedInfo.detail);
                notifySingleConfQueried(notification.id, true, 0, confInfo);
            } else if (notification.conference.eventType == 36) {
                notifySingleConfQueried(notification.id, false, 0, null);
            } else if (notification.conference.eventType == 30) {
                if (mConferenceInfo == null) {
                    ConfLog.logError(TAG, "CONF2_COMMAND_RECEIVED mConferenceInfo null");
                    return;
                }
                ConferenceInfo confInfo = getConferenceIfMatch(notification.conference.unknownEvent.confId);
                if (confInfo == null || mState != 2) {
                    return;
                }
                ConfRoleChange roleChange = ConfRoleChange.create(notification.conference.unknownEvent);
                mConferenceInfo.applyChange(roleChange);
                // For type 13, each listed member that is found gets the new role. Role 2 also
                // clears both media capability flags on that member.
                if (roleChange.type == 13) {
                    List<String> userIdentitys = roleChange.roleChange.memberList;
                    for (String userIdentity : userIdentitys) {
                        MemberInfo member = mConferenceInfo.findMember(userIdentity);
                        // User ids that are not in the member list, such as hidden or departed
                        // members, are skipped.
                        if (member == null) {
                            continue;
                        }
                        member.memberRole = roleChange.roleChange.role;
                        if (member.memberRole == 2) {
                            member.mediaCapVideo = false;
                            member.mediaCapAudio = false;
                        }

                        // When the local user is listed, its uplink is set again through setRole
                        // with type 7: mode 1 for role 2, mode 7 otherwise. Role 1 additionally
                        // turns local video off.
                        if (userIdentity.equals(mConferenceInfo.getSelf().getUserIdentity())) {
                            UploadTask request = new UploadTask();
                            request.confId = mConferenceInfo.getType();
                            request.uri = member.uri;
                            request.type = 7;
                            if (roleChange.roleChange.role == 2) {
                                request.mode = 1;
                                ConfService.getInstance().setRole(request);
                            } else {
                                request.mode = 7;
                                ConfService.getInstance().setRole(request);

                                if (roleChange.roleChange.role == 1) {
                                    mergeFlag(false);
                                }
                            }
                        }
                    }
                }

                // Listeners get every received command, including types other than 13.
                notifyCommand(roleChange);
            } else if (notification.conference.eventType == 37) {
                MtcNotification.ConferenceNotification.QueryGoingInfo joinedQuery = notification.conference.queryGoingInfo;
                if (joinedQuery.success) {
                    ConferenceInfo conferenceInfo = ConferenceInfo.parse(joinedQuery.conference);
                    List members = MemberInfo.parseList(notification.conference.queryGoingInfo.memberList);
                    notifyConferenceQueried(notification.id, true, 0, conferenceInfo, members);
                } else {
                    int res = convertErrorCode(joinedQuery.reason);
                    notifyConferenceQueried(notification.id, false, res, null, null);
                }
            } else if (notification.conference.eventType == 27) {
                notifySipInvite(notification.id, true, 0);
            } else if (notification.conference.eventType == 28) {
                notifySipInvite(notification.id, false, 100);
            } else if (notification.conference.eventType == 46) {
                if (mConferenceInfo == null) {
                    ConfLog.logError(TAG, "CONF2_NETWORK_STATUSES_CHANGED mConferenceInfo null");
                    return;
                }
                ConferenceInfo conference = getConferenceIfMatch(notification.conference.networkStatusInfo.confId);
                if (conference == null || mState != 2) {
                    ConfLog.logError(TAG, "CONF2_NETWORK_STATUSES_CHANGED mConfId 错误");
                    return;
                }

                for (MtcNotification.ConferenceNotification.ParticipantNetworkStatus networkStatus : notification.conference.networkStatusInfo.list) {
                    MemberInfo member = mConferenceInfo.findMember(networkStatus.uri);
                    if (member != null) {
                        MemberInfo.ChangeFlags flags = new MemberInfo.ChangeFlags();
                        flags.networkChanged = true;
                        member.sampleCount = networkStatus.status;
                        notifyMemberUpdated(member, flags);
                    }
                }
            }
        }
    }

    /**
     * Reached from the terminate notifications matched by name. Listeners get onConferenceTerm
     * with the request id, the result and the code.
     */
    public final void notifyLeaveReason(int requestId, boolean result, int errorCode) {
        ConfLog.logInfo(TAG, "离开原因:%d", errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onConferenceTerm(requestId, result, errorCode);
        }
    }

    /**
     * 更改主席
     *
     * @param utilId 新主席的成员id
     * @return 操作号, 失败返回 -1
     */
    @Override
    public int getNumber(String utilId) {
        // Requires state 2 and a joined target member. Returns -1 when either check fails.
        if (mState != 2) {
            return -1;
        }
        int ret = -1;
        MemberInfo member = mConferenceInfo.findMember(utilId);
        if (member == null) {
            return ret;
        }
        if (!member.isJoined) {
            ConfLog.logInfo(TAG, "changeChairman Participant is not joined");
            return ret;
        }
        // && binds tighter than ||, so the call is allowed for an admin, or for the creator only
        // when the target is the creator's own entry. For example, a non-admin creator naming
        // another member returns -1.
        boolean operatable = mConferenceInfo.chairman.isAdmin()
                || mConferenceInfo.chairman.getUserIdentity().equals(mConferenceInfo.getCreateUserIdentity()) && mConferenceInfo.chairman.getUserIdentity().equals(member.getUserIdentity());
        if (!operatable) {
            return ret;
        }
        ConferenceMeta meta = new ConferenceMeta();
        meta.confId = mConferenceInfo.getType();
        meta.uri = member.uri;

        // The request carries the target's uri rather than its identity. Listeners learn the
        // outcome through events 22 and 23.
        CallResult operator = ConfService.getInstance().changeChairman(meta);
        if (operator.success) {
            ret = operator.requestId;
        }
        ConfLog.logInfo(TAG, "changeChairman ret = %d", ret);
        return ret;
    }

    /**
     * Reached for events 14 and 15, the outcome of handleCode's request. Listeners get
     * onDelayResult.
     */
    public final void notifyDelayRemind(int requestId, boolean result, int errorCode) {
        ConfLog.logInfo(TAG, "延长会议, 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onDelayResult(requestId, result, errorCode);
        }
    }

    /**
     * Reached from the delete-reserve notifications matched by name. Listeners get
     * onDeleteReserveResult.
     */
    public final void notifyReserveDeleted(int requestId, boolean result, int errorCode) {
        ConfLog.logInfo(TAG, "更新预约, 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onDeleteReserveResult(requestId, result, errorCode);
        }
    }

    @Override
    public void notifyEvent(String name, int data, String desc) {
        // Names that start with MtcConf2 are handed back to ConfService.notifyListeners unchanged.
        if (name.startsWith("MtcConf2")) {
            ConfService.getInstance().notifyListeners(name, data, desc);
        } else if (name.equals("MtcCliServerDidLogoutNotification")
                || name.equals("MtcCliServerLogoutedNotification")) {
            // A server logout while joining or in a conference ends the session locally and
            // reports leave code 1. The id is captured before setState(0) clears mConferenceInfo.
            if (mState != 0) {
                int confId = mConferenceInfo.getType();
                setState(0);
                notifyLeft(1, confId);
            }
        }
    }

    /**
     * Reached for events 8 and 9, the outcome of the update request that submitRequest sends.
     */
    public final void notifyReserveUpdated(int requestId, boolean result, int errorCode) {
        ConfLog.logInfo(TAG, "更新预约, 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onEditReserveResult(requestId, result, errorCode);
        }
    }

    /**
     * 延长会议，管理员可调用
     *
     * @param delayMins 时长
     * @return 操作号, 失败返回 -1
     */
    @Override
    public int handleCode(int delayMins) {
        // Allowed only in state 2 and only when the self entry is an admin. The minutes are passed
        // on as given.
        if (mState != 2) {
            ConfLog.logInfo(TAG, "delay 未在会议中");
            return -1;
        }
        if (!mConferenceInfo.chairman.isAdmin()) {
            ConfLog.logInfo(TAG, "delay 非管理员无法延长会议");
            return -1;
        }

        ConferenceStamp stamp = new ConferenceStamp();
        stamp.confId = mConferenceInfo.getType();
        stamp.minutes = delayMins;

        // Returns the request id when accepted and -1 otherwise. The outcome arrives later as
        // event 14 or 15.
        CallResult operator = ConfService.getInstance().delay(stamp);
        if (operator.success) {
            ConfLog.logInfo(TAG, "delay");
            return operator.requestId;
        }
        ConfLog.logInfo(TAG, "delay 调用失败");
        return -1;
    }

    /**
     * Called only from dealInviteResult, for results whose pending record has kind 4.
     */
    public final void notifyCandidatesImported(int requestId, boolean result, int errorCode) {
        ConfLog.logInfo(TAG, "ImportCandidatesResult, 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onImportCandidatesResult(requestId, result, errorCode);
        }
    }

    @Override
    public int countItems(List extraInfo) {

        // Sends a reserve request with action 3 and the strings as a JSON array. A null list
        // returns -1; an empty list is sent as an empty array.
        int ret = -1;
        if (extraInfo == null) {
            return ret;
        }

        MemberEntry2 op = new MemberEntry2();
        op.action = 3;
        JSONArray jsonArray = new JSONArray();
        for (String s : (List<String>) extraInfo) {
            jsonArray.put(s);
        }
        op.json = jsonArray.toString();
        CallResult operator = ConfService.getInstance().reserve(op);
        if (operator.success) {
            ret = operator.requestId;
        }

        ConfLog.logInfo(TAG, "deleteReserve ret:%d", ret);
        return ret;
    }

    /**
     * Called from dealParticipantInfo with the parsed conference, the changed member and the last
     * other member's expand data.
     */
    public final void notifyMemberInfo(ConferenceInfo confInfo, MemberInfo memberInfo, ConfPair data) {
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onConferenceUpdated(confInfo, memberInfo, data);
        }
    }

    /**
     * 更新预约
     */
    @Override
    public int submitRequest(ConferenceSummary summary) {
        // Sends a reserve request with action 2, keyed by the summary's uuid, with the full
        // summary as JSON. A null summary returns -1.
        int ret = -1;
        if (summary == null) {
            return ret;
        }
        MemberEntry2 op = new MemberEntry2();
        op.action = 2;
        op.uuid = summary.confUuid;
        op.json = summary.toJson();
        CallResult operator = ConfService.getInstance().reserve(op);
        if (operator.success) {
            ret = operator.requestId;
        }
        ConfLog.logInfo(TAG, "更新预约 操作号:%d", ret);
        return ret;
    }

    /**
     * Reached from dealInviteResult when no import record matches. Each listener gets
     * onKickMemberResult.
     */
    public final void notifyInviteResult(int requestId, boolean result, int errorCode) {
        ConfLog.logInfo(TAG, "邀请, 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onKickMemberResult(requestId, result, errorCode);
        }
    }

    @Override
    public boolean applyFlag(boolean enabled) {
        // Requires state 2. Asks for media op 5 with the flag, and stores volumeNotify only after
        // the service accepts, so the stored value tracks accepted changes.
        if (mState != 2) {
            ConfLog.logInfo(TAG, "enableAudioOutput 未在会议中");
            return false;
        }
        ZalvoVo op = new ZalvoVo();
        op.op = 5;
        op.confId = mConferenceInfo.getType();
        op.enable = enabled;
        CallResult ret = ConfService.getInstance().controlMedia(op);
        if (!ret.success) {
            ConfLog.logInfo(TAG, "enableAudioOutput 调用失败");
            return false;
        }
        mConferenceInfo.volumeNotify = enabled;
        return true;
    }

    public final void notifySipInvite(int requestId, boolean result, int errorCode) {
        // Outside state 2 the result is only logged and no listener hears of it. In state 2 each
        // listener gets onUnlockResult.
        if (mState != 2) {
            ConfLog.logError(TAG, "sip邀请, 会议状态异常");
        } else {
            ConfLog.logInfo(TAG, "sip邀请 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
            List listeners = mListeners;
            for (int i = 0; i < listeners.size(); i++) {
                ConfListener listener = (ConfListener) listeners.get(i);
                listener.onUnlockResult(requestId, result, errorCode);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Gates the per-member volume update callbacks for event 19.
        mIsJoin = enabled;
    }

    /**
     * confId is -1 when the attempt failed before a conference id existed, as on the busy and
     * rejected paths.
     */
    public final void notifyJoinResult(boolean result, int errorCode, int confId) {
        ConfLog.logInfo(TAG, "加入结果:%b 原因:%d", result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onConferenceJoin(result, errorCode, confId);
        }
    }

    /**
     * 开启/关闭屏幕共享
     */
    @Override
    public boolean resolveFlag(boolean enabled) {
        // Requires state 2. Sends media op 11 with the self uri and the ZmfVideo.CaptureScreen
        // stream, switching screen capture on or off.
        if (mState != 2) {
            ConfLog.logError(TAG, "当前未加入会议");
            return false;
        }
        ZalvoVo op = new ZalvoVo();
        op.op = 11;
        op.confId = mConferenceInfo.getType();
        op.enable = enabled;
        op.uri = mConferenceInfo.getSelf().uri;
        op.streamUri = ZmfVideo.CaptureScreen;
        CallResult ret = ConfService.getInstance().controlMedia(op);
        if (ret.success) {
            ConfLog.logInfo(TAG, "enableScreenShare %b", enabled);
            return true;
        }
        ConfLog.logError(TAG, "enableScreenShare调用失败");
        return false;
    }

    /**
     * Used after a leave notification, a terminate failure with reason 2517, and logout. The
     * conference id is passed in because mConferenceInfo is already null by then.
     */
    public final void notifyLeft(int errorCode, int confId) {
        ConfLog.logInfo(TAG, "离开原因:%d", errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onConferenceLeave(errorCode, confId);
        }
    }

    /**
     * 开启/关闭本地音频
     *
     * @param enabled true 开启 false 关闭
     * @return true 操作成功 false 操作失败
     */
    @Override
    public boolean verifyFlag(boolean enabled) {
        // Op 0 toggles the local audio uplink. audioEnabled and the self entry's audio capability
        // are updated only after the service accepts the change.
        if (mState != 2) {
            ConfLog.logInfo(TAG, "enableLocalAudioStream 未在会议中");
            return false;
        }
        ZalvoVo op = new ZalvoVo();
        op.op = 0;
        op.confId = mConferenceInfo.getType();
        op.enable = enabled;
        CallResult ret = ConfService.getInstance().controlMedia(op);

        if (!ret.success) {
            ConfLog.logError(TAG, "enableLocalAudioStream 调用失败");
            return false;
        }
        mConferenceInfo.audioEnabled = enabled;
        mConferenceInfo.chairman.mediaCapAudio = enabled;
        ConfLog.logInfo(TAG, "enableLocalAudioStream %b", enabled);
        return true;
    }

    /**
     * Reached for events 12, 13, 33 and 34, the results of the request isRunning sends.
     */
    public final void notifyLockResult(int requestId, boolean result, int errorCode) {
        ConfLog.logInfo(TAG, "锁定会议, 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onLockResult(requestId, result, errorCode);
        }
    }

    /**
     * 开启/关闭本地视频
     *
     * @param enabled true 开启 false 关闭
     * @return true 操作成功 false 操作失败
     */
    @Override
    public boolean mergeFlag(boolean enabled) {
        // Op 1 toggles the local video uplink, and the local flags follow only accepted changes. A
        // received role-1 command also calls this with false.
        if (mState != 2) {
            ConfLog.logInfo(TAG, "enableLocalVideoStream 未在会议中");
            return false;
        }
        ZalvoVo op = new ZalvoVo();
        op.op = 1;
        op.confId = mConferenceInfo.getType();
        op.enable = enabled;
        CallResult ret = ConfService.getInstance().controlMedia(op);

        if (!ret.success) {
            ConfLog.logError(TAG, "enableLocalVideoStream 调用失败");
            return false;
        }
        mConferenceInfo.videoEnabled = enabled;
        mConferenceInfo.chairman.mediaCapVideo = enabled;
        ConfLog.logInfo(TAG, "enableLocalVideoStream %b", enabled);
        return true;
    }

    /**
     * Used for non-chat message types, and for plain-text fallbacks from dealChatMessage.
     */
    public final void notifyReceivedMessage(String message, String content, String userId) {
        ConfLog.logInfo(TAG, "收到%s发送的信息 类型:%s内容:%s", userId, message, content);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onMessageReceived(message, content, userId);
        }
    }

    /**
     * Returns the live ConferenceInfo, or null while idle. Callers share the instance these
     * handlers mutate.
     */
    @Override
    public ConferenceInfo getSession() {
        return mConferenceInfo;
    }

    /**
     * Reached from member join info, member list changes, and members added during candidate
     * handling.
     */
    public final void notifyMemberJoined(MemberInfo member) {
        ConfLog.logInfo(TAG, "用户加入%s", member.getUserIdentity());
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onConferenceParticipantJoin(member);
        }
    }

    /**
     * 获取会议统计数据
     *
     * @return 统计数据, 不在会议中时为空字符串
     */
    @Override
    public String getName() {
        // Only in state 2. Every member uri is collected, including candidates that have not
        // joined, and the service's result string is returned directly, with no later
        // notification.
        if (mState == 2) {
            RosterList query = new RosterList();
            query.confId = mConferenceInfo.getType();//会议ID
            for (MemberInfo info : (List<MemberInfo>) mConferenceInfo.members) {
                query.members.add(info.uri);
            }
            CallResult op = ConfService.getInstance().getStatistics(query);
            return op.result;
        }
        ConfLog.logError(TAG, "getStatistics 未在会议中");
        return "";
    }

    /**
     * Reached only from the member-removal event, after the member has been taken out of the list.
     */
    public final void notifyMemberLeft(MemberInfo member) {
        ConfLog.logInfo(TAG, "用户离开%s", member.getUserIdentity());
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onConferenceParticipantLeft(member);
        }
    }

    /**
     * 导入候选成员
     *
     * @return 操作号, 失败返回 -1
     */
    @Override
    public int findIndex(List candidates, String extra) {
        // Requires state 2 and a non-empty candidate list; otherwise returns -1.
        if (mState != 2) {
            ConfLog.logError("importCandidates", "未在会议中");
            return -1;
        } else if (candidates == null || candidates.size() == 0) {
            ConfLog.logError("importCandidates", "candidates = null 或 size = 0");
            return -1;
        }
        // A candidate is skipped when its uri equals the identity of any current member, joined or
        // not. If every candidate is skipped, nothing is sent.
        List<String> joined = new ArrayList();
        for (MemberInfo info : (List<MemberInfo>) mConferenceInfo.members) {
            joined.add(info.userIdentity);
        }

        List<MemberEntry> invites = new ArrayList();
        for (MemberEntry candidate : (List<MemberEntry>) candidates) {
            if (!joined.contains(candidate.uri)) {
                invites.add(candidate);
            }
        }
        if (invites.size() == 0) {
            ConfLog.logError("importCandidates", "candidates 已存在");
            return -1;
        }

        int ret = -1;
        try {
            JSONObject jsonObject;
            // extra, when given, must be a JSON object, and the candidate list is added to it.
            // Invalid extra throws before sending and the method returns -1.
            if (extra != null) {
                jsonObject = new JSONObject(extra);
            } else {
                jsonObject = new JSONObject();
            }
            JSONArray jsonArray = new JSONArray();
            for (MemberEntry candidate : invites) {
                JSONObject object = new JSONObject();
                String userIdentity = candidate.uri;
                // Role 1 candidates have their uri passed through MtcUser.Mtc_UserFormUri with
                // argument 2. Other candidates are sent as given.
                if (candidate.role == 1) {
                    userIdentity = MtcUser.Mtc_UserFormUri(2L, userIdentity);
                }
                object.put("MtcConfInfoUserIdKey", userIdentity);
                object.put("MtcConfDisplayNameKey", candidate.name);

                jsonArray.put(object);
            }

            jsonObject.put("MtcConfCandListKey", jsonArray);

            ConferenceRecord record = new ConferenceRecord();
            record.op = 0;
            record.confId = mConferenceInfo.getType();
            record.json = jsonObject.toString();

            // On success, a ConfNotice of kind 4 is stored under the request id. dealInviteResult
            // uses it to send the result to onImportCandidatesResult instead of the invite
            // callback.
            CallResult operator = ConfService.getInstance().invite(record);
            if (operator.success) {
                ret = operator.requestId;
                ConfNotice event = new ConfNotice(ret);
                mConferenceInfo.addEvent(event);
                event.kind = 4;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The flags tell listeners which aspect changed: expand, volume, network, or the differences
     * found in member list changes.
     */
    public final void notifyMemberUpdated(MemberInfo member, MemberInfo.ChangeFlags changeFlags) {
        ConfLog.logInfo(TAG, "用户更新%s", member.getUserIdentity());
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onConferenceParticipantUpdate(member, changeFlags);
        }
    }

    /**
     * 加入会议
     *
     * @param key    会议号
     * @param video  视频开关
     * @param config config
     * @return true操作成功 false操作失败
     */
    @Override
    public boolean putValue(String key, boolean video, Map config) {
        // Mirrors updateMap with mode 1, using the same busy code 5 and rejection code 4. Only the
        // audio and video flags are copied from the settings.
        if (mState != 0) {
            ConfLog.logInfo(TAG, "已有会议加入");
            notifyJoinResult(false, 5, -1);
            return false;
        }
        ConfSettings settings = new ConfSettings();
        settings.mode = 1;
        settings.confNumber = key;
        settings.requestVideo = video;
        settings.applyConfig(config);
        CallResult ret = ConfService.getInstance().startOrJoin(settings);
        if (!ret.success) {
            ConfLog.logInfo(TAG, "join 调用失败");
            notifyJoinResult(false, 4, -1);
            return false;
        }
        int confId = (int) ret.confId;
        mConferenceInfo = new ConferenceInfo(confId);
        mConferenceInfo.audioEnabled = settings.partUploadAudio;
        mConferenceInfo.videoEnabled = settings.partUploadVideo;
        setState(1);
        ConfLog.logInfo(TAG, "join confId " + confId);
        return true;
    }

    /**
     * Receives every known joined member from a volume report, not only those whose level changed.
     */
    public final void notifyVolumeChanged(List memberInfos) {
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onSpeakersChanged(memberInfos);
        }
    }

    /**
     * 移除成员，管理员可调用
     *
     * @param userIdentitys 移除的成员id
     * @return true受理成功 false
     */
    @Override
    public boolean hasItems(List userIdentitys) {
        // Requires state 2 and an admin self entry. Ids not found among members are skipped, and
        // the request is still sent even if no uri was added.
        if (mState != 2) {
            ConfLog.logInfo(TAG, "kick 未在会议中");
            return false;
        }

        if (!mConferenceInfo.chairman.isAdmin()) {
            ConfLog.logInfo(TAG, "kick 非管理员无法调用");
            return false;
        }

        // Action 1 with the collected uris. A true return means only that the service accepted it.
        MemberRequest op = new MemberRequest();
        op.action = 1;
        op.confId = mConferenceInfo.getType();

        for (String utilId : (List<String>) userIdentitys) {
            MemberInfo member = mConferenceInfo.findMember(utilId);
            if (member != null) {
                ConfLog.logInfo(TAG, "kick uri:%s", member.uri);
                String uri = member.uri;
                op.uris.add(uri);
            }
        }

        CallResult ret = ConfService.getInstance().manageMembers(op);
        if (ret.success) {
            ConfLog.logInfo(TAG, "kick");
            return true;
        }
        ConfLog.logInfo(TAG, "kick 调用失败");
        return false;
    }

    /**
     * Reached from event 37. On failure, info and members are null and errorCode holds the
     * converted SDK reason.
     */
    public final void notifyConferenceQueried(int requestId, boolean result, int errorCode, ConferenceInfo info, List members) {
        ConfLog.logInfo(TAG, "查询进行中的会议 操作号:%d 结果:%s 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onQueryGoingConfResult(requestId, result, errorCode, info, members);
        }
    }

    /**
     * 离开会议
     *
     * @return true操作成功 false操作失败
     */
    @Override
    public boolean isConnected() {
        // Sends ConfService.leave with type 0 in state 1 or 2. The state changes only when the
        // leave notification arrives; this is also the fallback after a second terminate failure.
        if (mState != 2 && mState != 1) {
            ConfLog.logInfo(TAG, "leave 未在会议中");
            return false;
        }
        LogEntry op = new LogEntry();
        op.timestamp = mConferenceInfo.getType();
        op.type = 0;
        CallResult operator = ConfService.getInstance().leave(op);
        if (operator.success) {
            ConfLog.logInfo(TAG, "leave");
            return true;
        }
        ConfLog.logInfo(TAG, "leave 调用失败");
        return false;
    }

    /**
     * Reached from events 35 and 36. On failure the summary is null.
     */
    public final void notifySingleConfQueried(int requestId, boolean result, int errorCode, ConferenceSummary confInfo) {
        ConfLog.logInfo(TAG, "查询单个会议 操作号:%d 结果:%s 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onQuerySingleConfResult(requestId, result, errorCode, confInfo);
        }
    }

    /**
     * 锁定/解锁会议
     * 管理员可调用
     *
     * @return true受理成功 false
     */
    @Override
    public boolean isRunning() {
        // Admin only, in state 2. Asks for the opposite of the current locked flag, with the
        // conference id in the startTime field. The locked flag itself is not changed here.
        if (mState == 2) {
            if (!mConferenceInfo.chairman.isAdmin()) {
                ConfLog.logInfo(TAG, "lock 非管理员无法锁定");
                return false;
            }

            SessionState2 control = new SessionState2();
            control.running = !mConferenceInfo.locked;
            control.startTime = mConferenceInfo.getType();
            CallResult operator = ConfService.getInstance().lock(control);
            if (operator.success) {
                if (mConferenceInfo.locked) {
                    ConfLog.logInfo(TAG, "unlock");
                } else {
                    ConfLog.logInfo(TAG, "lock");
                }
                return true;
            }
            ConfLog.logInfo(TAG, "lock 调用失败");
        } else {
            ConfLog.logInfo(TAG, "lock 未在会议中");
        }
        return false;
    }

    /**
     * The parameter names here do not match what event 10 passes: the refresh time and three
     * lists, of which the first two are parsed.
     */
    public final void notifyReserveListResult(int requestId, boolean result, int errorCode, long notFinishedConfNumber, List reservedConfList, List goingOnConfList, List finishedConfList) {
        ConfLog.logInfo(TAG, "预约列表结果:%b 原因:%d", result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onRefreshReservedConfResult(requestId, result, errorCode, notFinishedConfNumber, reservedConfList, goingOnConfList, finishedConfList);
        }
    }

    /**
     * 设置成员静音/取消静音
     * 自己或主席可调用。
     *
     * @param mute   静音开关
     * @param userId 设置静音成员id
     * @return true 操作成功 false 操作失败
     */
    @Override
    public boolean applyOption(boolean mute, String userId) {
        // Requires state 2 and a joined target. Muting yourself is always allowed; muting anyone
        // else requires the self entry's isChairman flag.
        if (mState != 2) {
            return false;
        }
        MemberInfo member = mConferenceInfo.findMember(userId);
        if (null == member) {
            ConfLog.logInfo(TAG, "mute no Participant");
            return false;
        }
        if (!member.isJoined) {
            ConfLog.logInfo(TAG, "mute Participant is not joined");
            return false;
        }

        if (member.userIdentity.equals(mConferenceInfo.getSelf().userIdentity)) {
            ConfLog.logInfo(TAG, "mute self");
        } else {
            boolean operatable = mConferenceInfo.chairman.isChairman;
            if (!operatable) {
                ConfLog.logInfo(TAG, "mute is not Chairman");
                return false;
            }
        }

        // Action 2 carries the single target uri and the mute flag.
        MemberRequest op = new MemberRequest();
        op.action = 2;
        op.confId = mConferenceInfo.getType();
        op.uris.add(member.uri);
        op.mute = mute;

        CallResult operator = ConfService.getInstance().manageMembers(op);
        if (operator.success) {
            ConfLog.logInfo(TAG, "mute");
            return true;
        }
        ConfLog.logInfo(TAG, "mute 调用失败");
        return false;
    }

    /**
     * Reached from the reserve add-member notifications matched by name. Listeners get
     * onReserveAddMemberResult.
     */
    public final void notifyReserveMemberAdded(int requestId, boolean result, int errorCode) {
        ConfLog.logInfo(TAG, "更新预约, 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onReserveAddMemberResult(requestId, result, errorCode);
        }
    }

    /**
     * 全体静音/解除全体静音
     */
    @Override
    public boolean shouldRetry(boolean mute) {
        // Needs state 2 and the self entry's isChairman flag. It sends action 3 with no uris, so
        // the request covers every member.
        if (mState != 2) {
            ConfLog.logInfo(TAG, "allMute 未在会议中");
            return false;
        }
        if (!mConferenceInfo.chairman.isChairman) {
            ConfLog.logInfo(TAG, "allMute 为非管理无法静音");
            return false;
        }

        MemberRequest op = new MemberRequest();
        op.action = 3;
        op.confId = mConferenceInfo.getType();
        op.mute = mute;
        CallResult operator = ConfService.getInstance().manageMembers(op);
        if (operator.success) {
            ConfLog.logInfo(TAG, "allMute");
            return true;
        }
        ConfLog.logInfo(TAG, "allMute 调用失败");
        return false;
    }

    /**
     * Reached from event 44 through dealReserveInfo.
     */
    public final void notifyConferenceInfo(ConferenceSummary confInfo) {
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onReservedConfChanged(confInfo);
        }
    }

    /**
     * 查询进行中的会议
     *
     * @param key 用户标识, 或以 "groupId:" 开头的群组标识
     * @return 操作号, 失败返回 -1
     */
    @Override
    public int getCode(String key) {
        MemberRecord request = new MemberRecord();
        // A "groupId:" prefix is removed and the rest is sent as a group query of type 0; for
        // example, "groupId:42" queries group "42". Any other key is sent as a uri with type 1.
        if (key.startsWith("groupId:")) {
            String gid = key.substring("groupId:".length());
            request.type = 0;
            request.groupId = gid;
        } else {
            request.type = 1;
            request.uri = key;
        }
        CallResult callResult = ConfService.getInstance().query(request);
        int ret = -1;
        if (callResult.success) {
            ret = callResult.requestId;
            ConfLog.logInfo(TAG, "查询进行中会议 操作号:%d", ret);
        } else {
            ret = -1;
            ConfLog.logError(TAG, "查询进行中会议失败");
        }
        return ret;
    }

    /**
     * Reached from the reserve remove-self notifications matched by name. Listeners get
     * onReserveRemoveSelfResult.
     */
    public final void notifyReserveSelfRemoved(int requestId, boolean result, int errorCode) {
        ConfLog.logInfo(TAG, "更新预约, 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onReserveRemoveSelfResult(requestId, result, errorCode);
        }
    }

    /**
     * 查询单个会议
     *
     * @param key 会议标识
     * @return 操作号, 失败返回 -1
     */
    @Override
    public int getErrorCode(String key) {
        // An empty key returns -1 without calling the service. Otherwise the key is sent as a
        // token, and the result arrives as event 35 or 36.
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        TokenHolder tokenInfo = new TokenHolder();
        tokenInfo.token = key;
        CallResult operator = ConfService.getInstance().queryReserve(tokenInfo);
        int ret = -1;
        if (operator.success) {
            ret = operator.requestId;
        }

        ConfLog.logInfo(TAG, "查询单个会议 操作号:%d", ret);
        return ret;
    }

    /**
     * On failure reserveConf is null and errorCode is 21 or a converted SDK reason, as event 4
     * builds them.
     */
    public final void notifyReserveResult(int requestId, boolean result, int errorCode, ConferenceSummary reserveConf) {
        ConfLog.logInfo(TAG, "预约, 操作号:%d 结果:%b 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onReserveResult(requestId, result, errorCode, reserveConf);
        }
    }

    @Override
    public int parseResult(String code) {
        // Sends an invite operation of type 1 carrying only the code, with no state or conference
        // check. Returns the request id or -1.
        ConferenceRecord operator = new ConferenceRecord();
        operator.op = 1;
        operator.code = code;
        CallResult result = ConfService.getInstance().invite(operator);
        if (result.success) {
            return result.requestId;
        }
        return -1;
    }

    /**
     * Reached from events 31 and 32. On failure statistics is null.
     */
    public final void notifyConferenceStatistics(int requestId, boolean result, int errorCode, ConfGroup statistics) {
        ConfLog.logInfo(TAG, "查询会议 操作号:%d 结果:%s 原因:%d", requestId, result, errorCode);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onQueryReservedConfResult(requestId, result, errorCode, statistics);
        }
    }

    /**
     * 请求屏幕共享视频
     *
     * @param pictureSize 画面尺寸
     * @return true操作成功 false操作失败
     */
    @Override
    public boolean setIntValue(String uri, int pictureSize) {
        // Unlike setFlagFor, the uri is used as given, with no member lookup and no self check.
        // The size flag becomes a pixel size through getPictureSizeFlag, and the frame rate is
        // fixed at 30.
        if (mState != 2) {
            ConfLog.logError(TAG, "requestVideo 未在会议中");
            return false;
        }
        int _op = 3;
        ZalvoVo zalvoVo = new ZalvoVo();
        zalvoVo.op = _op;
        zalvoVo.confId = mConferenceInfo.getType();
        zalvoVo.uri = uri;
        zalvoVo.pictureSize = getPictureSizeFlag(pictureSize);
        zalvoVo.fps = 30;
        CallResult operator = ConfService.getInstance().controlMedia(zalvoVo);
        if (operator.success) {
            ConfLog.logInfo(TAG, "requestScreenVideo");
            return true;
        }
        ConfLog.logError(TAG, "requestScreenVideo 调用失败");
        return false;
    }

    /**
     * Reached from events 51 and 52, keyed by the id of the pending message record.
     */
    public final void notifySendMessageResult(int requestId, boolean result, int errorCode) {
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onSendChatInfoResult(requestId, result, errorCode);
        }
    }

    /**
     * 请求视频
     *
     * @param pictureSize 画面尺寸
     * @return true操作成功 false操作失败
     */
    @Override
    public boolean setFlagFor(String userId, int pictureSize) {
        // Requires state 2, a known member, and a target other than self; each failed check
        // returns false without calling the service.
        if (mState != 2) {
            ConfLog.logError(TAG, "requestVideo 未在会议中");
            return false;
        }
        ConfLog.logInfo(TAG, "requestVideo userId=%s pictureSize=%d", userId, pictureSize);
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        MemberInfo member = mConferenceInfo.findMember(userId);
        if (member == null) {
            return false;
        }
        if (mConferenceInfo.getSelf().getUserIdentity().equals(userId)) {
            ConfLog.logError(TAG, "requestVideo 不能订阅自己的视频");
            return false;
        }

        int _op = 3;
        ZalvoVo zalvoVo = new ZalvoVo();
        zalvoVo.op = _op;
        zalvoVo.confId = mConferenceInfo.getType();
        zalvoVo.uri = member.uri;
        ConfLog.logInfo(TAG, "requestVideo uri=%s", zalvoVo.uri);
        // The size flag is converted for the request. For example, 2 is sent as 512.
        zalvoVo.pictureSize = getPictureSizeFlag(pictureSize);
        zalvoVo.fps = 30;
        CallResult operator = ConfService.getInstance().controlMedia(zalvoVo);
        if (operator.success) {
            // The raw flag is stored only on success, not the converted size. A later member-join
            // notification reuses it to request the same video again.
            member.memberRoleFlags = pictureSize;
            return true;
        }
        ConfLog.logError(TAG, "requestVideo 调用失败");
        return false;
    }

    /**
     * Listeners get (new, old) while the log shows old then new. setState calls this only when the
     * value actually changed.
     */
    public final void notifyStateChanged(int state, int preState) {
        ConfLog.logInfo(TAG, "状态变化 %d->%d", preState, state);
        List listeners = mListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ConfListener listener = (ConfListener) listeners.get(i);
            listener.onConferenceStateChange(state, preState);
        }
    }
}
