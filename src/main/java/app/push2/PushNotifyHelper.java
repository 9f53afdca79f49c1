/*
 * Routes three event streams taken from EventBus: server push messages, native notification
 * payloads and network changes, merged by start under a retry that logs each error and subscribes
 * again. Push messages are parsed as JSON and sent down a CLI path, a system-message path or one
 * branch per IM info type. Conference and call branches build info objects and then show them on
 * the main thread. Notification payloads are dispatched by their type name, mostly to
 * MessageManager. Network changes are held back until the app is ready, a session or wake-up is
 * running, or a connectivity event arrives, and are then passed to MtcCli. Conference pushes share
 * state with ConfManager's handled-number record and JTConfForegroundService.confNumber.
 */
package app.push2;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bean.CallIncomingInfo;
import com.zenrimex.cyvabex.bean.ConfContentInfo;
import com.zenrimex.cyvabex.bean.ImBuddyApplyCompletedInfo;
import com.zenrimex.cyvabex.bean.ImBuddyApplyInfo;
import com.zenrimex.cyvabex.bean.ImGroupInviteInfo;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.notification.JTConfForegroundService;
import com.zenrimex.cyvabex.im.MessageManager;
import com.cyvabex.cloud.lemon.MtcCli;

import app.group.CallController;
import app.group.ConfManager;
import app.group.KeepWakeUpManager;
import app.group.SessionManager;

import account.EventBus;
import account.ImMessageSender;
import account.Schedulers;
import account.TripleHolder;

import java.util.Objects;

import jd.TimestampSync;

import app.calllog.playback.FriendRequestHandler;
import app.calllog.playback.ImChatManager;

import json.JsonParser;

import app.group2.CodeMapper;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import notification.NotificationHelper2;

import app.system.AppUtils;
import app.system.MtcDelegate;

import app.event.ConnectivityEvent;

import app.util2.AppPlatformKt;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;

/**
 * Routes server pushes, native notifications and network changes to their handlers. Push branches
 * end in Observable.just(true) when the push was acted on and Observable.just(false) when it was
 * ignored.
 */
public abstract class PushNotifyHelper {

    /**
     * An error from any of the three streams ends the merge. onListenError always returns true, so
     * retry subscribes to all three again every time. The Disposable is not kept, so nothing here
     * stops the listening.
     */
    public static void start() {
        Observable.merge(observePushMessages(), observeNotifications(), observeNetworkChanges())
                .retry(throwable -> onListenError((Throwable) throwable))
                .subscribe();
    }

    public static Observable observePushMessages() {
        // flatMap lets the inner observables of several pushes run at once and interleave. A
        // JSONException thrown by handlePushMessage, for example when the payload is not JSON,
        // becomes a stream error and reaches the retry in start.
        return EventBus.INSTANCE.toObservable(PushMessage.class).flatMap(PushNotifyHelper::handlePushMessage);
    }

