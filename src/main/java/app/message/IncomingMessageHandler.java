/*
 * Turns one incoming IM message into stored chat records and follow-up actions, choosing the
 * handler by message type in saveInfoMessage. Most handlers build a CallLog with CallLog.create,
 * store it with ImCallLogDbUtils.addMessage, pass the stored copy to ConversationManager and post
 * a notification when the log is not read-confirmed. Some types store nothing new: a recall marks
 * an existing log, a ParentalControlKids message updates an earlier log or raises events, and a
 * Conf message is handed to the main handler. Every Realm step runs on the Realm the caller passes
 * in. refreshDisplayNames and getGroupNotificationText rewrite or render a group message's user
 * data without storing anything.
 */
package app.message;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.bean.GroupMemberInfo;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.im.ImCallLogDbUtils;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.sensitivity.JTIMParentalControlUserDataBean;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.analytics.events.KidsFriendTracker;
import app.analytics.events.SensitiveContentEvents;
import app.calllog.playback.FriendRequestHandler;
import app.calllog2.ConversationManager;
import app.calllog2.KidsFriendControlManager;
import app.calllog2.SensitivityControlManager;
import app.calllog2.SystemMessageSpans;
import app.friend2.FriendNames;
import app.friend2.FriendOps;
import app.group.ChatHistorySync;
import app.group.CallLogParentalControl;
import app.group.ConfManager;
import app.group.MessageSender;
import app.group2.RoKidsFriendControl;
import app.group2.RoKidsParentControl;
import app.group2.RoKidsSetting;
import app.group2.ServerGroupQueries;
import app.group2.ServerGroupUtilsKt;
import json.JsonParser;
import app.system.MtcDelegate;
import app.util2.MtcUserUtils;
import app.util2.StoreChannel;

import account.EventBus;
import account.ImMessageSender;

import io.realm.Realm;

import notification.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import parentalcontrol.ParentalControlUserDataKt;

/**
 * Static handlers that turn an incoming IM message into a stored CallLog, then update the
 * conversation and post a notification. saveInfoMessage picks the handler by message type.
 */
public abstract class IncomingMessageHandler {

    /**
     * 保存好友申请 log。
     */
    public static void saveFriendRequestLog(Realm realm, String peerUri, String peerDisplayName, String peerUid, String from, String fromUid, long time, int msgId, String imdnId, boolean isIncomingMessage) {
        // The log is typed FriendRequest with an empty file path and no user data, so only peer,
        // sender, time and message ids are kept.
        CallLog callLog = CallLog.create(realm, msgId, peerUri, peerDisplayName, peerUid, "FriendRequest",
                "", null, time, from, fromUid, imdnId, isIncomingMessage);
        // A null result from addMessage ends the method here, so neither the conversation nor the
        // notification is touched for that message.
        CallLog added = ImCallLogDbUtils.addMessage(realm, callLog);
        if (added == null) return;
        // The conversation gets the stored copy, while the notification below is built from the
        // log created above.
        ConversationManager.INSTANCE.saveCallLog(realm, added);
        if (!callLog.isReadConfirmed()) {
            NotificationHelper.instance.postCallLog(callLog);
        }
    }

    /**
     * 保存 ParentAccountAdded log。
     */
    public static void saveParentAccountAddedLog(Realm realm, String peerUri, String peerDisplayName, String peerUid, String from, String fromUid, long time, int msgId, String imdnId, String userData) {
        // This log is always marked outgoing, keeps the raw user data and gets read state 2 before
        // storing; unlike a friend request, no notification is posted.
        CallLog callLog = CallLog.create(realm, msgId, peerUri, peerDisplayName, peerUid, "ParentAccountAdded",
                "", userData, time, from, fromUid, imdnId, false).setReadState(2);
        CallLog added = ImCallLogDbUtils.addMessage(realm, callLog);
        if (added == null) return;
        ConversationManager.INSTANCE.saveCallLog(realm, added);
    }

