package app.calllog2;

import android.os.SystemClock;
import android.text.TextUtils;

import app.group.CallController;
import app.group.MessageSender;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.helpers.JusHelper;
import com.zenrimex.cyvabex.im.ImCallLogDbUtils;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import account.CallLogMarker;
import account.ContextArgTask;
import account.NetworkTransformers;
import account.TripleHolder;

import app.message.RealmHelper;
import app.message.WorkerExecutors;

import app.errors.ErrorCodeException;

import io.reactivex.rxjava3.exceptions.Exceptions;

import app.friend2.FriendNames;
import app.friend2.FriendOps;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import json.JsonParser;

import app.group2.MemberExtensionsKt;

import app.system.MtcDelegate;

import notification.NotificationHelper3;

import org.json.JSONException;
import org.json.JSONObject;

import risk.RiskControl;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

import account.store.AppSettings;

import app.util2.LogUtil;
import app.util2.MtcUserUtils;

/**
 * 通话记录写入管理器
 */
public abstract class CallLogManager {

    public static boolean pushErrorReported;

    public static void onCallInitWithSync(CallLog callLog) {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                CallLog added = ImCallLogDbUtils.addMessage(realm, callLog);
                if (added != null) {
                    CallConversationDao.saveCallLog(realm, callLog);
                    ConversationManager.INSTANCE.saveCallLogInternal(realm, added);
                    CallConversationDao.incrementUnread(realm, callLog);
                }
                realm.commitTransaction();
            } catch (Throwable e2) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                LogUtil.errorWithThrowable("CallLogManager", "onCallInit.commit fail", e2);
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    public static void onCallTalking(JTCall call) {
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog callLog = realm.where(CallLog.class)
                    .equalTo("logId", call.getCallLogId())
                    .or().beginGroup()
                    .isNotNull("serverCallId").isNotEmpty("serverCallId")
                    .equalTo("serverCallId", call.getServerCallId())
                    .endGroup()
                    .findFirst();
            realm.beginTransaction();
            try {
                if (callLog == null) {
                    callLog = Objects.requireNonNull(ImCallLogDbUtils.addMessage(realm, createCallLog(call)));
                }
                callLog.setServerCallId(call.getServerCallId());
                callLog.setType(call.isVideoCall() ? "VideoCall" : "AudioCall");
                callLog.setState(4);
                CallConversationDao.saveCallLog(realm, callLog);
                ConversationManager.INSTANCE.saveCallLogInternal(realm, callLog);
                realm.commitTransaction();
            } catch (Throwable e2) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                LogUtil.errorWithThrowable("CallLogManager", "onCallTalking.commit fail", e2);
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * 通话终止回调
     */
    public static ObservableSource<CallLog> onCallTermed(TripleHolder call) {
        JTCall jtCall = (JTCall) call.getFirst();
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog callLog = realm.where(CallLog.class)
                    .equalTo("logId", jtCall.getCallLogId())
                    .or().beginGroup()
                    .isNotNull("serverCallId").isNotEmpty("serverCallId")
                    .equalTo("serverCallId", jtCall.getServerCallId())
                    .endGroup()
                    .findFirst();
            realm.beginTransaction();
            try {
                if (callLog == null) {
                    CallLog log = createCallLog(jtCall);
                    if ((Integer) call.getSecond() == 8) {
                        log.setState(4);
                    }
                    callLog = Objects.requireNonNull(ImCallLogDbUtils.addMessage(realm, log));
                }
                callLog.setServerCallId(jtCall.getServerCallId());
                callLog.setType(jtCall.isVideoCall() ? "VideoCall" : "AudioCall");
                if (callLog.getState() == 4) {
                    callLog.setDuration(SystemClock.elapsedRealtime() - jtCall.getStartTime());
                    callLog.setState(1);
                } else {
                    int readState = resolveCallType(jtCall);
                    if (callLog.isIncoming()) {
                        callLog.setState(3);
                        callLog.setReadState(jtCall.getStatusCode() == -200 ? 2 : 0);
                        callLog.setSequence(readState);
                    } else {
                        callLog.setState(2);
                        callLog.setSequence(readState);
                    }
                }
                CallConversationDao.saveCallLog(realm, callLog);
                ConversationManager.INSTANCE.saveCallLogInternal(realm, callLog);
                if (!callLog.isReadConfirmed()) {
                    CallConversationDao.incrementUnread(realm, callLog);
                }
                realm.commitTransaction();
            } catch (Throwable e2) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                LogUtil.errorWithThrowable("CallLogManager", "onCallTermed.commit fail", e2);
                return Observable.empty();
            }
            return (callLog == null || callLog.isReadConfirmed())
                    ? Observable.empty()
                    : Observable.just(realm.copyFromRealm(callLog));
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * 标记所有通话为已读并发送通知
     */
    public static void markAllCallsRead() {
        Observable.create(CallLogManager::markReadAndEmitIds)
                .share()
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .doOnNext(NotificationHelper3.INSTANCE::postJoinNotice)
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    /**
     * 标记并发射ID
     * 由 markAllCallsRead 调用
     */
    public static void markReadAndEmitIds(ObservableEmitter<String> emitter) {
        try (Realm realm = RealmHelper.getRealm()) {
            RealmResults<CallLog> unreadLogs = realm.where(CallLog.class)
                    .lessThan("readState", 2)
                    .in("type", new String[]{"VideoCall", "AudioCall"})
                    .findAll();
            RealmResults<CallConversation> unreadConvs = CallConversationDao.queryRead(realm, false);
            List<String> emittedIds = new ArrayList();
            if (unreadLogs.size() > 0 || unreadConvs.size() > 0) {
                realm.beginTransaction();
                try {
                    for (CallLog log : unreadLogs) {
                        log.setReadState(2);
                        emittedIds.add(log.getUid());
                    }
                    for (CallConversation conv : unreadConvs) {
                        conv.setUnreadCount(0);
                        emittedIds.add(conv.getUid());
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(e));
                    }
                    return;
                }
            }
            for (String id : emittedIds) {
                emitter.onNext(id);
            }
            emitter.onComplete();
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * 将群邀请通话记录标记为已接受
     */
    public static void acceptGroupInvite(int callLogId) {
        Observable.create(new ContextArgTask(callLogId) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                try (Realm realm = RealmHelper.getRealm()) {
                    CallLog log = realm.where(CallLog.class).equalTo("logId", (Integer) getFirst()).findFirst();
                    if (log == null) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new ErrorCodeException());
                            return;
                        }
                        return;
                    }
                    ServerGroupInviteInfo info = JsonParser.fromJson(log.getContent(), ServerGroupInviteInfo.class);
                    Objects.requireNonNull(info).setInvitationAccept(true);
                    realm.beginTransaction();
                    try {
                        log.setContent(JsonParser.toJson(info));
                        realm.commitTransaction();
                    } catch (Throwable e) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onError(new ErrorCodeException(e));
                        }
                        return;
                    }
                    emitter.onNext((Integer) getFirst());
                    emitter.onComplete();
                } catch (Throwable e2) {
                    throw e2;
                }

            }
        })
                .observeOn(account.Schedulers.getMainScheduler())
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    /**
     * 标记某人的通话已读, 同步本地未读数
     */
    public static void syncCallLogForUser(String uid) {
        Observable.zip(Observable.just(uid),
                CallLogMarker.rxMarkCallsRead(uid)
                        .compose(NetworkTransformers.backgroundToMainTransformer()),
                CallLogManager::selectServerId)
                .doOnNext(CallLogManager::scheduleClearUnread)
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    /**
     * 插入通话记录
     */
    public static void insertCallLog(JTCall call) {
        Observable.just(createCallLog(call))
                .doOnNext(CallLogManager::onCallInit)
                .observeOn(account.Schedulers.getMainScheduler())
                .zipWith(Observable.just(call), CallLogManager::bindCallLogToCall)
                .subscribe();
    }

    /**
     * 处理未接来电
     */
    public static void handleMissedCall(String jCallLogInfo) {
        Observable.just(jCallLogInfo)
                .map(CallLogManager::parseMissedCall)
                .onErrorResumeNext(CallLogManager::recoverFromError)
                .doOnNext(CallLogManager::onCallInitWithSync)
                .flatMap(CallLogManager::emitIfActive)
                .observeOn(account.Schedulers.getMainScheduler())
                .doOnNext(NotificationHelper3.INSTANCE::postCallLog)
                .subscribe();
    }

    public static void onCallTalkingAsync(final JTCall call) {
        Observable.just(call)
                .doOnNext(CallLogManager::onCallTalking)
                .observeOn(account.Schedulers.getMainScheduler())
                .subscribe();
    }

    /**
     * 通话终止回调
     */
    public static void onCallTerminated(final JTCall call, int callState) {
        if (call.getStatusCode() == -202 || call.getStatusCode() == -203) {
            MessageSender.sendStrangerNotice(Person.fromServerFriend(call.getFriend()), "CallStrangerForbid");
        }
        Observable.just(new TripleHolder(call, callState))
                .flatMap(CallLogManager::onCallTermed)
                .observeOn(account.Schedulers.getMainScheduler())
                .doOnNext(NotificationHelper3.INSTANCE::postCallLog)
                .subscribe();
    }

    /** renameCallLogs under the names the group and friend sync call. */
    public static void updateCallLogs(Realm realm, RealmModel model) {
        renameCallLogs(realm, model);
    }

    public static void onFriendUpdated(Realm realm, ServerFriend friend) {
        renameCallLogs(realm, friend);
    }

    public static void updateFriend(Realm realm, ServerFriend friend) {
        renameCallLogs(realm, friend);
    }

    /**
     * 批量重命名通话记录
     */
    public static void renameCallLogs(Realm realm, RealmModel model) {
        RealmResults<CallLog> logs;
        if (model instanceof ServerMember) {
            ServerMember member = (ServerMember) model;
            String displayName = MemberExtensionsKt.getMemberDisplayName(member);
            logs = realm.where(CallLog.class)
                    .equalTo("uid", member.getIdPrefix())
                    .equalTo("senderUid", member.getUid())
                    .notEqualTo("senderName", displayName)
                    .findAll();
            for (CallLog log : logs) {
                log.setSenderName(displayName);
            }
        } else if (model instanceof ServerFriend) {
            ServerFriend friend = (ServerFriend) model;
            String displayName = FriendNames.getDisplayName(friend);
            logs = realm.where(CallLog.class)
                    .beginGroup().equalTo("uid", friend.getUid()).notEqualTo("name", displayName).endGroup()
                    .or().beginGroup().like("uid", "9999-*").equalTo("senderUid", friend.getUid()).notEqualTo("senderName", displayName).endGroup()
                    .findAll();
            for (CallLog log : logs) {
                if (log.getUid().equals(friend.getUid())) {
                    log.setName(displayName);
                }
                log.setSenderName(displayName);
            }
        } else if (model instanceof ServerGroup) {
            ServerGroup group = (ServerGroup) model;
            logs = realm.where(CallLog.class)
                    .equalTo("uid", group.getGroupId())
                    .notEqualTo("name", group.getName())
                    .findAll();
            for (CallLog log : logs) {
                log.setName(group.getName());
            }
        }
    }

    /**
     * 解析通话类型
     */
    public static int resolveCallType(JTCall call) {
        switch (call.getStatusCode()) {
            case -211:
                return 13;
            case -210:
                return 15;
            case -209:
                return 14;
            default:
                return 0;
            case -206:
                return MtcDelegate.isNetAvailable() ? 3 : 16;
            case -205:
                return 5;
            case -204:
                return 4;
            case -203:
                return 11;
            case -202:
                return 10;
            case -201:
                return 1;
            case -200:
                return call.isIncoming() ? 2 : 1;
            case -9:
                return 16;
            case -208:
            case -207:
            case -199:
            case -2:
            case -1:
                return MtcDelegate.isNetAvailable() ? 17 : 16;
        }
    }

    public static CallLog createCallLog(final JTCall call) {
        CallLog callLog = new CallLog();
        callLog.setServerCallId(call.getServerCallId());
        callLog.setTimestamp(call.getStartTime2());
        callLog.setDisplayName(call.getFriend().getUri());
        callLog.setUid(call.getFriend().getUid());
        callLog.setName(FriendNames.getDisplayName(call.getFriend()));
        callLog.setIncoming(call.isIncoming());
        callLog.setState(0);
        callLog.setType(call.isVideoCall() ? "VideoCall" : "AudioCall");
        callLog.setReadState(2);
        callLog.setSenderUid((call.isIncoming()) ? call.getFriend().getUid() : JTProfileManager.getInstance().getUserId());
        callLog.setSenderName(call.isIncoming()
                ? FriendNames.getDisplayName(call.getFriend())
                : JTProfileManager.getInstance().getNickName());
        return callLog;
    }

    public static String selectServerId(final String id, Integer count) {
        return id;
    }

    public static void scheduleClearUnread(String id) {
        WorkerExecutors.submit(new ClearUnreadTask(id));
    }

    public static void onCallInit(CallLog callLog) {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                CallLog added = ImCallLogDbUtils.addMessage(realm, callLog);
                if (added != null) {
                    CallConversationDao.saveCallLog(realm, callLog);
                    ConversationManager.INSTANCE.saveCallLogInternal(realm, added);
                }
                realm.commitTransaction();
            } catch (Throwable e2) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                LogUtil.errorWithThrowable("CallLogManager", "onCallInit.commit fail", e2);
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    public static CallLog bindCallLogToCall(CallLog callLog, JTCall call) {
        call.setCallLogId(callLog.getLogId());
        return callLog;
    }

    public static ObservableSource<CallLog> recoverFromError(Throwable throwable) {
        if (throwable instanceof ErrorCodeException) {
            ErrorCodeException error = (ErrorCodeException) throwable;
            if (error.getReason() == -138) {
                return Observable.just(error.getMessage())
                        .subscribeOn(account.Schedulers.getIoScheduler())
                        .doOnNext(serverId -> autoHangUpCall(serverId))
                        .flatMap(serverId -> emptyResult(serverId));
            }
        }
        return Observable.empty();
    }

    /**
     * 若推送已关闭且可用, 重新开启推送
     */
    public static void startPushIfNeeded() {
        if (MtcDelegate.isPushEnabled() && AppSettings.getFcmTokenTime() == 0L) {
            JusHelper.getInstance().startPush(JTApp.context);
        }
    }

    public static void autoHangUpCall(String serverId) {
        JTCall call = CallController.getInstance().getCall(serverId);
        if (call != null && JTCall.isLowCode(call.getCallState())) {
            CallController.getInstance().hangup(call, 1000, "auto");
        }
    }

    public static ObservableSource<CallLog> emptyResult(String serverId) {
        return Observable.empty();
    }

    public static ObservableSource<CallLog> emitIfActive(CallLog callLog) {
        return callLog.isReadConfirmed() ? Observable.empty() : Observable.just(callLog);
    }

    public static CallLog parseMissedCall(String jCallLogInfo) throws JSONException {
        JSONObject json;
        try {
            json = new JSONObject(jCallLogInfo);
        } catch (Exception e) {
            throw Exceptions.propagate(new ErrorCodeException("onCallMissed fail:" + e.getMessage()));
        }

        String reason = json.optString("MtcCallTermReasonKey");

        // 跳过用户主动终止
        if ("User Terminate:1109".equals(reason)) {
            throw Exceptions.propagate(new ErrorCodeException("onCallMissed fail:reason not match - " + reason));
        }

        // 从未接来电上报 push error
        if (!pushErrorReported) {
            if (reason.contains("push-error:403")) {
                pushErrorReported = true;
                LogUtil.logQuiet("push_error:403", "push_error");
            } else if (reason.contains("push-error:404")) {
                JSONObject userData = null;
                try {
                    userData = new JSONObject(json.optString("MtcUserDataKey"));
                } catch (Throwable ignored) {
                }
                if (userData != null) {
                    long fcmTokenTime = AppSettings.getFcmTokenTime();
                    long callTimeKey = userData.optLong("call_time_key");
                    if (fcmTokenTime > 0 && callTimeKey > fcmTokenTime) {
                        pushErrorReported = true;
                        LogUtil.logQuiet("push_error:404", "push_error");
                        JusHelper.getInstance().stopPush(JTApp.context, true);
                        MtcDelegate.mainHandler.postDelayed(CallLogManager::startPushIfNeeded, 2000L);
                    }
                }
            }
        }

        try (Realm realm = RealmHelper.getRealm()) {
            String serverId = json.optString("MtcCallServerIdKey");
            CallLog existing = CallLogQueries.findCallLogByServerId(realm, serverId);
            if (existing != null) {
                if (existing.getState() == 0) {
                    throw Exceptions.propagate(new ErrorCodeException(-138, serverId));
                }
                throw Exceptions.propagate(new ErrorCodeException("onCallMissed fail:call exist, and state is " + existing.getState()));
            }

            int callType;

            String userDataStr = json.optString("MtcUserDataKey");
            if (!TextUtils.isEmpty(userDataStr)) {
                JSONObject userData = new JSONObject(userDataStr);
                callType = userData.optInt("call_type_key");
            } else {
                callType = 0;
            }
            if (callType == 0) {
                callType = json.optBoolean("MtcCallIsVideoKey") ? 3 : 2;
            }

            long timestamp = json.optLong("MtcCallStartTimeKey") * 1000L;
            String name = json.optString("MtcCallPeerNameKey");
            String sipUri = json.optString("MtcCallPeerUriKey");
            String uid = json.optString("MtcCallPeerUidKey");

            ServerFriend friend = FriendOps.findOrCreateFriend(realm, Person.create(sipUri, uid, name));
            if (friend != null) {
                if (RiskControl.isBlockedFriend(friend)) {
                    throw Exceptions.propagate(new ErrorCodeException("onCallMissed fail:user is blocked"));
                }

                String friendName = FriendNames.getDisplayName(friend);
                name = TextUtils.isEmpty(friendName) ? name : friendName;
                if (TextUtils.isEmpty(uid) && MtcUserUtils.isReservedUnderscoreId(friend.getUid())) {
                    uid = friend.getUid();
                }
            }

            CallLog callLog = new CallLog();
            callLog.setServerCallId(serverId);
            callLog.setType(callType == 3 ? "VideoCall" : "AudioCall");
            callLog.setTimestamp(timestamp);
            callLog.setName(name);
            callLog.setDisplayName(sipUri);
            callLog.setUid(uid);
            callLog.setIncoming(true);
            callLog.setState(3);
            callLog.setReadState(0);
            callLog.setSenderUid(uid);
            callLog.setSenderName(name);
            return callLog;
        } catch (Throwable e2) {
            throw e2;
        }
    }
}