    /**
     * Checks run in a fixed order. A non-empty "Type" is a CLI server message. A sender uid of
     * "0_1" is a system message. Anything else is routed by MtcImInfoTypeKey. Each path yields a
     * Boolean observable: true when the push was acted on.
     */
    public static ObservableSource handlePushMessage(PushMessage pushMessage) throws JSONException {
        JSONObject jsonObject = new JSONObject(pushMessage.getPayload());
        String type = jsonObject.optString("Type");
        // CLI 业务
        if (!TextUtils.isEmpty(type)) {
            // Wraps the whole original object for MessageManager. For example, {"Type":"X",...}
            // becomes {"MtcCliTypeKey":"X","MtcCliParamesKey":{"Type":"X",...}} and is passed as a
            // string together with the push source.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("MtcCliTypeKey", type);
            jsonObj.put("MtcCliParamesKey", jsonObject);
            // A malformed server message is logged and the push counts as not handled.
            try {
                MessageManager.handleServerMessage(pushMessage.getContext(), jsonObj.toString(), pushMessage.getFrom());
            } catch (JSONException e) {
                LogUtil.errorWithThrowable(pushMessage.getTag(), "Handle server message fail", e);
                return Observable.just(false);
            }
            return Observable.just(true);
        }

        // IM 业务
        if ("0_1".equals(jsonObject.optString("MtcImSenderUidKey"))) {
            // 群组模块 同步通知
            return MessageManager.handleSystemMessage(pushMessage.getPayload(), pushMessage.getFrom());
        } else {
            // A missing key gives "", which matches no branch and is not expected in
            // infoMessageTypes, so such a push ends as false.
            String infoType = jsonObject.optString("MtcImInfoTypeKey");
            if ("Text".equals(infoType)) {
                // 文本消息
                return MessageManager.handleTextMessage(pushMessage.getContext(), pushMessage.getPayload(), pushMessage.getFrom());
            } else if ("Conf".equals(infoType)) {
                // 会议推送
                if (!AppPlatformKt.isAlwaysEnabled()) {
                    // 非组织和会议合二为一
                    LogUtil.debug(pushMessage.getTag(), "Not support group also conf, ignore it");
                    return Observable.just(false);
                }
                // The conference gates are platform support, push source, app readiness and
                // notification channel 3, in that order. A push rejected here returns false before
                // ConfManager records its number.
                if (pushMessage.getFrom() == 2) {
                    // 通知栏推送收到的会议
                    LogUtil.debug(pushMessage.getTag(), "Notification push conf, ignore it");
                    return Observable.just(false);
                }
                if (AppUtils.isJtAppReady()) {
                    // App 在前台
                    LogUtil.debug(pushMessage.getTag(), "App is on visible, ignore it");
                    return Observable.just(false);
                }
                // Checked before any content parsing, so a disabled channel skips all of the
                // parsing below.
                if (!NotificationHelper2.isChannelEnabled(pushMessage.getContext(), 3)) {
                    // 通知被禁用只能丢弃此推送
                    LogUtil.error(pushMessage.getTag(), "Notification is disabled, ignore it");
                    return Observable.just(false);
                }
                String content;
                try {
                    // MtcImInfoContentKey holds a JSON string whose "content" field is itself JSON
                    // for ConfContentInfo. A missing key gives "", which new JSONObject rejects,
                    // so the branch returns false.
                    JSONObject contentObject = new JSONObject(jsonObject.optString("MtcImInfoContentKey"));
                    content = contentObject.optString("content");
                } catch (Throwable e) {
                    LogUtil.errorWithThrowable(pushMessage.getTag(), "Parse conf content fail", e);
                    return Observable.just(false);
                }
                // 转换为会议内容
                ConfContentInfo contentInfo = JsonParser.fromJson(content, ConfContentInfo.class);
                // markNumberHandled is called inside the conditions, so its side effect only
                // happens for confStart and confEnd. For confStart it runs before the
                // foreground-service and includeMyself checks, so a start rejected by those checks
                // is still recorded.
                if (contentInfo == null) {
                    LogUtil.error(pushMessage.getTag(), "Invalid conf push");
                    return Observable.just(false);
                } else if (!"confStart".equals(contentInfo.getMtcConfInfoContentKey()) &&
                        !"confEnd".equals(contentInfo.getMtcConfInfoContentKey())) {
                    // 不处理其它类型的会议消息
                    LogUtil.debug(pushMessage.getTag(), "Invalid conf type " +
                            contentInfo.getMtcConfInfoContentKey());
                    return Observable.just(false);
                } else if ("confEnd".equals(contentInfo.getMtcConfInfoContentKey())) {
                    // 结束会议收到了也停止本地通知
                    ConfManager.getInstance().markNumberHandled(contentInfo.getMtcConfNumberKey());
                    // The number is marked before this check, so it is recorded even when no
                    // service is running. The confStart branch below treats a true result from
                    // markNumberHandled as a repeat.
                    if (TextUtils.isEmpty(JTConfForegroundService.confNumber)) {
                        // JTConfForegroundService 未启动不处理
                        LogUtil.debug(pushMessage.getTag(), "JTConfForegroundService not started, ignore it");
                        return Observable.just(false);
                    }
                    // The stop request carries the conference number from the push.
                    JTConfForegroundService.requestStop(pushMessage.getContext(), contentInfo.getMtcConfNumberKey());
                    return Observable.just(true);
                } else if (ConfManager.getInstance().markNumberHandled(contentInfo.getMtcConfNumberKey())) {
                    // 重复推送
                    LogUtil.debug(pushMessage.getTag(), "Duplicated conf start, ignore it");
                    return Observable.just(false);
                } else if (!TextUtils.isEmpty(JTConfForegroundService.confNumber)) {
                    // JTConfForegroundService 已开启不处理
                    LogUtil.debug(pushMessage.getTag(), "JTConfForegroundService is started, ignore it");
                    return Observable.just(false);
                } else if (!contentInfo.includeMyself()) {
                    // 只处理包含本人的会议
                    LogUtil.debug(pushMessage.getTag(), "Invalid conf start push");
                    return Observable.just(false);
                }
                // Strips an organisation prefix. For example, "Org/abc" becomes "abc". An empty
                // label or one without the prefix is used unchanged.
                String label = jsonObject.optString("MtcImLabelKey");
                if (!TextUtils.isEmpty(label) && label.startsWith("Org/")) {
                    // 组织会议，重新计算 label
                    label = label.substring(4);
                }
                // 创建会议信息
                ConfInfo confInfo = ConfInfo
                        .forInvite(label, contentInfo.getMtcConfDisplayNameKey(),
                                jsonObject.optString("MtcImSenderUidKey"),
                                jsonObject.optString("MtcImDisplayNameKey"),
                                contentInfo, jsonObject.optInt("MtcImMsgIdKey"));
                // The conference service starts on the main thread through observeOn once flatMap
                // subscribes. The emitted true is passed to showConfPush, which does not use it.
                return Observable
                        .just(true)
                        .observeOn(Schedulers.factory.mainThread())
                        .doOnNext(aBoolean -> showConfPush(pushMessage, confInfo, aBoolean));
            } else if ("Call".equals(infoType)) {
                // 呼叫推送
                if (pushMessage.getFrom() == 2) {
                    // 通知栏推送收到的呼叫
                    LogUtil.debug(pushMessage.getTag(), "Notification push call, ignore it");
                    return Observable.just(false);
                }
                // 是否超时
                long callTime = jsonObject.optLong("createTime") * 1000;
                // createTime is in seconds and is scaled to milliseconds for comparison with
                // server time. A call older than 300000 ms is dropped. For example, createTime
                // 1000 gives callTime 1000000; at server time 1400000 the difference is 400000, so
                // the call is ignored. A missing createTime gives 0.
                if (TimestampSync.instance.getServerTime2() - callTime > 300000) {
                    LogUtil.debug(pushMessage.getTag(), "Incoming push call timeout, ignore it");
                    return Observable.just(false);
                }
                // 创建呼叫信息
                String callId = jsonObject.optString("callId");
                String callerUid = jsonObject.optString("callerUid");
                String callerName = jsonObject.optString("caller");
                String callType = jsonObject.optString("callTypeString");
                // "Voice" maps to 2. Any other value, including an empty one, maps to 3.
                int callTypeKey = "Voice".equals(callType) ? 2 : 3;
                CallIncomingInfo.UserData data = new CallIncomingInfo.UserData()
                        .setCallTypeKey(callTypeKey)
                        .setCallTimeKey(callTime);
                CallIncomingInfo incomingInfo = new CallIncomingInfo()
                        .setServerCallId(callId)
                        .setCallerUid(callerUid)
                        .setCallerName(callerName)
                        .setUserData(data);
                // showCallPush runs on the main thread, in the same way as the conference branch.
                return Observable
                        .just(true)
                        .observeOn(Schedulers.factory.mainThread())
                        .doOnNext(aBoolean -> showCallPush(incomingInfo, aBoolean));
            } else if ("P2PApply".equals(infoType)) {
                // IM 好友请求
                ImBuddyApplyInfo infoApply = new ImBuddyApplyInfo()
                        .setFrom(pushMessage.getFrom())
                        .setMsgId(jsonObject.optInt("MsgIdx"))
                        .setApplyId(jsonObject.optInt("MsgIdx"))
                        .setBox(jsonObject.optString("Box"))
                        .setRid(jsonObject.optString("TargetId"))
                        .setInviteeUid(jsonObject.optString("GroupId"))
                        .setRelationType(jsonObject.optInt("TargetType"))
                        .setDisplayName(jsonObject.optString("ApplicantName"))
                        .setDescription(jsonObject.optString("Desc"))
                        .setTime(jsonObject.optLong("Time"));
                // MsgIdx fills both msgId and applyId, and GroupId fills inviteeUid. TargetType is
                // passed on without mapping.
                return Observable
                        .just(true)
                        .observeOn(Schedulers.factory.mainThread())
                        .doOnNext(aBoolean -> showBuddyApply(infoApply, aBoolean));
            } else if ("OrgInvite".equals(infoType)) {
                // 组织邀请
                if (!AppPlatformKt.isAlwaysEnabled()) {
                    // 不支持组织则忽略
                    LogUtil.debug(pushMessage.getTag(), "Not support group, ignore it");
                    return Observable.just(false);
                }
                // Unlike P2PApply, TargetType goes through CodeMapper here. The invite is handed
                // straight to MessageManager with no switch to the main thread.
                ImGroupInviteInfo groupInviteInfo = new ImGroupInviteInfo()
                        .setFrom(pushMessage.getFrom())
                        .setMsgId(jsonObject.optInt("MsgIdx"))
                        .setInviteId(jsonObject.optInt("MsgIdx"))
                        .setBox(jsonObject.optString("Box"))
                        .setRid(jsonObject.optString("TargetId"))
                        .setUserUid(jsonObject.optString("GroupId"))
                        .setRelationType(CodeMapper.INSTANCE.mapCode(jsonObject.optInt("TargetType")))
                        .setDisplayName(jsonObject.optString("TargetName"))
                        .setInviterId(jsonObject.optString("ApplicantId"))
                        .setInviterName(jsonObject.optString("ApplicantName"))
                        .setDescription(jsonObject.optString("Desc"))
                        .setServerTime(jsonObject.optLong("Time"));
                return MessageManager.handleGroupInvite(pushMessage.getContext(), groupInviteInfo);
            } else if (MessageManager.infoMessageTypes.contains(infoType)) {
                // 接收群组消息
                return MessageManager.handleInfoMessage(pushMessage.getContext(), pushMessage.getPayload(), pushMessage.getFrom());
            } else {
                // Any other info type is ignored.
                return Observable.just(false);
            }
        }
    }

