/*
 * Handles the buttons on notifications that carry a CallLog: inline reply, mark as read, dismiss
 * and reject call. createIntent packs the CallLog under "extra_call_log" with an action string;
 * onReceive checks the intent, handleIntent unpacks the CallLog, and handleIntentImpl dispatches
 * on the action. A reply runs through an RxJava chain that sends the text, waits 500 ms, reposts
 * the notice, waits another 500 ms, then marks the conversation read. An action matching none of
 * the four strings does nothing beyond a debug log.
 */
package com.zenrimex.cyvabex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.ui.splash.SplashActivity;

import app.message.RealmHelper;

import app.group.MessageSender;
import app.group.CallController;

import account.CallLogMarker;

import io.realm.Realm;

import java.util.concurrent.TimeUnit;

import app.calllog2.CallLogManager;
import app.calllog2.CallLogManager2;

import app.calllog.playback.ImChatManager;

import io.reactivex.rxjava3.core.Observable;

import notification.NotificationHelper3;

import app.system.AppUtils;

import app.util2.SdkVersion;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;

public class JTNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is logged and dropped before any CallLog lookup.
        if (intent == null) {
            LogUtil.error("JTNotificationReceiver", "intent is null");
            return;
        }
        handleIntent(context, intent);
    }

    public static void handleIntent(Context context, Intent intent) {
        // Intents lacking the "extra_call_log" parcelable are only logged, so every action depends
        // on an intent built like createIntent's.
        CallLog callLog = intent.getParcelableExtra("extra_call_log");
        if (callLog != null) {
            handleIntentImpl(context, callLog, intent);
        } else {
            LogUtil.error("JTNotificationReceiver", "onHandleIntentImpl fail, callLog is null");
        }
    }

    public static void handleIntentImpl(Context context, CallLog callLog, Intent intent) {
        String action = intent.getAction();
        LogUtil.debug("JTNotificationReceiver", "onHandleIntentImpl action=" + action + ", " + callLog);
        if ("com.zenrimex.cyvabex.ACTION_REPLY".equals(action)) {
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            // Without RemoteInput results no text can be sent, so the reply degrades to a plain
            // markAsRead.
            if (remoteInput == null) {
                LogUtil.error("JTNotificationReceiver", "Reply fail, can't get RemoteInput, just mark as read");
                markAsRead(callLog);
                return;
            }
            // The text is read under "key_reply_result", so the notification's RemoteInput must
            // use that same key.
            CharSequence result = remoteInput.getCharSequence("key_reply_result");
            // Send the reply, then mark it as read in the app and in storage, each after a short delay
            Observable.zip(Observable.just(callLog), Observable.just(result.toString()), JTNotificationReceiver::applyReply)
                    .delay(500L, TimeUnit.MILLISECONDS)
                    .doOnNext(JTNotificationReceiver::markAsReadInApp)
                    .delay(500, TimeUnit.MILLISECONDS)
                    .doOnNext(JTNotificationReceiver::markAsRead)
                    .subscribe();
        } else if ("com.zenrimex.cyvabex.ACTION_MARK_AS_READ".equals(action)) {
            markAsRead(callLog);
        } else if ("com.zenrimex.cyvabex.ACTION_DELETE_NOTIFICATION".equals(action)) {
            deleteNotification(callLog);
        } else if ("com.zenrimex.cyvabex.ACTION_REJECT_CALL".equals(action)) {
            // A call still known to CallController is ended locally with code 1002 and "self";
            // otherwise it is rejected by its server call id alone.
            JTCall call = CallController.getInstance().findCall(callLog.getServerCallId());
            if (call != null) {
                CallController.getInstance().endCall(call, 1002, "self");
            } else {
                JTCall.rejectCall(context, callLog.getServerCallId());
                // Only below Android 12, and only while the app is not ready, does rejecting also
                // open the splash screen on the contacts tab.
                if (!SdkVersion.isAtLeastAndroid12() &&
                        !AppUtils.isJtAppReady()) {
                    SplashActivity.startMainNewTask(context, MainSupportActivity.tabContacts, "notification");
                }
            }
        }
    }

    /**
     * Acts as the zip combiner: it sends the reply and hands back the same CallLog so the later
     * doOnNext steps receive it.
     */
    public static CallLog applyReply(CallLog callLog, String result) {
        sendReply(callLog, result);
        return callLog;
    }

    /**
     * Flags the user as awake and active under the given event name; the reply path and the chat
     * mark-read path call it, but SMS and call logs do not.
     */
    public static void reportEvent(String event) {
        MtcUserUtils.setAwakeState(true, 0, event);
        JTApp.setUserActive(true);
    }

    public static void sendReply(CallLog callLog, String result) {
        reportEvent("reply");

        // The reply is built as a new "Text" CallLog for the Person derived from the original
        // entry.
        MessageSender.sendOtherType(CallLog.createFromPerson(Person.fromCallLog(callLog), "Text", result));
    }

    public static void markAsReadInApp(CallLog callLog) {
        NotificationHelper3.instance.postCallLogNotice(callLog, true);
    }

    public static void markAsRead(CallLog callLog) {
        // Call-type logs are synced by uid and return early without opening Realm.
        if (callLog.isCallType()) {
            CallLogManager.syncCallLogForUser(callLog.getUid());
            return;
        }
        // try-with-resources closes the Realm instance after either branch.
        try (Realm realm = RealmHelper.getRealm()) {
            if ("JtSms".equals(callLog.getType())) {
                CallLogManager2.notifyUnreadSmsConversation(realm, callLog.getUid());
            } else {
                reportEvent("markChatsAsRead");
                ImChatManager.INSTANCE.resetReadStates(realm, callLog.getUid());
            }
        }
    }

    public static void deleteNotification(CallLog callLog) {
        LogUtil.debug("JTNotificationReceiver", "deleteNotification:" + callLog.toString());
        // The invisibility update runs on the background scheduler, passing -1 as given.
        CallLogMarker.rxMarkImInvisible(callLog.getUid(), -1)
                .subscribeOn(account.Schedulers.backgroundScheduler())
                .subscribe();
    }

    public static Intent createIntent(Context context, CallLog callLog, String action) {
        return new Intent(context, JTNotificationReceiver.class).setAction(action).putExtra("extra_call_log", callLog);
    }
}
