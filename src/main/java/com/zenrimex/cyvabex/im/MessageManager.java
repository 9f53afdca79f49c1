/*
 * Turns incoming IM notifications into stored records through RxJava chains. The notifications
 * covered are text, info, system, moment, server, group-invite, group-change and buddy-relation
 * messages, and the records are CallLogs, MomentLogs and scheduled-conference logs. Each handleXxx
 * entry wraps its raw JSON in a TripleHolder or Pair and parses it into a bean. A synchronous step
 * then opens its own Realm, rejects unwanted messages by throwing ErrorCodeException through
 * Exceptions.propagate, and deduplicates with updateDuplicateLog. It then saves the log and its
 * conversation and posts a notification. The info, text, system and group-invite entries end in
 * onErrorReturnItem(FALSE), so a rejection becomes a false emission, and the synchronized
 * pendingInviteImdnIds list keeps a family invite from being accepted twice.
 */
package com.zenrimex.cyvabex.im;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bean.AtInfo;
import com.zenrimex.cyvabex.bean.BuddyRelationOkInfo;
import com.zenrimex.cyvabex.bean.ConfContentInfo;
import com.zenrimex.cyvabex.bean.GroupMemberInfo;
import com.zenrimex.cyvabex.bean.GroupRefreshInfo;
import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.bean.ImGroupInviteCompletedInfo;
import com.zenrimex.cyvabex.bean.ImGroupInviteInfo;
import com.zenrimex.cyvabex.bean.ImInfoReceiveInfo;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.ImTextReceiveInfo;
import com.zenrimex.cyvabex.bean.JTSmsInfo;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogKt;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.location.JTLiveLocationService;
import com.zenrimex.cyvabex.location.LocationUtils;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.moment.bean.MomentInfoKeyInfo;
import com.zenrimex.cyvabex.moment.db.MomentLog;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import org.greenrobot.eventbus.EventBus;

import cleanup.GroupDataCleaner;

import account.CallLogMarker;
import account.ConfScheduleApi;
import account.ImMessageSender;
import account.NetworkTransformers;
import account.Pair;
import account.TripleHolder;
import account.ValuePair;

import app.conference2.ConferenceSummary;

import dc.ScheduledConfTasks;

import app.calllog2.CallLogManager2;
import app.calllog2.Conversation;
import app.calllog2.ConversationManager;

import app.message.IncomingMessageHandler;
import app.message.MainRealmHolder;
import app.message.RealmHelper;
import app.message.RealmRunnable;
import app.message.StrangerChecks;
import app.message.WorkerExecutors;

import kotlin.collections.CollectionsKt;

import app.errors.ErrorCodeException;

import event.FamilyGroupChangedEvent;
import event.StrangerAddedEvent;

import app.friend2.FriendNames;
import app.friend2.FriendOps;

import app.group2.GroupExtensions;
import app.group2.GroupSync;
import app.group2.RoKidsSetting;
import app.group2.ServerGroupQueries;
import app.group2.ServerGroupUtilsKt;

import app.group.GroupTasks;
import app.group.MessageSender;

import guide.GuideMessage;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.RealmResults;

import json.JsonParser;

import app.moment.MomentManager;
import app.moment.MomentUtilsKt;

import notification.NotificationHelper2;
import notification.NotificationHelper3;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import app.res.StringIds;

import app.system.MtcDelegate;

import jd.TimestampSync;

import app.analytics.events.FamilyTracker;
import app.analytics.events.ImTracker;

import io.reactivex.rxjava3.disposables.Disposable;

import app.util2.AppPlatformKt;
import app.util2.FriendActionKt;
import app.util2.GroupCallLogFactory;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;
import app.util2.StoreChannel;

import io.reactivex.rxjava3.exceptions.Exceptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * im消息管理类<p>
 * 主要分为2大类消息: 文本消息和多媒体消息
 */
public abstract class MessageManager {

    /**
     * Info types that parseTextMessage keeps unconditionally; any other type, including the
     * rewritten AtSelf and AtAll, is dropped when its userData has ignore set to "true".
     */
    public static final List textMessageTypes = CollectionsKt.listOf(new String[]{
            "Text", "Gif", "Sticker", "Doodle", "ConfSchedule", "GroupShare", "At"
    });

    /**
     * Media and card types handled by handleImInfoMessage; a type found in neither this list nor
     * groupInfoMessageTypes is dropped when its userData has ignore set to "true".
     */
    public static final List infoMessageTypes = CollectionsKt.listOf(new String[]{
            "FriendRequest", "NameCard", "Photo", "Movie", "Voice", "Conf", "Link", "Link.Photo", "Location", "LiveLocation", "Recall", "React", "ChatHistory", "ParentAccountAdded", "ParentalControl", "ParentalControlKids", "FamilyApply"
    });

    /**
     * Group event types; in handleImInfoMessage they skip the blocked-sender check and always
     * leave notify false.
     */
    public static final List groupInfoMessageTypes = CollectionsKt.listOf(new String[]{
            "GroupNew", "GroupAdd", "GroupRemove", "GroupDismiss", "GroupNameChanged", "GroupAddRefusedStranger", "GroupAddRefusedBlock", "GroupInvitationApproval", "GroupTransferOwnership", "GroupApply", "GroupInvitationAccept", "GroupInvitationSent"
    });

    /**
     * Rejected by handleImInfoMessage unless StoreChannel.isKids() is true.
     */
    public static final List kidsOnlyMessageTypes = CollectionsKt.listOf(new String[]{
            "ParentalControlKids"
    });

    /**
     * Rejected by handleImInfoMessage when StoreChannel.isKids() is true.
     */
    public static final List kidsUnsupportedMessageTypes = CollectionsKt.listOf(new String[]{
            "ParentalControl", "FamilyApply"
    });

    /**
     * System types that dispatchSystemMessage stores through handleSystemMessageSync; every other
     * system type must be a moment type or is rejected.
     */
    public static final List systemInfoMessageTypes = CollectionsKt.listOf(new String[]{"Text", "Link", "Link.Photo", "Photo"});

    /**
     * Moment types sent to handleMomentMessage, together with any type starting with
     * Moment.Comment, and only while moment privacy is approved.
     */
    public static final List momentMessageTypes = CollectionsKt.listOf(new String[]{"Moment", "Moment.Text", "Moment.Like"});

    /**
     * ImdnIds of family invites whose auto-accept is still running. createGroupInviteLog rejects a
     * repeat while its id is here, and removePendingInvite (success) or saveGroupInviteLog
     * (fallback save) removes it.
     */
    public static final List pendingInviteImdnIds = Collections.synchronizedList(new ArrayList<>());

    /**
     * Zip combiner for the auto-accept chain: the accept result is dropped and the invite CallLog
     * is carried on.
     */
    public static CallLog pickInviteCallLog(Boolean accepted, CallLog log) {
        return log;
    }

    /**
     * Clears the pending mark once the family group has been accepted and synced.
     */
    public static void removePendingInvite(CallLog log) {
        pendingInviteImdnIds.remove(log.getImdnId());
    }

    public static void logFamilyInviteAccepted(CallLog log) {
        LogUtil.info("MessageManager", "family group invitation auto accepted");
    }

    /**
     * Returns an empty source, so a successful auto-accept emits no log: the save and mark-read
     * steps of handleGroupInvite do not run for that invite.
     */
    public static ObservableSource finishFamilyInvite(CallLog log) {
        return Observable.empty();
    }

    /**
     * Builds the OrgInvite CallLog for a validated invite (context, raw invite, parsed invite
     * info), or starts an auto-accept for a parent's family invite.
     */
    public static ObservableSource createGroupInviteLog(TripleHolder data) {
        ServerGroupInviteInfo info = (ServerGroupInviteInfo) data.getThird();
        // Fast rejection while an auto-accept for the same imdnId is in flight.
        if (pendingInviteImdnIds.contains(info.getMtcImImdnIdKey())) {
            throw Exceptions.propagate(new ErrorCodeException("callLog is pending"));
        }
        ImGroupInviteInfo invite = (ImGroupInviteInfo) data.getSecond();
        try (Realm realm = RealmHelper.getRealm()) {
            // Rejects an invite already stored for this inviter with the same non-empty imdnId.
            if (realm.where(CallLog.class).equalTo("uid", invite.getInviterId()).beginGroup().isNotNull("imdnId")
                    .isNotEmpty("imdnId").equalTo("imdnId", info.getMtcImImdnIdKey()).endGroup().findFirst() != null) {
                throw Exceptions.propagate(new ErrorCodeException("callLog already exist"));
            }
            // Copies group id, group name and invite id from the raw invite into the info before
            // it is serialized as the log content.
            info.setGroupId(invite.getRid());
            info.setGroupName(invite.getDisplayName());
            info.setApplyId(invite.getInviteId());
            String content = JsonParser.toJson(info);
            // msgId -1 means no server message id yet; updateDuplicateLog later fills it in only
            // when a real id (above -1) arrives.
            CallLog log = CallLog.createMessage(realm, -1, invite.getInviterId(), null, invite.getInviterName(), "OrgInvite",
                    content, null, invite.getServerTime(), invite.getInviterId(), invite.getInviterName(),
                    info.getMtcImImdnIdKey(), invite.getFrom() == 2);
            // Auto-accept needs three things: a family category, no local record of the group yet,
            // and an inviter who is a friend with relationship "parent".
            if ("family".equals(info.getCategory())
                    && ServerGroupQueries.INSTANCE.findServerGroup(realm, info.getGroupId()) == null) {
                ServerFriend friend = FriendOps.queryFriend(realm,
                        Person.create(null, invite.getInviterId(), invite.getInviterName()), false);
                if (friend != null && TextUtils.equals(friend.getRelationship(), "parent")) {
                    // 家长邀请加入家庭群，自动接受
                    synchronized (pendingInviteImdnIds) {
                        // Check and add happen under the list lock, so two deliveries of the same
                        // invite cannot both start an accept.
                        if (pendingInviteImdnIds.contains(info.getMtcImImdnIdKey())) {
                            throw Exceptions.propagate(new ErrorCodeException("callLog is pending"));
                        }
                        pendingInviteImdnIds.add(info.getMtcImImdnIdKey());
                    }
                    // On the IO scheduler the chain accepts the invite, syncs the group, then
                    // clears the pending id and logs. Any failure returns the plain log instead,
                    // which handleGroupInvite then saves as an ordinary invite message.
                    return Observable.just(new TripleHolder((Context) data.getFirst(), log)).compose(NetworkTransformers.ioScheduler())
                            .flatMap(triple -> acceptFamilyInvite(triple))
                            .flatMap(inviteInfo -> syncInvitedGroup((ServerGroupInviteInfo) inviteInfo))
                            .zipWith(Observable.just(log),
                                    (accepted, callLog) -> pickInviteCallLog((Boolean) accepted, (CallLog) callLog))
                            .doOnNext(callLog -> removePendingInvite((CallLog) callLog))
                            .doOnNext(callLog -> logFamilyInviteAccepted((CallLog) callLog))
                            .flatMap(callLog -> finishFamilyInvite((CallLog) callLog)).onErrorReturnItem(log);
                }
            }
            // Any other invite flows on as a log to be saved and notified.
            return Observable.just(log);
        }
    }