    /**
     * Always returning true makes the retry in start unbounded. Each failure is logged under the
     * tag "JTError" and also sent to logException.
     */
    public static boolean onListenError(Throwable throwable) {
        LogUtil.errorWithThrowable("JTError", "JTNotifyHelper listening fail, retry it", throwable);
        LogUtil.logException(throwable);
        return true;
    }

    public static Observable observeNotifications() {
        // Each NotifyPayload posted on the EventBus goes through handleNotification. flatMap
        // merges the results, and an error from one payload ends the merged stream.
        return EventBus.INSTANCE.toObservable(NotifyPayload.class).flatMap(PushNotifyHelper::handleNotification);
    }

    /**
     * Types not in the switch fall through the empty default to the if-chain, and unknown types
     * yield false. A null type makes the switch throw NullPointerException, which reaches the
     * retry in start. Several branches emit the payload rather than a Boolean; start ignores the
     * items, so this is harmless there.
     */
    public static ObservableSource handleNotification(NotifyPayload notifyPayload) {
        switch (notifyPayload.getType()) {
            // The MessageManager call itself runs right away on the posting thread. subscribeOn
            // only moves the subscription of the observable it returns onto the io scheduler. The
            // source passed is 0.
            case "MtcImInfoDidReceiveNotification":
                //IM新信息通知
                return MessageManager.handleInfoMessage(
                                        JTApp.context, notifyPayload.getPayload(), 0)
                                .subscribeOn(Schedulers.factory.io());

            case "MtcImSystemDidReceiveNotification":
                //IM系统新消息通知
                return MessageManager.handleSystemMessage(
                        notifyPayload.getPayload(), 0)
                        .subscribeOn(Schedulers.factory.io());

            case "MtcImTextDidReceiveNotification":
                //IM新消息通知
                return MessageManager.handleTextMessage(
                                        JTApp.context, notifyPayload.getPayload(), 0)
                                .subscribeOn(Schedulers.factory.io());

            case "MtcGroupInviteReceivedNotification":
                //Group群组邀请通知
                return MessageManager.handleGroupInviteJson(
                                        JTApp.context, notifyPayload.getPayload())
                                .subscribeOn(Schedulers.factory.io());

            // groupInviteCompleted may throw JSONException inside doOnNext, which becomes a stream
            // error.
            case "MtcGroupInviteCompletedNotification":
                //Group群组邀请处理结果通知
                return Observable.just(notifyPayload.getPayload())
                        .doOnNext(PushNotifyHelper::groupInviteCompleted);

            case "MtcGroupSyncNotification":
                //Group群组同步结果通知
                return Observable.just(notifyPayload.getPayload()).doOnNext(PushNotifyHelper::groupSync);

            case "MtcGroupChangedNotification":
                //Group信息变更通知
                return MessageManager.handleGroupChanged(
                        JTApp.context, notifyPayload.getPayload(), false);

            case "MtcBuddyChangedNotification":
                //buddy变更通知
                return MessageManager.handleBuddyRelationOk(
                        JTApp.context, notifyPayload.getPayload());

            // This is the only branch that contains its own errors. onErrorReturnItem turns a
            // JSONException from sendCliMessage into false, so it never ends the merged stream.
            case "MtcCliServerMessageReceivedNotification":
                //MTC CLI的Server消息接收通知
                return Observable.just(new TripleHolder<Context, String, Integer>(
                                JTApp.context, notifyPayload.getPayload(), 0))
                        .doOnNext(PushNotifyHelper::sendCliMessage)
                        .map(PushNotifyHelper::acceptCliMessage)
                        .onErrorReturnItem(false)
                        .subscribeOn(Schedulers.factory.io());

            // The whole NotifyPayload is emitted here, not only its payload string.
            case "MtcImMessageMarkReadNotification":
                    return Observable.just(notifyPayload)
                            .doOnNext(PushNotifyHelper::markImMessageRead);

            case "MtcImRefreshOkNotification":
                return Observable.just(notifyPayload)
                        .doOnNext(PushNotifyHelper::refreshImOk);
            default:
        }

        // These three types behave like the switch cases above, each emitting the payload string.
        if ("MtcImRefreshDidFailNotification".equals(notifyPayload.getType())) {
            return Observable.just(notifyPayload.getPayload())
                    .doOnNext(PushNotifyHelper::refreshIm);
        } else if ("MtcBuddyApplyReceivedNotification".equals(notifyPayload.getType())) {
            return Observable.just(notifyPayload.getPayload())
                    .doOnNext(PushNotifyHelper::onBuddyApply);
        } else if ("MtcBuddyApplyCompletedNotification".equals(notifyPayload.getType())) {
            return Observable.just(notifyPayload.getPayload())
                    .doOnNext(PushNotifyHelper::onBuddyApplyCompleted);
        }

        return Observable.just(false);
    }