    /**
     * 保存敏感内容控制 log。
     */
    public static void saveParentalControlLog(Realm realm, String peerUri, String peerDisplayName, String peerUid, String from, String fromUid, String filePath, long time, int msgId, String imdnId, String userData, boolean isIncomingMessage) throws JSONException {
        // userData must be valid JSON; otherwise JSONException leaves this method before any log
        // is built and reaches the caller of saveInfoMessage.
        JSONObject jsonObject = new JSONObject(userData);
        String infoType = jsonObject.optString("infoType");
        String controlType = jsonObject.optString("type");
        String logType;
        // Choice of log type: a non-sensitive pair gives ParentalControl, the two kids control
        // types keep their own name, and any other sensitive type gives SensitivityControl. For
        // example, a sensitive message with type "kidsParentControl" is stored as a
        // kidsParentControl log.
        if (!JTIMParentalControlUserDataBean.Companion.isSensitiveType(infoType, controlType)) {
            logType = "ParentalControl";
        } else if ("kidsFriendControl".equals(controlType)) {
            logType = controlType;
        } else if ("kidsParentControl".equals(controlType)) {
            logType = controlType;
        } else {
            final String result;
            // A sensitive message that already carries a non-empty "allowed" value is dropped: no
            // event is tracked and no log is stored.
            result = jsonObject.optString("allowed");
            if (!TextUtils.isEmpty(result)) {
                return;
            }

            SensitiveContentEvents.trackSensitiveContentControl(
                    JTIMParentalControlUserDataBean.Companion.toDisplayType(controlType),
                    "receive"
            );

            logType = "SensitivityControl";
        }
        // The log keeps both the file path and the raw user data, whichever log type was chosen.
        CallLog callLog = CallLog.create(realm, msgId, peerUri, peerDisplayName, peerUid, logType,
                filePath, userData, time, from, fromUid, imdnId, isIncomingMessage);

        // Friend control attaches a RoKidsFriendControl with this message's imdnId and the friend
        // found or created from the "friend" object.
        if ("kidsFriendControl".equals(controlType)) {
            KidsFriendTracker.Companion.trackKidsFriendControl();
            RoKidsFriendControl kidsFriendControl = new RoKidsFriendControl();
            kidsFriendControl.setImdnId(imdnId);
            // "friend" and its "uid" are required: getJSONObject and getString throw JSONException
            // here, after the log was built but before it is stored, so nothing is saved.
            JSONObject jsonObjectFriend = jsonObject.getJSONObject("friend");
            kidsFriendControl.setServerFriend(FriendOps.findOrCreateFriend(realm, Person.create(
                    jsonObjectFriend.optString("uri"),
                    jsonObjectFriend.getString("uid"),
                    jsonObjectFriend.optString("nickName")
            )));
            kidsFriendControl.setFrom(jsonObject.optString("from"));
            kidsFriendControl.setGroupName(jsonObject.optString("groupName"));
            callLog.setExtraInfo(kidsFriendControl);
        } else if ("kidsParentControl".equals(controlType)) {
            // Parent control takes imdnId from the payload's "imdnId" key, not from this message's
            // imdnId as the friend branch does; the key is required.
            RoKidsParentControl kidsParentControl = new RoKidsParentControl();
            kidsParentControl.setImdnId(jsonObject.getString("imdnId"));
            kidsParentControl.setFrom(jsonObject.optString("from"));
            callLog.setAttachment(kidsParentControl);
        }
        try {
            // The content is rebuilt after the extra info or attachment is set so that the payload
            // can include them; a JSONException keeps the content the log was created with.
            callLog.setContent(ImMessageSender.buildPayload(callLog));
        } catch (JSONException ignored) {
        }

        CallLog added = ImCallLogDbUtils.addMessage(realm, callLog);
        if (added == null) return;

        // In family mode the three control log types go to their own managers, and only when the
        // stored log is not read-confirmed; they then skip the conversation update.
        // ParentalControl logs, and every type outside family mode, reach ConversationManager
        // instead.
        boolean done = false;
        if (StoreChannel.isFamilyMode()) {
            switch (logType) {
                case "kidsFriendControl":
                    if (!added.isReadConfirmed()) {
                        KidsFriendControlManager.INSTANCE.recordKidsCall(realm, added);
                    }
                    done = true;
                    break;
                case "kidsParentControl":
                    if (!added.isReadConfirmed()) {
                        JTKidsParentControlManager.INSTANCE.saveKidsParentControlLog(realm, added);
                    }
                    done = true;
                    break;
                case "SensitivityControl":
                    if (!added.isReadConfirmed()) {
                        SensitivityControlManager.INSTANCE.recordSensitiveCall(realm, added);
                    }
                    done = true;
                    break;
            }
        }
        if (!done) {
            ConversationManager.INSTANCE.saveCallLog(realm, added);
        }

        // The notification check runs for every log type, including those routed to a manager
        // above.
        if (!callLog.isReadConfirmed()) {
            NotificationHelper.instance.postCallLog(callLog);
        }
    }