    /**
     * Stores the invite log and its conversation, then notifies unless muted. A null from
     * addMessage means the log was not added, and the chain fails.
     */
    public static CallLog saveGroupInviteLog(CallLog log) {
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog managedCallLog = ImCallLogDbUtils.addMessage(realm, log);
            if (managedCallLog == null) {
                throw Exceptions.propagate(new ErrorCodeException("callLog already exist"));
            }
            // Also clears the pending mark when a failed auto-accept fell back to saving the log.
            pendingInviteImdnIds.remove(log.getImdnId());
            ConversationManager.INSTANCE.saveCallLog(realm, managedCallLog);
            if (!log.isMuted()) {
                NotificationHelper3.INSTANCE.postCallLog(log);
            }
        }
        return log;
    }

    /**
     * The first element is the saved CallLog; its uid and msgId select the log to mark invisible.
     */
    public static ObservableSource markInviteRead(TripleHolder data) {
        return CallLogMarker.rxMarkImInvisible(((CallLog) data.getFirst()).getUid(), ((CallLog) data.getFirst()).getMsgId());
    }

    /**
     * Maps any mark result to TRUE.
     */
    public static Boolean isInviteHandled(Integer result) {
        return Boolean.TRUE;
    }

    public static void logGroupInviteError(Throwable e) {
        LogUtil.errorWithThrowable("MessageManager", "mtcGroupInviteReceived fail", e);
    }

    /**
     * The transaction realm from executeTransactionAsync is not used; the method only subscribes
     * to GroupSync.refreshGroup.
     */
    public static void applyGroupRefresh(GroupRefreshInfo info, Realm realm) {
        GroupSync.refreshGroup(info).subscribe();
    }

    /**
     * Parses the info JSON and stamps the delivery source (from); a null parse fails the chain
     * through requireNonNull.
     */
    public static TripleHolder parseImInfo(TripleHolder data) {
        ImInfoReceiveInfo info = JsonParser.fromJson((String) data.getSecond(), ImInfoReceiveInfo.class);
        Objects.requireNonNull(info);
        info.setFrom((Integer) data.getThird());
        return new TripleHolder((Context) data.getFirst(), info);
    }

    public static void logInfoReceived(TripleHolder data) {
        LogUtil.info("MessageManager", "receive info message:" + ((ImInfoReceiveInfo) data.getSecond()).toString());
    }

    /**
     * Runs two seconds after a GroupAdd naming the current user. If groupId is now among the
     * family groups in the main realm, it posts FamilyGroupChangedEvent and tracks the family
     * group count.
     */
    public static void checkGroupJoined(String groupId) {
        RealmResults groups = GroupSync.findFamilyGroups(MainRealmHolder.obtainMainRealm());
        for (ServerGroup group : (Iterable<ServerGroup>) groups) {
            if (TextUtils.equals(groupId, group.getUid())) {
                account.EventBus.INSTANCE.post(new FamilyGroupChangedEvent());
                FamilyTracker.INSTANCE.trackFamilyJoinResult(String.valueOf(groups.size()));
                break;
            }
        }
    }

    /**
     * 处理多媒体im消息
     */
    public static TripleHolder handleImInfoMessage(TripleHolder data) throws JSONException {
        // Validates and stores one info message in its own Realm and returns (label, msgId,
        // context) for the mark-read step. Order matters: the acknowledgement and the duplicate
        // refresh run before the kids and block filters, so an acknowledged or updated message can
        // still be dropped afterwards.
        try (Realm realm = RealmHelper.getRealm()) {
            ImInfoReceiveInfo info = (ImInfoReceiveInfo) data.getSecond();
            // Only the first attachment's file key is used; with no attachment the key stays empty
            // and the content is left unchanged.
            String imAttachKey = "";
            List<ImInfoReceiveInfo.MtcImAttachmentKeyBean> attachmentKeys = info.getMtcImAttachmentKey();
            if (attachmentKeys != null && !info.getMtcImAttachmentKey().isEmpty()) {
                imAttachKey = info.getMtcImAttachmentKey().get(0)
                        .getMtcImAttachmentFileKey();
            }
            String userUri = info.getMtcImUserUriKey();
            String senderUid = info.getMtcImSenderUidKey();
            String displayName = info.getMtcImDisplayNameKey();
            String infoType = info.getMtcImInfoTypeKey();
            String infoContent = info.getMtcImInfoContentKey();
            String userData = info.getMtcImUserDataKey();
            int msgId = info.getMtcImMsgIdKey();
            String imdnId = info.getMtcImImdnIdKey();
            String label = ImMessageSender.parseLabel(info.getMtcImLabelKey());
            long timestamp = info.getMtcImTimeKey();
            boolean isSelfSend = ((ImInfoReceiveInfo) data.getSecond()).getFrom() == 0;

            // A from value of 0 is acknowledged at once by label and msgId, before any check can
            // reject the message.
            if (isSelfSend) {
                ImMessageSender.confirmReceived(label, msgId);
            }

            if ("Photo".equals(infoType) || "Movie".equals(infoType)) {
                if (!TextUtils.isEmpty(imAttachKey)) {
                    JSONObject jsonObject = new JSONObject(infoContent);
                    jsonObject.put("thumbnailLocalPath", imAttachKey);
                    infoContent = jsonObject.toString();
                }
            } else if ("Voice".equals(infoType)) {
                if (!TextUtils.isEmpty(imAttachKey)) {
                    JSONObject jsonObject = new JSONObject(infoContent);
                    jsonObject.put("localPath", Uri.fromFile(new File(imAttachKey)).toString());
                    infoContent = jsonObject.toString();
                }
            } else if ("NameCard".equals(infoType)) {
                // A name card needs a Uid: a parse failure or an empty Uid rejects the message.
                // Otherwise the carded user is looked up or obtained as a friend record.
                String chatUidTmp = "";
                String chatGroupNameTmp;
                try {
                    JSONObject nameCardJson = new JSONObject(infoContent);
                    chatUidTmp = nameCardJson.optString("Uid");
                    chatGroupNameTmp = nameCardJson.optString("DisplayName");
                } catch (Throwable e) {
                    chatGroupNameTmp = "";
                }
                if (TextUtils.isEmpty(chatUidTmp)) {
                    throw Exceptions.propagate(new ErrorCodeException("name card empty uid"));
                }
                FriendOps.obtainFriend(realm, Person.create(null, chatUidTmp, chatGroupNameTmp));
            } else if ("React".equals(infoType)) {
                // For React, the stored content is the text field of userData, not the info
                // content.
                infoContent = new JSONObject(userData).optString("text");
            }

            // The label is the conversation uid; group labels are refused on builds that are not
            // the full version.
            final boolean isGroup = MtcUserUtils.isGroupUid(label);
            if (isGroup && !AppPlatformKt.isFullVersion()) {
                throw Exceptions.propagate(new ErrorCodeException("not support group message"));
            }

            // ConfInvite is only used for push notifications and is never stored here.
            if ("ConfInvite".equals(infoType)) {
                throw Exceptions.propagate(new ErrorCodeException("notification push only"));
            }

            // The current user's own messages are dropped unless they are Conf messages.
            boolean sentByMe = TextUtils.equals(senderUid, JTProfileManager.getInstance().getUserId());
            if (sentByMe) {
                // 自己发给自己的消息只展示会议消息
                if (!"Conf".equals(infoType)) {
                    throw Exceptions.propagate(new ErrorCodeException("receive self message:" + msgId));
                }
            }

            // Unknown types are dropped only when userData parses and says ignore is "true";
            // unparseable userData keeps the message.
            if (!infoMessageTypes.contains(infoType) && !groupInfoMessageTypes.contains(infoType) && !TextUtils.isEmpty(userData)) {
                boolean ignore = false;
                try {
                    ignore = Boolean.parseBoolean(new JSONObject(userData).optString("ignore"));
                } catch (Throwable e) {
                }
                if (ignore) {
                    throw Exceptions.propagate(new ErrorCodeException("not support the message type:" + infoType));
                }
            }

            // A group message without imdnId falls back to confImdnId from its content, so the
            // duplicate check can still match by imdnId.
            if (isGroup && TextUtils.isEmpty(imdnId)) {
                try {
                    imdnId = new JSONObject(infoContent).optString("confImdnId");
                } catch (JSONException e) {
                }
            }
            // Group logs carry no user uri.
            String uri = isGroup ? null : userUri;
            // Refreshes an existing matching log and reports whether one exists; tracking counts
            // only first deliveries.
            boolean duplicate = updateDuplicateLog(realm, label, msgId, imdnId, infoType, infoContent, timestamp, info.getFrom());
            if (!duplicate) {
                ImTracker.receivedIm(realm, infoType, label, isSelfSend);
            }
            if (StoreChannel.isKids() && kidsUnsupportedMessageTypes.contains(infoType)) {
                throw Exceptions.propagate(new ErrorCodeException("unSupport Kids info message:" + msgId));
            }
            if (!StoreChannel.isKids() && kidsOnlyMessageTypes.contains(infoType)) {
                throw Exceptions.propagate(new ErrorCodeException("unSupport CyvaBex info message:" + msgId));
            }
            ServerFriend friend = FriendOps.obtainFriend(realm, Person.create(userUri, senderUid, displayName));
            // Blocked senders are dropped, except for group events, friend requests and the user's
            // own messages. Conf is also dropped when shouldBlock says so.
            if (!sentByMe && !groupInfoMessageTypes.contains(infoType) && !"FriendRequest".equals(infoType) && FriendNames.isBlocked(friend)) {
                throw Exceptions.propagate(new ErrorCodeException("block message:" + msgId));
            }
            if ("Conf".equals(infoType) && FriendActionKt.shouldBlock(friend, true, false)) {
                throw Exceptions.propagate(new ErrorCodeException("block message:" + msgId));
            }
            // A one-to-one self-send shown in the open chat is marked read before the duplicate
            // rejection below. The chat therefore stays read even for a repeat delivery.
            if (!isGroup && isSelfSend) {
                if (!"Recall".equals(infoType) && JTApp.isReady()
                        && TextUtils.equals(ChatSupportFragment.Companion.getChattingUid(), label)) {
                    // 标记CallLog一直处于已读状态
                    ImMessageSender.markRead(label, msgId);
                }
            }

            // Duplicates are rejected only here, after the read marking above.
            if (duplicate) {
                throw Exceptions.propagate(new ErrorCodeException("receive same message:" + msgId));
            }

            // The friend's resolved name (remark first) is preferred, with the sender's display
            // name as the fallback when it resolves empty.
            String displayGroupName = displayName;
            if (friend != null) {
                // 优先取备注
                displayGroupName = FriendNames.resolveDisplayName(friend, displayName);
                if (TextUtils.isEmpty(displayGroupName)) {
                    displayGroupName = displayName;
                }
            }

            // One-to-one logs use the sender name. Group logs use the stored group name, then the
            // conference display name for Conf, then GroupName from userData, and otherwise stay
            // empty.
            String groupName = "";
            if (!isGroup) {
                groupName = displayGroupName;
            } else {
                ServerGroup serverGroup = ServerGroupQueries.INSTANCE.findServerGroup(realm, label);
                if (serverGroup != null && !TextUtils.isEmpty(serverGroup.getName())) {
                    groupName = serverGroup.getName();
                } else if ("Conf".equals(infoType)) {
                    ConfContentInfo confContentInfo = JsonParser.fromJson(infoContent, ConfContentInfo.class);
                    if (confContentInfo != null && !TextUtils.isEmpty(confContentInfo.getMtcConfDisplayNameKey())) {
                        groupName = confContentInfo.getMtcConfDisplayNameKey();
                    }
                } else {
                    try {
                        String dataGroupName = new JSONObject(userData).optString("GroupName");
                        groupName = TextUtils.isEmpty(dataGroupName) ? "" : dataGroupName;
                    } catch (Exception ignore) {

                    }
                }
            }

            IncomingMessageHandler.saveInfoMessage((Context) data.getFirst(), realm, label, uri, groupName, senderUid,
                    displayGroupName, infoType, infoContent, timestamp, msgId, imdnId, userData, info.getFrom() == 2);

            boolean notify;
            // Friend requests and group events never notify; Conf notifies only when its content
            // includes the current user.
            if ("FriendRequest".equals(infoType) || groupInfoMessageTypes.contains(infoType)) {
                notify = false;
            } else if ("Conf".equals(infoType)) {
                ConfContentInfo confContentInfo = JsonParser.fromJson(infoContent, ConfContentInfo.class);
                notify = confContentInfo != null && confContentInfo.includeMyself();
            } else {
                notify = true;
            }

            // Only one-to-one messages that would notify can report a new stranger.
            if (!isGroup && notify) {
                if (StrangerChecks.isStrangerByUri(realm, senderUid, uri, displayGroupName)) {
                    EventBus.getDefault().post(new StrangerAddedEvent());
                }
            }

            // For a family group whose relation list names the current user, posts
            // FamilyGroupChangedEvent and tracks the count at once. For other groups, when the
            // sender's client type does not start with "android.", the same check is deferred two
            // seconds on the main handler through checkGroupJoined.
            if ("GroupAdd".equals(infoType)) {
                GroupMemberInfo memberInfo = JsonParser.fromJson(userData, GroupMemberInfo.class);
                Objects.requireNonNull(memberInfo);
                if ("family".equals(memberInfo.getCategory())) {
                    for (GroupMemberInfo.RelationListBean listBean : memberInfo.getRelationList()) {
                        if (listBean.getUserUri().equals(JTProfileManager.getInstance().getUserId())) {
                            account.EventBus.INSTANCE.post(new FamilyGroupChangedEvent());
                            FamilyTracker.INSTANCE.trackFamilyJoinResult(String.valueOf(
                                    GroupSync.findFamilyGroups(MainRealmHolder.obtainMainRealm()).size()));
                            break;
                        }
                    }
                } else if (friend == null || TextUtils.isEmpty(friend.getClientType()) || !friend.getClientType().startsWith("android.")) {
                    for (GroupMemberInfo.RelationListBean listBean : memberInfo.getRelationList()) {
                        if (listBean.getUserUri().equals(JTProfileManager.getInstance().getUserId())) {
                            // 延迟检查是否已加入家庭群
                            Handler handler = MtcDelegate.mainHandler;
                            handler.postDelayed(() -> checkGroupJoined(label), 2000L);
                            break;
                        }
                    }
                }
            }
            return new TripleHolder(label, Integer.valueOf(msgId), (Context) data.getFirst());
        }
    }

    /**
     * The first element is handleImInfoMessage's result: the label, then the msgId.
     */
    public static ObservableSource markInfoRead(TripleHolder data) {
        return CallLogMarker.rxMarkImInvisible((String) ((TripleHolder) data.getFirst()).getFirst(),
                (Integer) ((TripleHolder) data.getFirst()).getSecond());
    }

    public static Boolean isInfoHandled(Integer result) {
        return Boolean.TRUE;
    }

    /**
     * Marks the log invisible only for from == 2. For other sources the filter drops the item, so
     * the chain completes without emitting and handleInfoMessage emits nothing rather than FALSE.
     */
    public static ObservableSource processImInfo(TripleHolder data) {
        return Observable.just(data).map(triple -> handleImInfoMessage(triple))
                .zipWith(Observable.just(((ImInfoReceiveInfo) data.getSecond()).getFrom() == 2),
                        (result, fromServer) -> new TripleHolder(result, fromServer))
                .filter(triple -> (Boolean) triple.getSecond())
                .flatMap(triple -> markInfoRead(triple))
                .map(result -> isInfoHandled((Integer) result));
    }

    public static void logInfoError(Throwable e) {
        LogUtil.errorWithThrowable("MessageManager", "mtcImInfoDidReceive fail", e);
    }

    public static void logSystemReceived(String message) {
        LogUtil.info("MessageManager", "receive im system message:" + message);
    }

    /**
     * Orders the items as parsed JSON, raw message text, then the from value.
     */
    public static TripleHolder buildSystemTriple(JSONObject json, TripleHolder data) {
        return new TripleHolder(json, (String) data.getFirst(), (Integer) data.getSecond());
    }

    public static ObservableSource dispatchSystemMessage(TripleHolder data) {
        // Acknowledges a from value of 0 by sender uid, because system messages carry no label.
        if (((Integer) data.getThird()).intValue() == 0) {
            ImMessageSender.confirmReceived(((JSONObject) data.getFirst()).optString("MtcImSenderUidKey"),
                    ((JSONObject) data.getFirst()).optInt("MtcImMsgIdKey"));
        }
        String infoType = ((JSONObject) data.getFirst()).optString("MtcImInfoTypeKey");
        // Link, Text, Link.Photo and Photo are saved as call logs. Anything else needs moment
        // privacy approval and a moment type or Moment.Comment prefix, so Moment.Comment.X passes
        // while Poll is rejected.
        if (systemInfoMessageTypes.contains(infoType)) {
            return handleSystemMessageSync(data);
        }
        if (!JTProfileManager.getInstance().isMomentPrivacyApproved()
                || !momentMessageTypes.contains(infoType) && !infoType.startsWith("Moment.Comment")) {
            throw Exceptions.propagate(new ErrorCodeException("Temporarily not supported system type:" + infoType));
        }
        return handleMomentMessage((JSONObject) data.getFirst());
    }

    public static void logSystemError(Throwable e) {
        LogUtil.errorWithThrowable("MessageManager", "mtcImSystemDidReceive fail", e);
    }

    /**
     * Same parsing rule as parseImInfo, but into ImTextReceiveInfo.
     */
    public static TripleHolder parseTextInfo(TripleHolder data) {
        ImTextReceiveInfo info = JsonParser.fromJson((String) data.getSecond(), ImTextReceiveInfo.class);
        Objects.requireNonNull(info);
        info.setFrom((Integer) data.getThird());
        return new TripleHolder((Context) data.getFirst(), info);
    }

    public static void logTextReceived(TripleHolder data) {
        LogUtil.info("MessageManager", "receive text message:" + ((ImTextReceiveInfo) data.getSecond()).toString());
    }

    public static void logTextError(Throwable e) {
        LogUtil.errorWithThrowable("MessageManager", "mtcImTextDidReceive fail", e);
    }

    /**
     * Unlike processImInfo there is no filter: markTextReadIfNeeded passes the pair through for
     * every source, so checkConfScheduleSync always runs. Errors are logged here and turned into
     * FALSE by handleTextMessage.
     */
    public static ObservableSource processTextMessage(TripleHolder data) {
        return Observable.just(data).map(triple -> parseTextMessage(triple))
                .zipWith(Observable.just(((ImTextReceiveInfo) data.getSecond()).getFrom() == 2),
                        (result, fromServer) -> new TripleHolder(result, fromServer))
                .flatMap(triple -> markTextReadIfNeeded(triple))
                .flatMap(pair -> checkConfScheduleSync((Pair) pair))
                .doOnError(e -> logTextError((Throwable) e));
    }

    public static Pair parseTextMessage(TripleHolder data) throws JSONException {
        // Parses, filters and stores one text message, then returns (context, callLog) for the
        // later steps. The infoType comes from userData, and an unparseable userData becomes an
        // empty object with type Text.
        try (Realm realm = RealmHelper.getRealm()) {
            ImTextReceiveInfo info = (ImTextReceiveInfo) data.getSecond();
            String userUri = info.getMtcImUserUriKey();
            String senderUid = info.getMtcImSenderUidKey();
            String displayName = info.getMtcImDisplayNameKey();
            String text = info.getMtcImTextKey();
            int msgId = info.getMtcImMsgIdKey();
            String imdnId = info.getMtcImImdnIdKey();
            String label = ImMessageSender.parseLabel(info.getMtcImLabelKey());
            long timestamp = info.getMtcImTimeKey();

            JSONObject userData;
            try {
                userData = new JSONObject(info.getMtcImUserDataKey());
            } catch (Exception e) {
                userData = new JSONObject();
            }

            String infoType = userData.optString("infoType", "Text");
            final boolean isGroup = MtcUserUtils.isGroupUid(label);
            String uri = isGroup ? null : userUri;
            // Rewrites At by scanning its targets: the current user sets AtSelf and the scan
            // continues, while a group uid sets AtAll and stops. So AtAll wins over AtSelf in
            // either order.
            if ("At".equals(infoType)) {
                AtInfo m = JsonParser.fromJson(info.getMtcImUserDataKey(), AtInfo.class);
                Objects.requireNonNull(m);
                for (AtInfo.DataBean atInfo : m.getData()) {
                    if (TextUtils.equals(JTProfileManager.getInstance().getUserId(), atInfo.getUid())) {
                        infoType = "AtSelf";
                        continue;
                    }
                    if (MtcUserUtils.isGroupUid(atInfo.getUid())) {
                        infoType = "AtAll";
                        break;
                    }
                }
            } else if ("GroupShare".equals(infoType)) {
                try {
                    userData = new JSONObject(checkServerGroupInviteInfoJson(info.getMtcImUserDataKey()));
                } catch (Exception e) {
                }
                if (userData.has("infoGroupShareUserData")) {
                    if (!userData.has("MtcImImdnIdKey")) {
                        JSONObject json = new JSONObject(userData.optString("infoGroupShareUserData"));
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            userData.put(key, json.opt(key));
                        }
                    }
                    userData.remove("infoGroupShareUserData");
                }
                if (TextUtils.isEmpty(userData.optString("senderUid"))) {
                    userData.put("senderUid", senderUid);
                    userData.put("senderDisplayName", displayName);
                }
            } else if ("Text".equals(infoType) && TextUtils.isEmpty(text)) {
                throw Exceptions.propagate(new ErrorCodeException("empty text message"));
            }

            ServerFriend friend = FriendOps.obtainFriend(realm, Person.create(userUri, senderUid, displayName));
            String name = displayName;
            if (friend != null) {
                name = FriendNames.resolveDisplayName(friend, displayName);
                if (TextUtils.isEmpty(name)) {
                    name = displayName;
                }
            }

            // The group name comes from the stored group, else from GroupName in userData.
            // GroupName is then removed so it is not kept in the stored userData.
            String groupName = "";
            if (!isGroup) {
                groupName = name;
            } else {
                ServerGroup serverGroup = ServerGroupQueries.INSTANCE.findServerGroup(realm, label);
                if (serverGroup != null && !TextUtils.isEmpty(serverGroup.getName())) {
                    groupName = serverGroup.getName();
                } else {
                    try {
                        String dataGroupName = userData.optString("GroupName");
                        if (!TextUtils.isEmpty(dataGroupName)) {
                            groupName = dataGroupName;
                        }
                    } catch (Exception ignore) {

                    }
                }
                userData.remove("GroupName");
            }

            // A from value of 0 is acknowledged here, after name resolution but before the filters
            // that reject.
            boolean isSelfSend = info.getFrom() == 0;
            if (isSelfSend) {
                ImMessageSender.confirmReceived(label, msgId);
            }

            if (isGroup && !AppPlatformKt.isFullVersion()) {
                throw Exceptions.propagate(new ErrorCodeException("not support group message"));
            }

            // Unlike info messages, every text from the current user is dropped.
            if (TextUtils.equals(senderUid, JTProfileManager.getInstance().getUserId())) {
                throw Exceptions.propagate(new ErrorCodeException("receive self message:" + msgId));
            }

            if (!textMessageTypes.contains(infoType)) {
                String ignore = userData.optString("ignore");
                if (Boolean.parseBoolean(ignore)) {
                    throw Exceptions.propagate(new ErrorCodeException("not support the message type:" + infoType));
                }
            }

            // Refreshes a matching log and reports whether one exists; tracking counts only first
            // deliveries.
            boolean duplicate = updateDuplicateLog(realm, label, msgId, imdnId, infoType, text, timestamp, info.getFrom());
            if (!duplicate) {
                ImTracker.receivedShareIm(realm, label, infoType, text, isSelfSend);
            }

            // The blocked check has no exceptions for text messages.
            if (FriendNames.isBlocked(friend)) {
                throw Exceptions.propagate(new ErrorCodeException("block message:" + msgId));
            }

            // A one-to-one self-send shown in the open chat is marked read before the duplicate
            // rejection below.
            if (isSelfSend && !isGroup) {
                if (TextUtils.equals(ChatSupportFragment.Companion.getChattingUid(), label)) {
                    if (JTApp.isReady()) {
                        // 标记CallLog一直处于已读状态
                        ImMessageSender.markRead(label, msgId);
                    }
                }
            }

            if (duplicate) {
                throw Exceptions.propagate(new ErrorCodeException("receive same message:" + msgId));
            }

            CallLog callLog = CallLog.createMessage(realm, msgId, label, uri, groupName, infoType, text, null, timestamp,
                    senderUid, name, imdnId, info.getFrom() == 2);

            // A non-silent message in a hidden conversation is stored as Stranger, with its real
            // type kept as originalType.
            if (!callLog.isSilent()) {
                //非静默消息
                String infoContent = info.getMtcImUserDataKey();
                if (IncomingMessageHandler.isHiddenStranger(realm, label, senderUid, name, infoContent)) {
                    //存在隐藏会话，显示在陌生人
                    callLog.setOriginalType(infoType);
                    callLog.setType("Stranger");
                }
            }
            // Non-empty userData is stored on the log. For GroupShare the content becomes a
            // bracketed localized line naming the shared group.
            if (userData.length() > 0) {
                String infoContent = userData.toString();
                callLog.setUserData(infoContent);
                if ("GroupShare".equals(infoType)) {
                    ServerGroupInviteInfo invite = JsonParser.fromJson(infoContent,
                            ServerGroupInviteInfo.class);
                    Objects.requireNonNull(invite);
                    // 处理下消息内容
                    callLog.setContent("[" + ((Context) data.getFirst()).getString(StringIds.im_group_share,
                            invite.getGroupName()) + "]");
                }
            }
            // prepareCallLog runs before insertion so its changes are part of the stored log.
            ChatSupportFragment.Companion.prepareCallLog(callLog);
            // A null from addMessage means the log was not added; the message is then rejected and
            // no notification is posted.
            CallLog managedCallLog = ImCallLogDbUtils.addMessage(realm, callLog);
            if (managedCallLog == null) {
                throw Exceptions.propagate(new ErrorCodeException("add message fail:" + msgId));
            }
            ConversationManager.INSTANCE.saveCallLog(realm, managedCallLog);

            if (!callLog.isMuted()) {
                NotificationHelper3.INSTANCE.postCallLog(callLog);
            }
            // A one-to-one sender found to be a stranger triggers StrangerAddedEvent.
            if (!isGroup && StrangerChecks.isStrangerByUri(realm, senderUid, userUri, name)) {
                EventBus.getDefault().post(new StrangerAddedEvent());
            }
            return new Pair((Context) data.getFirst(), callLog);
        }
    }

    /**
     * Zip combiner that drops the mark result and keeps the (context, callLog) pair.
     */
    public static Pair keepTextResult(Integer result, Pair data) {
        return data;
    }

    public static boolean updateDuplicateLog(Realm realm, String label, int msgId, String imdnId, String infoType, String infoContent, long messageTime, int from) {
        // Matches a log in the same conversation by msgId when it is above -1, or by a non-empty
        // imdnId. An incoming msgId of -1 can therefore only match by imdnId.
        CallLog existLog = realm.where(CallLog.class).equalTo("uid", label).beginGroup().beginGroup()
                .greaterThan("msgId", -1)
                .equalTo("msgId", msgId).endGroup().or()
                .beginGroup()
                .isNotNull("imdnId").isNotEmpty("imdnId").equalTo("imdnId", imdnId).endGroup()
                .endGroup().findFirst();
        // Any match returns true, even when nothing changed or the update failed. For example, a
        // stored log with msgId -1 and imdnId "x" that receives msgId 57 with "x" matches by
        // imdnId and gets msgId 57.
        if (existLog != null) {
            // imdnId 字段不为空，才以该字段为准
            boolean imdnIdChanged = TextUtils.isEmpty(existLog.getImdnId()) && !TextUtils.isEmpty(imdnId);
            // 本地无msgId，则更新
            boolean msgIdChanged = existLog.getMsgId() == -1 && msgId > -1;
            // 内容有变化的时候才更新
            boolean msgTextChanged = (from == 0) && !TextUtils.isEmpty(infoContent)
                    && !infoContent.equals(existLog.getContent());
            // 本地为撤回状态的 Recall 记录，收到非 Recall 消息时替换
            boolean recallSendSupersede = existLog.getStatus() == 114
                    && "Recall".equals(existLog.getType())
                    && !"Recall".equals(infoType);

            if (imdnIdChanged || msgIdChanged || msgTextChanged || recallSendSupersede) {
                realm.beginTransaction();
                try {
                    if (imdnIdChanged) {
                        existLog.setImdnId(imdnId);
                    }
                    if (msgIdChanged) {
                        existLog.setMsgId(msgId);
                    }
                    if (msgTextChanged) {
                        existLog.setContent(infoContent);
                    }
                    if (recallSendSupersede) {
                        existLog.setType(infoType);
                        existLog.setStatus(112);
                        existLog.setTimestamp(messageTime);
                        // React updates do not move the conversation's last log. Other types do,
                        // when the conversation's last log is missing or not newer than this
                        // message.
                        if (!"React".equals(infoType)) {
                            ConversationManager cvm = ConversationManager.INSTANCE;
                            final Conversation conv = cvm.findConversation(realm, existLog);
                            if (conv != null && (conv.getLastCallLog() == null || conv.getLastCallLog().getTimestamp() <= messageTime)) {
                                cvm.updateConversation(realm, conv, existLog);
                            }
                        }
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static ObservableSource markTextReadIfNeeded(TripleHolder data) {
        // The second element is the from == 2 flag; only then is the log marked invisible before
        // the pair is passed on.
        if ((Boolean) data.getSecond()) {
            return CallLogMarker.rxMarkImInvisible(((CallLog) ((Pair) data.getFirst()).getSecond()).getUid(),
                            ((CallLog) ((Pair) data.getFirst()).getSecond()).getMsgId())
                    .zipWith(Observable.just((Pair) data.getFirst()),
                            (result, pair) -> keepTextResult(result, pair));
        }
        return Observable.just((Pair) data.getFirst());
    }

    /**
     * Rewrites expiredDate as a whole number so it parses as a long. For example 1.7E12 becomes
     * 1700000000000, and a missing value gives NaN, which casts to 0. Invalid JSON is logged and
     * returned unchanged.
     */
    public static String checkServerGroupInviteInfoJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            object.put("expiredDate", (long) object.optDouble("expiredDate"));
            return object.toString();
        } catch (JSONException e) {
            LogUtil.errorWithThrowable("MessageManager", "checkServerGroupInviteInfoJson fail", e);
            return json;
        }
    }

    public static TripleHolder pairConferenceWithContext(ConferenceSummary summary, Pair data) {
        return new TripleHolder((Context) data.getFirst(), summary);
    }

    /**
     * Maps a friend-source name to a localized label. extra is used only for Group, and unknown
     * sources give an empty string.
     */
    public static String getSearchSourceLabel(Context context, String source, String extra) {
        if ("CyvaBex ID".equals(source)) {
            return context.getString(StringIds.friend_source_cyvabex_id);
        }
        if ("Contacts".equals(source)) {
            return context.getString(StringIds.friend_source_contacts);
        }
        if ("Phone Number".equals(source)) {
            return context.getString(StringIds.friend_source_phone_number);
        }
        if ("QR Code".equals(source)) {
            return context.getString(StringIds.friend_source_qr_code);
        }
        if ("Name Card".equals(source)) {
            return context.getString(StringIds.friend_source_name_card);
        }
        if ("Mutual Friends".equals(source)) {
            return context.getString(StringIds.friend_source_mutual_friends);
        }
        if ("Group".equals(source)) {
            return context.getString(StringIds.friend_source_group, extra);
        }
        if ("Invite Link".equals(source)) {
            return context.getString(StringIds.friend_source_invite_link);
        }
        if ("Meeting".equals(source)) {
            return context.getString(StringIds.friend_source_meeting);
        }
        if ("moments".equals(source)) {
            return context.getString(StringIds.friend_source_moments, context.getString(StringIds.moments));
        }
        if ("Join Family".equals(source)) {
            return context.getString(StringIds.friend_source_join_family);
        }
        return "";
    }

    public static ConferenceSummary keepConferenceSummary(Boolean saved, ConferenceSummary summary) {
        return summary;
    }

    /**
     * Builds the outgoing info JSON for a log from the current display name, the imdnId and the
     * userData. An unparseable userData starts from an empty object.
     */
    public static JSONObject buildImInfoJson(CallLog log) {
        JSONObject data = new JSONObject();
        JSONObject userData;
        try {
            userData = new JSONObject(log.getUserData());
        } catch (Exception e) {
            userData = new JSONObject();
        }
        try {
            data.put("MtcImDisplayNameKey", JTProfileManager.getInstance().getDisplayName());
            data.put("MtcImImdnIdKey", log.getImdnId());
            // For a group log with a display name, this adds GroupName and, when the group is
            // stored, its category. The sender name then switches to the user's member display
            // name in that group.
            if (MtcUserUtils.isGroupUid(log.getUid()) && !TextUtils.isEmpty(log.getDisplayName())) {
                //群名存入MtcImUserDataKey的GroupName里。
                userData.put("GroupName", log.getDisplayName());
                try (Realm tmpRealm = RealmHelper.getRealm()) {
                    final ServerGroup group = ServerGroupQueries.INSTANCE.findServerGroup(tmpRealm, log.getUid());
                    if (group != null) {
                        userData.put("category", group.getCategory());
                        //更新name
                        final ServerMember member = ServerGroupUtilsKt.findMemberByUid(group, JTProfileManager.getInstance().getUserId());
                        if (member != null) {
                            data.put("MtcImDisplayNameKey", GroupExtensions.memberDisplayNameOf(member));
                        }
                    }
                }
            }
            data.put("MtcImUserDataKey", userData.toString());
        } catch (JSONException e) {
            LogUtil.errorWithThrowable("MessageManager", "get im info json string fail", e);
        }
        return data;
    }

    /**
     * Builds a scheduled-conference log from the summary in the second element. An existing log
     * with the same confNumber and secrecy 0 lends its password and confKey before saving, and the
     * summary is emitted afterwards.
     */
    public static ObservableSource saveConfSchedule(TripleHolder data) {
        ConfScheduledLog scheduledLog = ConfScheduledLog.create((ConferenceSummary) data.getSecond());
        ScheduledConfTasks.applyStatus(scheduledLog, (ConferenceSummary) data.getSecond());
        Realm realm = RealmHelper.getRealm();
        try {
            ConfScheduledLog oldLog = realm.where(ConfScheduledLog.class).equalTo("confNumber", scheduledLog.getConfNumber()).findFirst();
            if (oldLog != null && oldLog.getSecrecy() == 0) {
                scheduledLog.setPassword(oldLog.getPassword()).setConfKey(oldLog.getConfKey());
            }
        } finally {
            if (realm != null) realm.close();
        }
        return ScheduledConfTasks.saveScheduledLog((Context) data.getFirst(), scheduledLog)
                .zipWith(Observable.just((ConferenceSummary) data.getSecond()),
                        (saved, summary) -> keepConferenceSummary((Boolean) saved, (ConferenceSummary) summary));
    }

    /**
     * Parses, deduplicates and stores a moment push, then notifies for it and emits TRUE.
     */
    public static Observable handleMomentMessage(JSONObject parameters) {
        return Observable.just(parameters)
                .map(json -> parseMomentInfo(json))
                .flatMap(info -> handleMomentInfo(info))
                .doOnNext(log -> notifyMomentLog((MomentLog) log))
                .map(log -> isMomentAccepted((MomentLog) log));
    }

    public static ObservableSource fetchConfSchedule(ConferenceSummary scheduledConf) {
        return ConfScheduleApi.loadConferenceSummary(scheduledConf.confId);
    }

    /**
     * Saves the system message inside the stream and emits TRUE; a thrown rejection becomes an
     * error.
     */
    public static Observable handleSystemMessageSync(TripleHolder data) {
        return Observable.just(data)
                .doOnNext(triple -> saveSystemInfo(triple))
                .map(triple -> isSystemAccepted(triple));
    }

    public static ObservableSource checkConfScheduleSync(Pair event) {
        // Only ConfSchedule logs on the full version fetch the schedule. This includes logs
        // rewritten to Stranger, matched through their original type, and every other log emits
        // TRUE.
        if (!"ConfSchedule".equals(((CallLog) event.getSecond()).getType()) && !"ConfSchedule".equals(((CallLog) event.getSecond()).getOriginalType())
                || !AppPlatformKt.isFullVersion()) {
            return Observable.just(Boolean.TRUE);
        }
        ImConfScheduleInfo info = JsonParser.fromJson(((CallLog) event.getSecond()).getUserData(), ImConfScheduleInfo.class);
        Objects.requireNonNull(info);
        // Fetches the conference by uuid, saves it as a scheduled log, then reloads the summary by
        // confId. Any failure in this chain emits FALSE.
        return ConfScheduleApi.getConferenceInfo(info.getUuid())
                .zipWith(Observable.just(event), (summary, pair) -> pairConferenceWithContext((ConferenceSummary) summary, (Pair) pair))
                .flatMap(triple -> saveConfSchedule((TripleHolder) triple))
                .flatMap(summary -> fetchConfSchedule((ConferenceSummary) summary))
                .onErrorReturnItem(Boolean.FALSE);
    }

    public static MomentInfoKeyInfo parseMomentInfo(JSONObject parameters) throws JSONException {
        // The moment info is a JSON string under infoKey inside the MtcImParametersKey string.
        MomentInfoKeyInfo info = JsonParser.fromJson(new JSONObject(parameters.optString("MtcImParametersKey"))
                .optString("infoKey"), MomentInfoKeyInfo.class);
        Objects.requireNonNull(info);
        // Rejects moment infos that are not displayable, and any whose imdnId was already pushed.
        if (!MomentUtilsKt.isDisplayableInfo(info)) {
            throw Exceptions.propagate(new ErrorCodeException("receive unSupport moment message:" + info.getImdnId()));
        }
        for (MomentInfoKeyInfo momentInfoKeyInfo : (Set<MomentInfoKeyInfo>) MomentManager.getPushInfos()) {
            if (TextUtils.equals(momentInfoKeyInfo.getImdnId(), info.getImdnId())) {
                throw Exceptions.propagate(new ErrorCodeException("receive same moment message:" + info.getImdnId()));
            }
        }
        return info;
    }

    /**
     * Builds a local OrgInvite log (status 104) from the group and member in the pair.
     */
    public static CallLog createGroupInviteCallLog(Pair data) {
        return CallLog.createLocalMessage(Person.fromServerMember((ServerMember) data.getSecond()), "OrgInvite",
                JsonParser.toJson(new ServerGroupInviteInfo((ServerGroup) data.getFirst()))).setStatus(104);
    }

    /**
     * Stores a moment log in its own transaction. It rejects a repeated imdnId, and a Moment or
     * Text push whose moment is already stored locally.
     */
    public static MomentLog saveMomentLog(MomentInfoKeyInfo info) {
        Realm realm = RealmHelper.getRealm();
        try {
            if (MomentManager.findMomentLog(realm, info.getImdnId()) != null) {
                // 收到相同的moment消息
                throw Exceptions.propagate(new ErrorCodeException("receive same moment message:" + info.getImdnId()));
            }
            if (MomentUtilsKt.isInfoTypeMomentOrText(info)) {
                if (MomentManager.findMoment(realm, info.getMoment().getMomentId()) != null) {
                    // 拉取后发布的moment消息，由于本地已有moment，丢弃
                    throw Exceptions.propagate(new ErrorCodeException("receive fetched post moment message:" + info.getMoment().getMomentId()));
                }
            }
            MomentLog log;
            realm.beginTransaction();
            try {
                log = MomentManager.createMomentLog(realm, info, false);
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                // A failure rolls back and becomes a rejection.
                throw Exceptions.propagate(new ErrorCodeException("addMomentLog fail:" + info.getImdnId()));
            }
            // Returns an unmanaged copy because the realm is closed in the finally block.
            return realm.copyFromRealm(log);
        } finally {
            if (realm != null) realm.close();
        }
    }

    /**
     * Saves a locally built log; when addMessage returns null nothing is saved and no error is
     * raised.
     */
    public static void saveLocalCallLog(CallLog log) {
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog managedCallLog = ImCallLogDbUtils.addMessage(realm, log);
            if (managedCallLog == null) {
                return;
            }
            ConversationManager.INSTANCE.saveCallLog(realm, managedCallLog);
        }
    }

    public static ObservableSource handleMomentInfo(MomentInfoKeyInfo info) {
        return Observable.just(info)
                .map(momentInfo -> saveMomentLog(momentInfo));
    }

    public static void markConfRead(String label) {
        // Runs markConfCallRead in an async transaction on the main realm.
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(realm -> markConfCallRead(label, realm));
    }

    public static void notifyMomentLog(MomentLog log) {
        // Comment notifications are not posted; all other moment logs are.
        if (!log.getType().startsWith("Moment.Comment")) {
            NotificationHelper3.INSTANCE.postMomentLog(log);
        }
    }

    public static Observable handleBuddyRelationOk(Context context, String json) {
        return Observable.just(new TripleHolder(context, json)).flatMap(triple -> processBuddyRelation(triple));
    }

    public static Boolean isMomentAccepted(MomentLog log) {
        return Boolean.TRUE;
    }

    /**
     * Handles server pushes. JtSms is stored as an SMS call log, and a fresh LiveLocationRequest
     * starts live location updates; other types are only logged.
     */
    public static void handleServerMessage(Context context, String message, int from) throws JSONException {
        LogUtil.info("MessageManager", "receive server message:" + message);
        JSONObject object = new JSONObject(message);
        String type = object.optString("MtcCliTypeKey");
        String params = object.optString("MtcCliParamesKey");
        if ("JtSms".equals(type)) {
            JTSmsInfo info = JsonParser.fromJson(params, JTSmsInfo.class);
            try (Realm realm = RealmHelper.getRealm()) {
                ServerFriend friend = FriendOps.obtainFriend(realm,
                        Person.create(null, info.getFromPhone(), null).setPhone(info.getFromPhone()));
                // The duplicate check uses msgId -1, so an SMS matches only by imdnId within the
                // sender's conversation.
                if (updateDuplicateLog(realm, friend.getUid(), -1, info.getImdnId(), type, info.getBody(), info.getTime(), from)) {
                    LogUtil.info("MessageManager", "receive same message:" + info.getImdnId());
                    return;
                }
                CallLog log = CallLog.createMessage(realm, -1, friend.getUid(), null, FriendNames.getDisplayName(friend), "JtSms",
                        info.getBody(), null, info.getTime(), friend.getUid(), FriendNames.getDisplayName(friend),
                        info.getImdnId(), false);
                // The target phone is kept as the log's extra data.
                log.setExtraData(info.getToPhone());
                // Insertion and the SMS call-log save share one transaction. A null insert or any
                // failure cancels it and returns without a notification.
                realm.beginTransaction();
                try {
                    CallLog managedCallLog = ImCallLogDbUtils.addMessage(realm, log);
                    if (managedCallLog == null) {
                        LogUtil.info("MessageManager", "add message fail:" + info.getImdnId());
                        realm.cancelTransaction();
                        return;
                    }
                    CallLogManager2.saveSmsCallLog(realm, managedCallLog);
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    return;
                }
                if (!log.isMuted()) {
                    NotificationHelper3.INSTANCE.postCallLog(log);
                }
                // Server-delivered SMS are also marked invisible.
                if (from == 2) {
                    CallLogMarker.rxMarkImInvisible(friend.getUid(), -1).subscribe();
                }
            }
            return;
        }
        if ("LiveLocationRequest".equals(type)) {
            long time = new JSONObject(params).optLong("Time");
            // Starts updates only for a request under 5 seconds old, with location enabled and
            // notification channel 1 enabled. For example a request 1200 ms old starts them, but
            // one 6000 ms old does not.
            if (TimestampSync.INSTANCE.currentTime() - time < 5000L && LocationUtils.Companion.isLocationEnabled(context)
                    && NotificationHelper2.isChannelEnabled(context, 1)) {
                JTLiveLocationService.Companion.startLocationUpdates(false);
            }
        }
    }

    /**
     * Stores one system message. The raw text is parsed first, and if that gives null the
     * parameters string is removed and parsed on its own into MtcImParametersKey.
     */
    public static void saveSystemInfo(TripleHolder data) throws JSONException {
        try (Realm realm = RealmHelper.getRealm()) {
            ImSystemInfo info = JsonParser.fromJson((String) data.getSecond(), ImSystemInfo.class);
            if (info == null) {
                JSONObject object = (JSONObject) data.getFirst();
                String parameters = object.optString("MtcImParametersKey");
                object.remove("MtcImParametersKey");
                info = JsonParser.fromJson(object.toString(), ImSystemInfo.class);
                Objects.requireNonNull(info);
                info.setMtcImParametersKey(JsonParser.fromJson(parameters,
                        ImSystemInfo.MtcImParametersKeyBean.class));
            }
            String senderUid = info.getMtcImSenderUidKey();
            int msgId = info.getMtcImMsgIdKey();
            String infoType = info.getMtcImInfoTypeKey();
            ImSystemInfo.MtcImParametersKeyBean parametersKey = info.getMtcImParametersKey();
            // Link needs a cover and a title, Text needs a summary and Link.Photo needs an
            // infoKey; a missing field rejects the message.
            if ("Link".equals(infoType)) {
                if (TextUtils.isEmpty(parametersKey.getCover())) {
                    throw Exceptions.propagate(new ErrorCodeException("Link type message must has cover data"));
                }
                if (TextUtils.isEmpty(parametersKey.getTitle())) {
                    throw Exceptions.propagate(new ErrorCodeException("Link type message must has title data"));
                }
            } else if ("Text".equals(infoType)) {
                if (TextUtils.isEmpty(parametersKey.getSummary())) {
                    throw Exceptions.propagate(new ErrorCodeException("Text type message must has summary data"));
                }
            } else if ("Link.Photo".equals(infoType) && TextUtils.isEmpty(parametersKey.getInfoKey())) {
                throw Exceptions.propagate(new ErrorCodeException("Link.Photo type message must has infoKey data"));
            }
            String imdnId = parametersKey.getMtcImImdnIdKey();
            long timestamp = info.getMtcImTimeKey();
            String infoContent = info.getMtcImInfoContentKey();
            String displayName = null;
            String linkContent = null;
            // Text stores the summary and Link stores the serialized parameters. Photo adds the
            // first attachment path as thumbnailLocalPath, while Link.Photo may take its sender
            // from the parameters and keeps a serialized link from buildRoLink.
            switch (infoType) {
                case "Text":
                    infoContent = parametersKey.getSummary();
                    break;
                case "Link":
                    infoContent = JsonParser.toJson(parametersKey);
                    break;
                case "Photo":
                    if (info.getMtcImAttachmentKey() != null && !info.getMtcImAttachmentKey().isEmpty()) {
                        String attachmentPath = (info.getMtcImAttachmentKey()
                                .get(0)).getMtcImAttachmentFileKey();
                        if (!TextUtils.isEmpty(attachmentPath)) {
                            JSONObject object = new JSONObject(infoContent);
                            object.put("thumbnailLocalPath", attachmentPath);
                            infoContent = object.toString();
                        }
                    }
                    break;
                case "Link.Photo":
                    if (!TextUtils.isEmpty(parametersKey.getMtcImSenderUidKey())) {
                        senderUid = parametersKey.getMtcImSenderUidKey();
                    }
                    displayName = parametersKey.getMtcImDisplayNameKey();
                    RoKidsSetting content = JTSystemInfoHelper.INSTANCE.buildRoLink(info);
                    if (content != null) {
                        linkContent = JsonParser.toJson(content);
                    }
                    break;
                default:
                    break;
            }
            // The sender uid is the conversation uid for system messages; the third element of
            // data is the from value.
            if (updateDuplicateLog(realm, senderUid, msgId, imdnId, infoType, infoContent,
                    timestamp, (Integer) data.getThird())) {
                throw Exceptions.propagate(new ErrorCodeException("receive same message:" + msgId));
            }
            ImTracker.receivedSystemIm(infoType);
            IncomingMessageHandler.saveSystemMessage(realm, senderUid, null, displayName, senderUid, displayName,
                    infoContent, timestamp, msgId, imdnId, false, infoType, linkContent);
        }
    }

    /**
     * Parses the change on the group scheduler and pairs it with the context before
     * refreshChangedGroup. The manual flag and raw JSON are logged when the chain is subscribed.
     */
    public static Observable handleGroupChanged(Context context, String infoJson, boolean manual) {
        return Observable.just(infoJson).map(json -> parseGroupRefreshInfo(json)).compose(NetworkTransformers.groupScheduler())
                .zipWith(Observable.just(context), (info, ctx) -> pairGroupRefreshWithContext(info, ctx))
                .flatMap(triple -> refreshChangedGroup(triple)).doOnSubscribe(new ValuePair(Boolean.valueOf(manual), infoJson) {
                    @Override
                    public void accept(Object o) {
                        logSubscribe((Disposable) o);
                    }

                    public void logSubscribe(Disposable disposable) {
                        LogUtil.info("MessageManager", "mtcGroupChanged, manual:" + getFirst() + ", infoJson:" + (String) getSecond());
                    }
                });
    }

    public static Boolean isSystemAccepted(TripleHolder data) {
        return Boolean.TRUE;
    }

    public static void handleGroupInviteCompleted(Context context, String json) throws JSONException {
        ImGroupInviteCompletedInfo info = JsonParser.fromJson(json, ImGroupInviteCompletedInfo.class);
        Objects.requireNonNull(info);
        // The acknowledgement is sent for every completion, whatever the source.
        ImMessageSender.confirmReceived(ImMessageSender.parseLabel(info.getBox()), info.getMsgId());
        JSONObject object = new JSONObject();
        // When the completed user is the current user, the whole group list is refreshed from an
        // empty notice. Otherwise the single group Rid is refreshed as a manual change with
        // RidType 0.
        if (TextUtils.equals(info.getUserUid(), JTProfileManager.getInstance().getUserId())) {
            handleGroupSyncOk(context, object.toString());
            return;
        }
        object.put("RidType", 0);
        object.put("Rid", info.getRid());
        handleGroupChanged(context, object.toString(), true).subscribe();
    }

    /**
     * Marks the newest unread Conf log (readState below 2) as read (2) and lowers the
     * conversation's unread count. The count never drops below zero, so 0 stays 0.
     */
    public static void markConfCallRead(String label, Realm realm) {
        CallLog callLog = realm.where(CallLog.class)
                .equalTo("uid", label)
                .equalTo("type", "Conf")
                .lessThan("readState", 2)
                .sort("timestamp", Sort.DESCENDING)
                .findFirst();
        if (callLog != null) {
            callLog.setReadState(2);
            Conversation conversation = ConversationManager.INSTANCE.getConversation(realm, label);
            if (conversation != null) {
                conversation.setUnreadCount(Math.max(0, conversation.getUnreadCount() - 1));
            }
        }
    }

    /**
     * Acknowledges, validates, builds or auto-accepts, then saves the invite. Server-delivered
     * invites are also marked invisible, and any failure is logged and emits FALSE.
     */
    public static Observable handleGroupInvite(Context context, ImGroupInviteInfo info) {
        return Observable.just(new Pair(context, info)).doOnNext(pair -> ackGroupInvite(pair))
                .map(pair -> checkGroupInvite(pair)).flatMap(triple -> createGroupInviteLog(triple))
                .map(log -> saveGroupInviteLog((CallLog) log))
                .zipWith(Observable.just(info.getFrom() == 2), (log, fromServer) -> new TripleHolder(log, fromServer))
                .filter(triple -> (Boolean) ((TripleHolder) triple).getSecond())
                .flatMap(triple -> markInviteRead((TripleHolder) triple))
                .map(result -> isInviteHandled((Integer) result)).doOnError(e -> logGroupInviteError((Throwable) e))
                .onErrorReturnItem(Boolean.FALSE);
    }

    /**
     * Applies the relation JSON; any failure is swallowed, so the chain still emits TRUE.
     */
    public static void saveBuddyRelation(TripleHolder data) {
        try (Realm realm = RealmHelper.getRealm()) {
            FriendOps.applyBuddyRelation(realm, (String) data.getSecond());
        } catch (Throwable e) {
        }
    }

    /**
     * A null parse throws before any Observable exists, so this method throws rather than emitting
     * FALSE.
     */
    public static Observable handleGroupInviteJson(Context context, String json) {
        ImGroupInviteInfo info = JsonParser.fromJson(json, ImGroupInviteInfo.class);
        Objects.requireNonNull(info);
        return handleGroupInvite(context, info);
    }

    public static Boolean isBuddyRelationSaved(TripleHolder data) {
        return Boolean.TRUE;
    }

    /**
     * Processes a group sync notice. It records a kick or leave log for the first removed group,
     * cleans family-group data, refreshes the user's own group list and starts a full sync when
     * the server is ahead.
     */
    public static void handleGroupSyncOk(Context context, String json) {
        GroupRefreshInfo info = JsonParser.fromJson(json, GroupRefreshInfo.class);
        Objects.requireNonNull(info);
        if (info.getRemovedRelationList() != null && !info.getRemovedRelationList().isEmpty()) {
            ServerGroup group = ServerGroupQueries.INSTANCE.findServerGroup(MainRealmHolder.obtainMainRealm(),
                    info.getRemovedRelationList().get(0));
            CallLog log = null;
            String category;
            if (group != null) {
                category = group.getCategory();
                // Family group data is cleaned only for removal types 0 and 1, and only when the
                // group is stored locally.
                if ((info.getRemovedType() == 1 || info.getRemovedType() == 0) && ServerGroupUtilsKt.isFamilyGroup(group)) {
                    GroupDataCleaner.INSTANCE.onGroupRemoved(group.getGroupId());
                }
            } else {
                category = null;
            }
            // Removal type 1 creates a kicked log and type 0 a left log; other types record
            // nothing.
            if (info.getRemovedType() == 1) {
                log = GroupCallLogFactory.createKickedLog(context, info.getRemovedRelationList().get(0),
                        info.getGroupName(), category, info.getInvokerUid(), info.getInvokerName(), info.getUpdateTime());
            } else if (info.getRemovedType() == 0) {
                log = GroupCallLogFactory.createLeftLog(context, info.getRemovedRelationList().get(0),
                        info.getGroupName(), category, info.getInvokerUid(), info.getInvokerName(), info.getUpdateTime());
            }
            if (log != null) {
                MessageSender.saveOnly(log);
            }
        }
        // The refresh targets the user's own id with RidType 1, so the following refresh concerns
        // the user's group list.
        info.setRidType(1);
        info.setRid(JTProfileManager.getInstance().getUserId());
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(realm -> applyGroupRefresh(info, realm));
        long updateTime = JTProfileManager.getInstance().getServerGroupUpdateTime();
        LogUtil.info("MessageManager",
                "MtcGroupSyncOkNotification.BaseTime=" + info.getBaseTime()
                        + ", JTProfileManager.getServerGroupUpdateTime=" + updateTime);
        // A full sync from the local time starts only when a local time exists and the server base
        // time is newer. Base 500 with local 300 syncs from 300, while local 0 skips.
        if (info.getBaseTime() > updateTime && updateTime > 0L) {
            GroupTasks.syncGroups(updateTime).subscribe();
        }
    }

    public static ObservableSource processBuddyRelation(TripleHolder data) {
        // With a known local refresh time whose value differs from the notice's base time, this
        // pulls a sync from the local time. Otherwise, including a local time of 0, the relation
        // is applied directly.
        long updateTime = JTProfileManager.getInstance().getServerFriendRefreshTime();
        if (updateTime > 0L) {
            BuddyRelationOkInfo info = JsonParser.fromJson((String) data.getSecond(), BuddyRelationOkInfo.class);
            Objects.requireNonNull(info);
            if (info.getBaseTime() != updateTime) {
                return FriendOps.syncBuddyRelation(updateTime);
            }
        }
        return Observable.just(data).doOnNext(triple -> saveBuddyRelation(triple))
                .map(triple -> isBuddyRelationSaved(triple));
    }

    public static Observable handleInfoMessage(Context context, String json, int from) {
        // Parses and logs the message, then processes it; parse and processing errors are logged
        // and turn into FALSE.
        return Observable.just(new TripleHolder(context, json, Integer.valueOf(from))).map(triple -> parseImInfo(triple))
                .doOnNext(triple -> logInfoReceived(triple)).flatMap(triple -> processImInfo(triple))
                .doOnError(e -> logInfoError((Throwable) e)).onErrorReturnItem(Boolean.FALSE);
    }

    public static GroupRefreshInfo parseGroupRefreshInfo(String json) {
        GroupRefreshInfo info = JsonParser.fromJson(json, GroupRefreshInfo.class);
        Objects.requireNonNull(info);
        return info;
    }

    public static Observable handleSystemMessage(String message, int from) {
        // Parses the text, pairs it with the raw message and from value, and dispatches it; errors
        // are logged and turn into FALSE.
        return Observable.just(message).doOnNext(json -> logSystemReceived(json)).map(json -> new JSONObject(json))
                .zipWith(Observable.just(new TripleHolder(message, Integer.valueOf(from))),
                        (json, triple) -> buildSystemTriple(json, triple))
                .flatMap(triple -> dispatchSystemMessage(triple)).doOnError(e -> logSystemError((Throwable) e))
                .onErrorReturnItem(Boolean.FALSE);
    }

    public static TripleHolder pairGroupRefreshWithContext(GroupRefreshInfo info, Context context) {
        return new TripleHolder(context, info);
    }

    /**
     * 处理文本im消息
     */
    public static Observable handleTextMessage(Context context, String json, int from) {
        // No doOnError here, because processTextMessage logs its own errors before they become
        // FALSE.
        return Observable.just(new TripleHolder(context, json, Integer.valueOf(from))).map(triple -> parseTextInfo(triple))
                .doOnNext(triple -> logTextReceived(triple)).flatMap(triple -> processTextMessage(triple))
                .onErrorReturnItem(Boolean.FALSE);
    }

    public static ObservableSource refreshChangedGroup(TripleHolder data) {
        // Only RidType 0 (a single group) is handled; other types, and groups not stored locally,
        // complete empty.
        if (((GroupRefreshInfo) data.getSecond()).getRidType() != 0) {
            return Observable.empty();
        }
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup group = ServerGroupQueries.INSTANCE.findServerGroup(realm, ((GroupRefreshInfo) data.getSecond()).getRid());
            if (group != null) {
                long updateTime = group.getUpdateTime();
                // A known local update time that differs from the base time triggers a sync from
                // that time; otherwise the notice is applied directly.
                if (updateTime > 0L && ((GroupRefreshInfo) data.getSecond()).getBaseTime() != updateTime) {
                    return GroupTasks.syncGroup(((GroupRefreshInfo) data.getSecond()).getRid(), updateTime);
                }
                return GroupSync.refreshGroup((GroupRefreshInfo) data.getSecond());
            }
        }
        return Observable.empty();
    }

    public static void addRegisteredMessage(Realm realm, ServerFriend friend) {
        // Uses msgId Integer.MAX_VALUE and a random imdnId, so the log never matches an earlier
        // one by imdnId. It writes through the caller's realm without opening a transaction.
        CallLog log = CallLog.createMessage(realm, Integer.MAX_VALUE, friend.getUid(), MtcUserUtils.buildUri("phone", friend.getPhone()),
                FriendNames.getDisplayName(friend), "Registered", "", null, TimestampSync.INSTANCE.currentTime(), friend.getUid(),
                FriendNames.getDisplayName(friend), UUID.randomUUID().toString(), false);
        CallLog managedCallLog = ImCallLogDbUtils.addMessage(realm, log);
        if (managedCallLog == null) {
            return;
        }
        ConversationManager.INSTANCE.saveCallLog(realm, managedCallLog);
        if (!log.isMuted()) {
            NotificationHelper3.INSTANCE.postCallLog(log);
        }
    }

    public static void ackGroupInvite(Pair data) {
        // Only a from value of 0 is acknowledged, by the invite's box label and msgId.
        if (((ImGroupInviteInfo) data.getSecond()).getFrom() == 0) {
            ImMessageSender.confirmReceived(ImMessageSender.parseLabel(((ImGroupInviteInfo) data.getSecond()).getBox()),
                    ((ImGroupInviteInfo) data.getSecond()).getMsgId());
        }
    }

    public static void addGroupInviteMessage(ServerGroup group, ServerMember member) {
        // Builds and saves a local invite log on the database scheduler, without waiting for the
        // result.
        Observable.just(new Pair(group, member)).map(pair -> createGroupInviteCallLog(pair))
                .doOnNext(log -> saveLocalCallLog(log)).compose(NetworkTransformers.databaseScheduler()).subscribe();
    }

    /**
     * Accepts only invites from another user, addressed to the current user, with relation type
     * 4097. The description must parse into invite info with an imdnId once expiredDate is
     * normalized.
     */
    public static TripleHolder checkGroupInvite(Pair data) {
        ImGroupInviteInfo info = (ImGroupInviteInfo) data.getSecond();
        String inviterId = info.getInviterId();
        if (TextUtils.isEmpty(inviterId) || inviterId.equals(JTProfileManager.getInstance().getUserId())) {
            throw Exceptions.propagate(new ErrorCodeException("invalid inviter id:" + inviterId));
        }
        String userUid = info.getUserUid();
        if (TextUtils.isEmpty(userUid) || !userUid.equals(JTProfileManager.getInstance().getUserId())) {
            throw Exceptions.propagate(new ErrorCodeException("invalid user id:" + userUid));
        }
        int relationType = info.getRelationType();
        if (relationType != 4097) {
            throw Exceptions.propagate(new ErrorCodeException("invalid relation type:" + relationType));
        }
        info.setDescription(checkServerGroupInviteInfoJson(info.getDescription()));
        ServerGroupInviteInfo inviteInfo = JsonParser.fromJson(info.getDescription(),
                ServerGroupInviteInfo.class);
        if (inviteInfo == null) {
            throw Exceptions.propagate(new ErrorCodeException("invalid description:" + info.getDescription()));
        }
        if (TextUtils.isEmpty(inviteInfo.getMtcImImdnIdKey())) {
            throw Exceptions.propagate(new ErrorCodeException("invalid imdn id"));
        }
        return new TripleHolder((Context) data.getFirst(), info, inviteInfo);
    }

    public static void addGuideMessage(GuideMessage guideMessage) {
        // Stores the guide message on a worker executor in conversation "0_1", with a random
        // imdnId; an insert that returns null is logged and skipped.
        WorkerExecutors.execute(new RealmRunnable(guideMessage) {
            @Override
            public void execute(Realm realm, Object o) {
                addGuide(realm, (GuideMessage) o);
            }

            public void addGuide(Realm realm, GuideMessage message) {
                CallLog log = CallLog.createMessage(realm, message.getMsgId(), "0_1", null, null, "GuideFixed", message.getContent(),
                        null, TimestampSync.INSTANCE.currentTime(), "0_1", null, UUID.randomUUID().toString(), false);
                CallLog managedCallLog = ImCallLogDbUtils.addMessage(realm, log);
                if (managedCallLog == null) {
                    LogUtil.error("MessageManager", "add system message failed, " + log);
                    return;
                }
                ConversationManager.INSTANCE.saveCallLog(realm, managedCallLog);
            }
        });
    }

    public static ObservableSource acceptFamilyInvite(TripleHolder data) {
        // Accepts the invite carried by the log in the second element.
        return GroupTasks.acceptGroupInvite((Context) data.getFirst(), (CallLog) data.getSecond());
    }

    public static boolean isTextMessage(CallLog log) {
        String type = log.getType();
        // Counts Text, At, AtSelf, AtAll and any Text. prefix, minus what CallLogKt treats as
        // special text.
        if (!"Text".equals(type) && !"At".equals(type) && !"AtSelf".equals(type) && !"AtAll".equals(type) && !type.startsWith("Text.")) {
            return false;
        }
        return !CallLogKt.isSpecialCallType(log);
    }

    public static ObservableSource syncInvitedGroup(ServerGroupInviteInfo info) {
        // Runs the fetch and the sync together and keeps only the last item. Any error emits
        // FALSE, so the auto-accept chain still reaches its clean-up steps.
        return Observable.merge(GroupTasks.fetchGroup(info.getGroupId()), GroupTasks.syncGroup(info.getGroupId(), -1L))
                .lastElement().toObservable().onErrorReturnItem(Boolean.FALSE);
    }
}