    public static void markImMessageRead(NotifyPayload notifyPayload) {
        ImChatManager.INSTANCE.handleMarkDeliveredRead(notifyPayload.getPayload());
    }

    public static void refreshImOk(NotifyPayload notifyPayload) {
        ImChatManager.INSTANCE.handleRefreshInfo(notifyPayload.getPayload());
    }
    public static void refreshIm(String payload) {
        // The failure payload is parsed by ImMessageSender before ImChatManager sees it.
        ImChatManager.INSTANCE.onRefreshFailed(ImMessageSender.parseSendFailure(payload));
    }

    public static void groupInviteCompleted(String payload) throws JSONException {
        MessageManager.handleGroupInviteCompleted(JTApp.context, payload);
    }

    public static void groupSync(String payload) {
        MessageManager.handleGroupSyncOk(JTApp.context, payload);
    }

    public static void onBuddyApply(String payload) {
        // requireNonNull turns an unparsable payload into a NullPointerException inside doOnNext,
        // which errors the stream.
        FriendRequestHandler.INSTANCE.handleBuddyApply(Objects.requireNonNull(JsonParser.fromJson(
                payload, ImBuddyApplyInfo.class)));
    }

    public static void onBuddyApplyCompleted(String payload) {
        FriendRequestHandler.INSTANCE.handleApplyCompleted(Objects.requireNonNull(JsonParser.fromJson(
                payload, ImBuddyApplyCompletedInfo.class)));
    }