    /**
     * 保存通知和多媒体 log。
     */
    public static void saveMediaLog(Realm realm, String peerUri, String peerDisplayName, String peerUid, String from, String fromUid, String filePath, long time, int msgId, String imdnId, boolean isIncomingMessage, String type, String userData) {
        // type is the raw message type, for example "Photo", and becomes the log type unless the
        // stranger check replaces it below.
        CallLog callLog = CallLog.create(realm, msgId, peerUri, peerDisplayName, peerUid, type,
                filePath, userData, time, from, fromUid, imdnId, isIncomingMessage);

        // A Link.Photo payload is moved from user data into media info and the user data cleared;
        // if JsonParser.parse returns null the user data stays as it is.
        if ("Link.Photo".equals(type) && !TextUtils.isEmpty(callLog.getUserData())) {
            RoKidsSetting roKidsSetting = JsonParser.parse(callLog.getUserData(), RoKidsSetting.class);
            if (roKidsSetting != null) {
                callLog.setMediaInfo(roKidsSetting);
                callLog.setUserData(null);
            }
        }
        //陌生人处理
        if (!callLog.isHiddenType() && shouldMarkStranger(realm, peerUri, from, fromUid, userData)) {
            callLog.setSourceType(type);
            callLog.setType("Stranger");
        }

        // sensitivity check
        boolean needReportSensitiveContent = StoreChannel.isKidsMode()
                && !MtcUserUtils.isSpecialSystemId(from)
                && ("Photo".equals(type) || "Movie".equals(type) || "ChatHistory".equals(type));
        // For chat history the payload built from the log is stored as its content; a
        // JSONException leaves the content unchanged.
        if ("ChatHistory".equals(type)) {
            try {
                // chatHistory 实体转换为 json 填充到 content 字段
                callLog.setContent(ImMessageSender.buildPayload(callLog));
            } catch (JSONException e) {
                // ignore
            }
        }
        // 儿童模式下标记为需要敏感检测
        if (needReportSensitiveContent) {
            // The flag is set before storing so that the stored copy carries it; it applies only
            // in kids mode to photos, movies and chat history from senders that are not special
            // system ids.
            callLog.setParentalControl(1);
        }

        // This runs before addMessage, so the chat screen hears of the log even when storing
        // returns null.
        ChatSupportFragment.Companion.notifyCallLogAdded(callLog);
        CallLog added = ImCallLogDbUtils.addMessage(realm, callLog);
        if (added == null) return;
        ConversationManager.INSTANCE.saveCallLog(realm, added);
        if (!callLog.isReadConfirmed()) {
            NotificationHelper.instance.postCallLog(callLog);
        }
        if (needReportSensitiveContent) {
            // The stored copy is synced; an error becomes false and the result is ignored, so a
            // failed sync does not reach the caller.
            ChatHistorySync.INSTANCE.syncCallLog(added).onErrorReturnItem(false).subscribe();
        }
    }

