/*
 * Routes native notifications, each a name, an integer cookie and an info string (often JSON), to
 * the app code that handles them. The private notified method first checks name prefixes, sending
 * conference names to ConfManager and push names to PushRequest, then a switch sends IM, buddy and
 * group names to the event bus, call events to CallController, and connection and provisioning
 * state to MtcDelegate. Names the switch does not consume fall through to delivery by cookie: a
 * positive cookie goes to a callback registered with addCallback, and any other cookie becomes a
 * synchronous local broadcast carrying info as an extra. Callers register, pass the returned key
 * as the cookie, and unregister with removeCallback. Every path in notified returns 0.
 */
package com.cyvabex.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.notify.PushRequest;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.bean.MtcBuddyStatusInfo;
import com.cyvabex.cloud.lemon.MtcCli;

import app.group.ConfManager;
import app.group.CallController;

import account.EventBus;

import java.util.concurrent.atomic.AtomicInteger;

import json.JsonParser;

import app.push2.NotifyPayload;

import app.system.MtcDelegate;

import app.event.ReadyEvent;
import app.event.ProvisionFailedEvent;

import app.util2.LogUtil;
import app.util2.AppPlatformKt;
import app.util2.StoreChannel;
import app.util2.LiveLocationConfig;

public class MtcNotify {
    /**
     * Extra key under which the info string is put on the local broadcast intents sent by
     * notified.
     */
    public static final String INFO = "info";

    /**
     * Cookie-to-callback registry, read and changed only inside the class-locked methods
     * addCallback, getCallback and removeCallback.
     */
    private static final SparseArray<NotificationCallback>
            sCallbacks = new SparseArray<>();
    /**
     * Starts at 1, so the first keys handed out are positive, and notified only looks up callbacks
     * for cookies above 0.
     */
    private static final AtomicInteger sCookieKey = new AtomicInteger(1);
    /**
     * Created lazily on the first broadcast and then reused.
     */
    private static LocalBroadcastManager sBroadcastManager;

    /**
     * Keys come from an increasing counter, so append usually adds at the end of the SparseArray
     * and keeps it sorted without a search. The returned key is what the caller should pass as the
     * cookie.
     */
    public static synchronized int addCallback(NotificationCallback callback) {
        int key = getAvailableCookie();
        sCallbacks.append(key, callback);
        return key;
    }

    private static int getAvailableCookie() {
        return sCookieKey.getAndIncrement();
    }