    /**
     * The casts match the TripleHolder built in the CLI notification branch: Context, String,
     * Integer.
     */
    public static void sendCliMessage(TripleHolder holder) throws JSONException {
        MessageManager.handleServerMessage(
                (Context)holder.getFirst(), (String)holder.getSecond(), (Integer) holder.getThird());
    }

    public static Boolean acceptCliMessage(TripleHolder holder) {
        // Always true. Failures are handled earlier by onErrorReturnItem.
        return true;
    }

    public static Observable observeNetworkChanges() {
        // switchMap drops a change that is still waiting when a newer valid one arrives, so only
        // the latest network type reaches MtcCli.
        return EventBus.INSTANCE.toObservable(NetChangedEvent.class).filter(PushNotifyHelper::isNetworkValid)
                .switchMap(PushNotifyHelper::networkChangeFlow);
    }

    public static boolean isNetworkValid(NetChangedEvent n) {
        // -1 为无效网络类型
        return n.getNetType() != -1;
    }

    /**
     * checkNetworkAndReady emits two immediate flags and then true for each ConnectivityEvent. The
     * filter keeps only true, and firstElement takes the first one. The result is one native
     * notification per event. For example, if the app is not ready and no session is running, the
     * stream emits false, false, then waits until a ConnectivityEvent emits true.
     */
    public static ObservableSource networkChangeFlow(NetChangedEvent networkChangedEvent) {
        return Observable.just(networkChangedEvent)
                .flatMap(PushNotifyHelper::checkNetworkAndReady)
                .filter(PushNotifyHelper::unboxBoolean)
                .firstElement().toObservable()
                .zipWith(Observable.just(networkChangedEvent), PushNotifyHelper::passNetworkEvent)
                .doOnNext(PushNotifyHelper::logNetworkChanged)
                .doOnNext(PushNotifyHelper::notifyNetworkChanged);
    }