    /**
     * 撤回消息。
     */
    public static void recallMessage(Realm realm, String peerUri, String peerUid, String from, String fromUid, String extraInfo, long time, String userData, boolean isIncomingMessage) {
        // Holds the recalled message's imdn key; it is read from the same JSON as msgId.
        String msgIdKey;
        // extraInfo is the filePath argument from saveInfoMessage. A null or unparsable value
        // leaves msgId at -1 and the imdn key empty. A missing key gives the same defaults.
        int msgId = -1;
        try {
            JSONObject extraInfoJson = new JSONObject(extraInfo);
            msgId = extraInfoJson.optInt("MtcImMsgIdKey", -1);
            msgIdKey = extraInfoJson.optString("MtcImImdnIdKey");
        } catch (Exception e) {
            msgIdKey = "";
        }
        // The Recall log carries the target's msgId and imdn key; it serves as the query key, as
        // the notification payload and, when no target is found, as the stored record.
        CallLog related = CallLog.create(realm, msgId, peerUri, null, peerUid, "Recall", "", userData, time, from, fromUid, msgIdKey, isIncomingMessage);
        // Matches a log with the same uid whose msgId equals the target's and is above -1, or
        // whose imdnId is non-empty and equal. Example: msgId -1 with an empty imdn key matches
        // neither group, so the Recall log itself is stored.
        CallLog callLog = realm.where(CallLog.class)
                .equalTo("uid", related.getUid())
                .beginGroup()
                .beginGroup()
                // 按 msgId 匹配
                .equalTo("msgId", related.getMsgId())
                .greaterThan("msgId", -1)
                .endGroup()
                .or()
                // 或按 imdnId 匹配
                .beginGroup()
                .isNotNull("imdnId")
                .isNotEmpty("imdnId")
                .equalTo("imdnId", related.getImdnId())
                .endGroup()
                .endGroup()
                .findFirst();
        // A target already in state 112 or 113 ends the method, so repeating a recall changes and
        // stores nothing.
        if (callLog != null &&
                (callLog.getState() == 112 || callLog.getState() == 113)) {
            return;
        }
        if (callLog != null) {
            // The state change runs in its own transaction; any Throwable cancels an open
            // transaction and is swallowed, and the code below still runs.
            realm.beginTransaction();
            try {
                callLog.setState(112);
                // A recalled React log also gets read state 2.
                if ("React".equals(callLog.getType())) {
                    callLog.setReadState(2);
                }
                realm.commitTransaction();
            } catch (Throwable t) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }

            // Only non-React targets refresh the conversation, and the notification carries the
            // Recall log rather than the target.
            if (!"React".equals(callLog.getType())) {
                ConversationManager.INSTANCE.saveCallLog(realm, callLog);
                NotificationHelper.instance.postCallLog(related);
            }
        } else {
            // With no target found, the Recall log is stored and the result of addMessage is not
            // checked.
            ImCallLogDbUtils.addMessage(realm, related);
        }
    }

    /**
     * react 消息
     */
    public static void saveReactLog(Realm realm, String peerUri, String peerDisplayName, String peerUid, String from, String fromUid, String content, String extraInfo, long time, int msgId, String imdnId, boolean isIncomingMessage) {
        // content holds the filePath argument and extraInfo holds userData, as passed by
        // saveInfoMessage.
        CallLog callLog = CallLog.create(realm, msgId, peerUri, peerDisplayName, peerUid, "React", content,
                extraInfo, time, from, fromUid, imdnId, isIncomingMessage);
        // userData must be JSON with an "imdnId" key naming the reacted-to message; a parse
        // failure or a missing key returns without storing anything.
        String dstImdnId;
        try {
            JSONObject json = new JSONObject(extraInfo);
            dstImdnId = json.getString("imdnId");
        } catch (Throwable ignored) {
            return;
        }
        // An empty target id also returns without storing.
        if (TextUtils.isEmpty(dstImdnId)) {
            return;
        }
        // If the target is not found, or was not sent by the current user, the react log gets read
        // state 2.
        CallLog dst = realm.where(CallLog.class).equalTo("imdnId", dstImdnId).findFirst();
        if (dst == null || !dst.getSenderUid().equals(JTProfileManager.getInstance().getUserId())) {
            callLog.setReadState(2);
        }
        // Unlike other logs, the react log is stored without checking the result and without a
        // conversation update; only the notification check follows.
        ImCallLogDbUtils.addMessage(realm, callLog);
        if (!callLog.isReadConfirmed()) {
            NotificationHelper.instance.postCallLog(callLog);
        }
    }

    /**
     * Builds the notification body for a group info type from extraInfo through
     * SystemMessageSpans; any other type returns "". Span results are turned into plain strings,
     * and both refused types share one builder that receives the type.
     */
    public static String getGroupNotificationText(Context context, String type,
                                                  String from,
                                                  String fromUid,
                                                  String extraInfo) {
        String body = "";
        switch (type) {
            case "GroupInvitationApproval":
                body = SystemMessageSpans.getInvitationApprovalText(context, extraInfo);
                break;
            case "GroupRemove":
                body = SystemMessageSpans.buildGroupMemberRemovedText(context, from, fromUid, extraInfo, null).toString();
                break;
            case "GroupTransferOwnership":
                body = SystemMessageSpans.buildTransferOwnershipText(context, extraInfo, null).toString();
                break;
            case "GroupApply":
                body = SystemMessageSpans.buildInviterText(context, from, fromUid, extraInfo, null).toString();
                break;
            case "GroupInvitationSent":
                body = SystemMessageSpans.buildGroupInvitationSentText(context, extraInfo, null).toString();
                break;
            case "GroupAdd":
                body = SystemMessageSpans.buildGroupAddText(context, from, fromUid, extraInfo, null).toString();
                break;
            case "GroupNew":
                body = SystemMessageSpans.buildGroupNewText(context, from, fromUid, extraInfo, null).toString();
                break;
            case "GroupAddRefusedBlock":
            case "GroupAddRefusedStranger":
                body = SystemMessageSpans.buildGroupMembersText(context, extraInfo, type, null).toString();
                break;
            case "GroupDismiss":
                body = SystemMessageSpans.buildGroupDismissText(context, from, fromUid, null).toString();
                break;
            case "GroupInvitationAccept":
                body = SystemMessageSpans.buildInvitationText(context, from, fromUid, extraInfo, null).toString();
                break;
            default:
                break;
        }
        return body;
    }


    /**
     * Returns true only in kids mode, for a reserved-dash peer, when the sender is not a friend,
     * the user data category is not "family" and the peer's group is missing or not a family
     * group. Example: kids mode, a reserved-dash peer, a non-friend sender, userData "{}" and no
     * stored group gives true.
     */
    public static boolean shouldMarkStranger(Realm realm, String peerUri, String from, String fromUid, String userData) {
        boolean ret = false;
        if (StoreChannel.isKidsMode() && MtcUserUtils.isReservedDashId(peerUri)) {
            ServerFriend serverFriend = FriendOps.findOrUpdateFriend(realm, Person.create(null, from, fromUid), false);
            if (serverFriend != null && serverFriend.isFriend()) {
                return false;
            }
            try {
                // User data that is not valid JSON is ignored here and the group check still runs.
                String category = new JSONObject(userData).optString("category");
                if ("family".equals(category)) {
                    return false;
                }
            } catch (Throwable ignored) {
            }
            ServerGroup serverGroup = ServerGroupQueries.instance.findServerGroup(realm, peerUri);
            if (serverGroup == null || !ServerGroupUtilsKt.isFamily(serverGroup)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Puts the person in the kids friend control queue; handleParentalControlKids calls this
     * through the main handler.
     */
    public static void notifyPersonUpdate(Person person) {
        KidsFriendControlManager.INSTANCE.enqueueRequest(person);
    }

    public static void saveInfoMessage(Context context,
                                       Realm realm,
                                       String peerUri,
                                       String peerDisplayName,
                                       String peerUid,
                                       String from,
                                       String fromUid,
                                       String type,
                                       String filePath,
                                       long time,
                                       int msgId,
                                       String imdnId,
                                       String userData,
                                       boolean isIncoming) throws JSONException {
        // The exact types are checked before the group info type set, and any type not matched
        // falls through to saveMediaLog. filePath reaches recallMessage as extraInfo and
        // saveReactLog as content, while a Conf message is posted to the main handler without the
        // Realm and runs later. JSONException can only come from the two parental control paths.
        if ("FriendRequest".equals(type)) {
            saveFriendRequestLog(realm, peerUri, peerDisplayName, peerUid, from, fromUid, time, msgId,
                    imdnId, isIncoming);
        } else if ("Recall".equals(type)) {
            recallMessage(realm, peerUri, peerUid, from, fromUid, filePath, time, userData, isIncoming);
        } else if ("React".equals(type)) {
            saveReactLog(realm, peerUri, peerDisplayName, peerUid, from, fromUid, filePath, userData, time, msgId, imdnId, isIncoming);
        } else if (MessageManager.groupInfoMessageTypes.contains(type)) {
            // 群组类消息
            FriendRequestHandler.INSTANCE.saveInviteMessage(context, realm, peerUri, peerUid, from, fromUid, time, msgId, imdnId, type, userData);
        } else if ("Conf".equals(type)) {
            // 收到多方通话邀请
            MtcDelegate.mainHandler.post(new ConfManager.ConfInviteTask(peerUri, peerUid, from, fromUid, filePath, time, msgId, imdnId));
        } else if ("ParentAccountAdded".equals(type)) {
            saveParentAccountAddedLog(realm, peerUri, peerDisplayName, peerUid, from, fromUid, time, msgId, imdnId, userData);
        } else if ("ParentalControl".equals(type)) {
            saveParentalControlLog(realm, peerUri, peerDisplayName, peerUid, from, fromUid, filePath, time, msgId, imdnId, userData, isIncoming);
        } else if ("ParentalControlKids".equals(type)) {
            // This path gets only the Realm and user data; it never creates a log.
            handleParentalControlKids(realm, userData);
        } else {
            saveMediaLog(realm, peerUri, peerDisplayName, peerUid, from, fromUid, filePath, time, msgId, imdnId, isIncoming, type, userData);
        }
    }

    // The names under which the message manager and the plan message worker call the steps
    // above: a system or plan message is saved as a media log, and the stranger check.
    public static void saveSystemMessage(Realm realm, String peerUri, String peerDisplayName, String peerUid, String from,
                                         String fromUid, String filePath, long time, int msgId, String imdnId,
                                         boolean isIncomingMessage, String type, String userData) {
        saveMediaLog(realm, peerUri, peerDisplayName, peerUid, from, fromUid, filePath, time, msgId, imdnId,
                isIncomingMessage, type, userData);
    }

    public static void insertMessage(Realm realm, String peerUri, String peerDisplayName, String peerUid, String from,
                                     String fromUid, String filePath, long time, int msgId, String imdnId,
                                     boolean isIncomingMessage, String type, String userData) {
        saveMediaLog(realm, peerUri, peerDisplayName, peerUid, from, fromUid, filePath, time, msgId, imdnId,
                isIncomingMessage, type, userData);
    }

    public static boolean isHiddenStranger(Realm realm, String peerUri, String from, String fromUid, String userData) {
        // Same result as shouldMarkStranger for the same arguments.
        return shouldMarkStranger(realm, peerUri, from, fromUid, userData);
    }

    /**
     * Returns user data with display names, and for some types a category, brought up to date;
     * when nothing changed, or the type is not handled, the original string is returned.
     */
    public static String refreshDisplayNames(Realm realm, String messageType, String peerUri, String userData) {
        String newUserData = null;
        switch (messageType) {
            case "GroupNew":
            case "GroupAdd":
            case "GroupRemove":
            case "GroupAddRefusedStranger":
            case "GroupAddRefusedBlock":
                // Member lists: a missing category on GroupNew or GroupAdd is filled from the
                // group's remark, then each member other than the current user gets the name
                // FriendNames resolves.
                GroupMemberInfo groupMemberInfo = JsonParser.parse(userData, GroupMemberInfo.class);
                if (groupMemberInfo != null && groupMemberInfo.getRelationList() != null) {
                    boolean changed = false;
                    if (TextUtils.isEmpty(groupMemberInfo.getCategory()) && ("GroupNew".equals(messageType) || "GroupAdd".equals(messageType))) {
                        ServerGroup serverGroup = ServerGroupQueries.instance.findServerGroup(realm, peerUri);
                        if (serverGroup != null && !TextUtils.isEmpty(serverGroup.getRemark())) {
                            groupMemberInfo.setCategory(serverGroup.getRemark());
                            changed = true;
                        }
                    }
                    // changed stays false unless a category or a name differs, so unchanged data
                    // is not re-serialized.
                    for (GroupMemberInfo.RelationListBean bean : groupMemberInfo.getRelationList()) {
                        if (TextUtils.equals(JTProfileManager.getInstance().getUserId(), bean.getUserUri())) {
                            continue;
                        }
                        ServerFriend serverFriend = FriendOps.findOrCreateFriend(realm, Person.create(null, bean.getUserUri(), bean.getDisplayName()));
                        if (serverFriend == null) {
                            continue;
                        }
                        String displayName = FriendNames.resolveDisplayName(serverFriend, bean.getDisplayName());
                        if (!TextUtils.equals(bean.getDisplayName(), displayName)) {
                            bean.setDisplayName(displayName);
                            changed = true;
                        }
                    }
                    if (changed) {
                        newUserData = JsonParser.toJson(groupMemberInfo);
                    }
                }
                break;
            case "GroupTransferOwnership":
            case "GroupApply":
            case "GroupInvitationAccept":
                JSONObject extraJson = null;
                try {
                    // Invalid JSON ends the case here with newUserData still null, so the original
                    // user data is returned.
                    extraJson = new JSONObject(userData);
                    if ("GroupInvitationAccept".equals(messageType) &&
                            TextUtils.isEmpty(extraJson.optString("category"))) {
                        ServerGroup serverGroup = ServerGroupQueries.instance.findServerGroup(realm, peerUri);
                        if (serverGroup != null && !TextUtils.isEmpty(serverGroup.getRemark())) {
                            extraJson.put("category", serverGroup.getRemark());
                            newUserData = extraJson.toString();
                        }
                    }
                    String userUri = null;
                    // UserUri is read only when the key exists; a missing key or the current user
                    // skips the name update.
                    if (extraJson.has("UserUri")) {
                        userUri = extraJson.optString("UserUri");
                    }
                    if (userUri != null && !TextUtils.equals(JTProfileManager.getInstance().getUserId(), userUri)) {
                        String displayName = extraJson.optString("DisplayName");
                        ServerFriend serverFriend = FriendOps.findOrCreateFriend(realm, Person.create(null, userUri, displayName));
                        if (serverFriend == null) {
                            // Leaving here keeps any category update already written to
                            // newUserData at the accept step.
                            break;
                        }
                        displayName = FriendNames.resolveDisplayName(serverFriend, displayName);
                        if (!TextUtils.equals(extraJson.optString("DisplayName"), displayName)) {
                            extraJson.put("DisplayName", displayName);
                            newUserData = extraJson.toString();
                        }
                    }
                } catch (JSONException e) {
                    break;
                }
                break;
            case "GroupShare":
                // Group share: only the sender's display name is refreshed, and never for the
                // current user.
                ServerGroupInviteInfo groupShareInfo = JsonParser.parse(userData, ServerGroupInviteInfo.class);
                if (groupShareInfo != null && !TextUtils.equals(JTProfileManager.getInstance().getUserId(), groupShareInfo.getSenderUid())) {
                    ServerFriend serverFriend = FriendOps.findOrCreateFriend(realm, Person.create(null, groupShareInfo.getSenderUid(), groupShareInfo.getSenderDisplayName()));
                    if (serverFriend == null) {
                        break;
                    }
                    String displayName = FriendNames.resolveDisplayName(serverFriend, groupShareInfo.getSenderDisplayName());
                    if (!TextUtils.equals(groupShareInfo.getSenderDisplayName(), displayName)) {
                        groupShareInfo.setSenderDisplayName(displayName);
                        newUserData = JsonParser.toJson(groupShareInfo);
                    }
                }
                break;
            default:
                break;
        }
        return newUserData != null ? newUserData : userData;
    }

    /**
     * 处理 ParentalControlKids 类型的消息
     */
    public static void handleParentalControlKids(Realm realm, String userData) throws JSONException {
        // Reacts to a parent's decision sent to a kids device; non-sensitive pairs are ignored and
        // invalid JSON throws to the caller.
        JSONObject jsonObject = new JSONObject(userData);
        String infoType = jsonObject.optString("infoType");
        String controlType = jsonObject.optString("type");
        if (!JTIMParentalControlUserDataBean.Companion.isSensitiveType(infoType, controlType)) {
            return;
        }

        if ("kidsFriendControl".equals(controlType)) {
            // "allowed" defaults to false; only an allowed friend is queued, through the main
            // handler, and a block does nothing here.
            final String allowed = jsonObject.optBoolean("allowed", false) ? "allow" : "block";
            if ("allow".equals(allowed)) {
                JSONObject jsonObjectFriend = jsonObject.getJSONObject("friend");
                Person person = Person.create(
                        jsonObjectFriend.optString("uri"),
                        jsonObjectFriend.getString("uid"),
                        jsonObjectFriend.optString("nickName"));
                // 加入好友队列
                MtcDelegate.mainHandler.post(() -> notifyPersonUpdate(person));
            }
        } else if ("kidsParentControl".equals(controlType)) {
            final String allowed = jsonObject.optBoolean("allowed", false) ? "allow" : "block";
            // The response event carries the payload's imdnId, which is required, and whether the
            // request was allowed.
            EventBus.INSTANCE.post(new JTKidsParentControlManager.JTKidsParentControlResponse(jsonObject.getString("imdnId"), "allow".equals(allowed)));
        } else {
            JTIMParentalControlUserDataBean mtcIMPayloadExtraInfoBean = JsonParser.parse(userData, JTIMParentalControlUserDataBean.class);
            // Boolean.parseBoolean makes only a "true" string, in any case, count as allowed; null
            // or any other value means blocked.
            final boolean allowed = Boolean.parseBoolean(mtcIMPayloadExtraInfoBean.getAllowed());
            final boolean bSend = ParentalControlUserDataKt.hasReceiverUid(mtcIMPayloadExtraInfoBean);

            String imdnId = mtcIMPayloadExtraInfoBean.getImdnId();
            String url = CallLogParentalControl.getEncodedUrl(mtcIMPayloadExtraInfoBean);
            // The earlier log found by imdnId gets status 5 when allowed and 6 when blocked,
            // together with the encoded url.
            CallLog callLog = CallLogParentalControl.updateCallLogStatus(imdnId,
                    allowed ? 5 : 6, url);

            // 有接收者时才继续处理
            if (callLog != null && bSend) {
                // With a log found and a receiver uid present, an allowed message is sent on and a
                // blocked one gets its recall state updated.
                if (allowed) {
                    MessageSender.sendByType(callLog);
                } else {
                    ImCallLogDbUtils.updateRecallState(realm, callLog);
                }
            }
        }
    }
}