    /**
     * SparseArray.get returns null for a cookie that was never registered or was removed, and
     * notified then delivers nothing.
     */
    private static synchronized NotificationCallback getCallback(int cookie) {
        try {
            return sCallbacks.get(cookie);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Logs every call except the frequent game stream-data messages, whose info holds
     * flappy_game_key together with tick, touch_down or new_column. Logging happens before the
     * empty-name check, so empty names are logged too.
     */
    private static int notified(String name, int cookie, String info) {
        if (!("MtcCallStreamDataReceivedNotification".equals(name) && !TextUtils.isEmpty(info) &&
                info.contains("flappy_game_key") && (info.contains("tick") || info.contains("touch_down") ||
                        info.contains("new_column")))) {
            LogUtil.debug("MtcNotify", "name=" + name + ", cookie=" + cookie + ", info=" + info);//不记录频繁的游戏数据通知logs
        }
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // Null info becomes an empty string, so every handler and callback below receives a
        // non-null string.
        if (info == null) {
            info = "";
        }
        // The prefix checks run before the switch, so any MtcConf2 or MtcPush name is consumed
        // here and never reaches the switch or cookie delivery.
        if (name.startsWith("MtcConf2")) {
            ConfManager.getInstance().addInviteMember(name, cookie, info);
            return 0;
        }
        if (name.startsWith("MtcPush")) {
            PushRequest.getDefault().onNotifyCallback(name, cookie, info);
            return 0;
        }
        switch (name) {
            case "MtcCliServerMessageReceivedNotification":
            case "MtcImSystemDidReceiveNotification":
            case "MtcImTextDidReceiveNotification":
            case "MtcImInfoDidReceiveNotification":
            case "MtcImMessageMarkReadNotification":
            case "MtcImRefreshDidFailNotification":
            case "MtcImRefreshOkNotification":
            case "MtcBuddyApplyReceivedNotification":
            case "MtcBuddyApplyCompletedNotification":
            case "MtcBuddyChangedNotification":
                EventBus.INSTANCE.post(new NotifyPayload(name, info));
                return 0;
            case "MtcCallInfoReceivedNotification":
                CallController.getInstance().onCallInfoReceived(info);
                return 0;
            case "MtcCallAlertedNotification":
                CallController.getInstance().onCallAlerted(info);
                return 0;
            case "MtcCallTalkingNotification":
                CallController.getInstance().onCallTalking(info);
                return 0;
            case "MtcCallTermedNotification":
                CallController.getInstance().onCallTermed(info);
                return 0;
            case "MtcUeRelationshipReleasedNotification":
                MtcDelegate.clearUserIds(info);
                return 0;
            // These two use break instead of return: after ConfManager sees the logout, the
            // notification still goes on to the cookie callback or broadcast below.
            case "MtcCliServerLogoutedNotification":
            case "MtcCliServerDidLogoutNotification":
                ConfManager.getInstance().addInviteMember(name, cookie, info);
                break;
            case "MtcGroupChangedNotification":
            case "MtcGroupApplyReceivedNotification":
            case "MtcGroupInviteCompletedNotification":
            case "MtcGroupInviteReceivedNotification":
            case "MtcGroupSyncNotification":
                // When groups are not supported, group notifications are dropped without being
                // posted or broadcast.
                if (!AppPlatformKt.isGroupSupported()) {
                    return 0;
                }
                EventBus.INSTANCE.post(new NotifyPayload(name, info));
                return 0;
            case "MtcBuddyStatusChangedNotification":
                // Info is parsed into an MtcBuddyStatusInfo, and that object, not the raw string,
                // is posted.
                EventBus.INSTANCE.post(JsonParser.fromJson(info, MtcBuddyStatusInfo.class));
                return 0;
            case "MtcDiagRequestReceivedNotification":
                LogUtil.logQuiet(info, null);
                return 0;
            // These call names and MtcCliActiveNotification are consumed with no action, so no
            // callback or broadcast ever sees them.
            case "MtcCallRmvVideoOkNotification":
            case "MtcCallDidTermNotification":
            case "MtcCallVideoSendAdviceChangedNotification":
            case "MtcCallAddVideoRequestNotification":
            case "MtcCallAddVideoOkNotification":
            case "MtcCallAddVideoFaieldNotification":
                return 0;
            case "MtcCliActiveNotification":
                return 0;
            case "MtcCliProvisionOkNotification": {
                // The flag is set and ReadyEvent posted before the server message subscriptions.
                // Any Throwable from subscribing is ignored, so a failure there still returns
                // normally.
                MtcDelegate.provisionStale = true;
                EventBus.INSTANCE.post(new ReadyEvent());
                try {
                    if (!StoreChannel.isKidsMode()) {
                        MtcCli.Mtc_CliSubServerMessage("JtSms", 0L);
                    }
                    if (LiveLocationConfig.INSTANCE.isEnabled()) {
                        MtcCli.Mtc_CliSubServerMessage("LiveLocationRequest", 0L);
                    }

                } catch (Throwable ignored) {
                }
                return 0;
            }
            case "MtcCliProvisionDidFailNotification":
                EventBus.INSTANCE.post(new ProvisionFailedEvent());
                return 0;
            case "MtcCliReconnectingNotification":
                MtcDelegate.setStateType(1, 0);
                return 0;
            case "MtcCliReconnectOkNotification":
                // The reconnect-ok state is set before JTApp.onReconnected runs.
                MtcDelegate.setStateType(3, 0);
                JTApp.onReconnected();
                return 0;
            case "MtcCallIncomingNotification":
                CallController.getInstance().onCallIncoming(info);
                return 0;
            case "MtcCallOutgoingNotification":
                CallController.getInstance().onCallOutgoing(info);
                return 0;
            case "MtcCallTryingNotification":
                CallController.getInstance().onCallTrying(info);
                return 0;
            case "MtcCallConnectingNotification":
                CallController.getInstance().onCallConnecting(info);
                return 0;
            case "MtcCallNetworkStatusChangedNotification":
                CallController.getInstance().onNetworkStatusChanged(info);
                return 0;
            case "MtcCallStreamDataReceivedNotification":
                CallController.getInstance().onStreamDataReceived(info);
                return 0;
            case "MtcCallStreamFileReceivedNotification":
                CallController.getInstance().onStreamFileReceived(info);
                return 0;
            case "MtcCallMissedNotification":
                CallHelper.Companion.onCallMissed(info);
                return 0;
            case "MtcCallVideoReceiveStatusChangedNotification":
                CallController.getInstance().onVideoReceiveStatusChanged(info);
                return 0;
        }
        // Reached only by names the switch does not match and by the two logout names that break
        // out of it.
        if (cookie > 0) {
            NotificationCallback callback = getCallback(cookie);
            // A positive cookie with no registered callback is dropped, not sent as a broadcast.
            if (callback != null) {
                callback.onNotification(name, cookie, info);
            }
        } else {
            // No cookie: deliver to local broadcast receivers
            Intent intent = new Intent(name);
            intent.putExtra(INFO, info);
            if (sBroadcastManager == null) {
                sBroadcastManager = LocalBroadcastManager.getInstance(JTApp.context);
            }
            // sendBroadcastSync runs the matching receivers on the calling thread before it
            // returns.
            sBroadcastManager.sendBroadcastSync(intent);
        }
        return 0;
    }

    /**
     * The long key is cast to int to match the stored keys, and removing a key that is not present
     * does nothing.
     */
    public static synchronized void removeCallback(long key) {
        sCallbacks.remove((int) key);
    }

    /**
     * Receives the notification name, the cookie it was registered under, and the non-null info
     * string.
     */
    public interface NotificationCallback {
        void onNotification(String name, int cookie, String info);
    }
}