    public static void notifyNetworkChanged(NetChangedEvent event) {
        // Passes the raw net type on to the native client.
        MtcCli.Mtc_CliNetworkChanged(event.getNetType());
    }

    public static void logNetworkChanged(NetChangedEvent event) {
        LogUtil.debug("MtcDelegate", "Mtc_CliNetworkChanged:" + MtcDelegate.netTypeName(event.getNetType()));
    }

    /**
     * Only the event is kept. The readiness flag has already done its job in the filter.
     */
    public static NetChangedEvent passNetworkEvent(Boolean isReady, NetChangedEvent event) {
        return event;
    }

    public static boolean unboxBoolean(Boolean val) {
        return val;
    }

    /**
     * merge subscribes to its sources in order, so the two just values arrive first. The
     * ConnectivityEvent subscription stays open until firstElement disposes it, or until switchMap
     * replaces the flow.
     */
    public static ObservableSource<Boolean> checkNetworkAndReady(NetChangedEvent event) {
        return Observable.merge(
                Observable.just(AppUtils.isJtAppReady()),
                Observable.just(SessionManager.showOngoingSession(true) || KeepWakeUpManager.isRunning()),
                EventBus.INSTANCE.toObservable(ConnectivityEvent.class).map(PushNotifyHelper::acceptAppEvent));
    }

    public static Boolean acceptAppEvent(ConnectivityEvent event) {
        return true;
    }

    /**
     * Sets the awake state and the push-awake flag before showing the call. navigated is not used.
     */
    public static void showCallPush(CallIncomingInfo incomingInfo, Boolean navigated) {
        // 主动拉起前台呼叫
        MtcUserUtils.setAwakeState(true, 0, "pushRefresh");
        JTApp.setAwakeByPush(true);
        CallController.getInstance().showIncomingCall(incomingInfo);
    }

    /**
     * navigated is not used. The apply info goes to FriendRequestHandler unchanged.
     */
    public static void showBuddyApply(ImBuddyApplyInfo infoApply, Boolean navigated) {
        FriendRequestHandler.INSTANCE.handleBuddyApply(infoApply);
    }

    /**
     * Sets the same awake flags as showCallPush, then asks JTConfForegroundService to start with
     * the built ConfInfo.
     */
    public static void showConfPush(PushMessage pushMessage, ConfInfo confInfo, Boolean navigated) {
        // 启动会议前台服务
        MtcUserUtils.setAwakeState(true, 0, "pushRefresh");
        JTApp.setAwakeByPush(true);
        JTConfForegroundService.requestStart(pushMessage.getContext(), confInfo);
    }
}
