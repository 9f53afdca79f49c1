/*
 * Wraps one active call, conference or out-call as the source of a notification. From it the class
 * derives the title, the caller, the intent used when the notification is tapped and, for calls
 * and conferences, a CallLog. The constructor fixes type from the runtime class of its argument
 * and fills only the matching field, so each accessor branches on type and reads that one field.
 * Any other object yields TYPE_NONE, leaving every field and callLog null.
 */
package app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.OutCallActivity;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.outcall.OutCallInfo;
import com.zenrimex.cyvabex.session.SessionActivity;

import app.callui.util.PhoneNumberFormat;
import app.friend2.FriendNames;
import app.group.ConfManager;
import app.util2.PendingIntentFlags;

/**
 * 通知的相关信息
 */
public class NotificationInfo {
    private static final int TYPE_NONE = 0;
    private static final int TYPE_CALL = 1;
    private static final int TYPE_CONF = 2;
    private static final int TYPE_OUT_CALL = 3;

    public final int type;

    public JTCall jtCall;
    public ConfInfo confInfo;
    public OutCallInfo outCallInfo;

    public CallLog callLog;

    /**
     * The CallLog is built once here from values copied out of the source object, so later changes
     * to that object do not show up in it.
     */
    public NotificationInfo(Object o) {
        if (o instanceof JTCall) {
            this.type = TYPE_CALL;
            jtCall = (JTCall) o;
            callLog = buildCallLog(jtCall);
        } else if (o instanceof ConfInfo) {
            this.type = TYPE_CONF;
            confInfo = (ConfInfo) o;
            callLog = buildConfLog(confInfo);
        } else if (o instanceof OutCallInfo) {
            this.type = TYPE_OUT_CALL;
            // Out-calls get no CallLog, so getCallLog returns null for them.
            outCallInfo = (OutCallInfo) o;
        } else {
            this.type = TYPE_NONE;
        }
    }

    public PendingIntent createContentIntent(Context context) {
        int flags = PendingIntentFlags.defaultFlags();
        Intent intent = createIntent(context);
        // The request code is always 0, and the flags come from PendingIntentFlags.
        return PendingIntent.getActivity(context, 0, intent, flags);
    }

    /** createContentIntent under the name that the conference invite uses. */
    public PendingIntent getContentIntent(Context context) {
        return createContentIntent(context);
    }

    /**
     * Who the notification comes from: the call's friend, or a conference's chairman. Out-calls
     * have no caller of the app, so null.
     */
    public ServerFriend getCaller() {
        if (type == TYPE_CALL) {
            return jtCall.getFriend();
        } else if (type == TYPE_CONF) {
            // A conference has no friend object, so one is built from the chairman's uid and name.
            return Person.create(null, confInfo.getChairmanUid(), confInfo.getChairmanName()).toServerFriend();
        }
        return null;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public Intent createIntent(Context context) {
        Intent i;
        if (type == TYPE_CALL) {
            i = SessionActivity.createIntent(context, jtCall);
        } else if (type == TYPE_OUT_CALL) {
            // FLAG_ACTIVITY_NEW_TASK lets the intent start an activity from a context that is not
            // an activity, such as a notification tap.
            i = new Intent(context, OutCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                    putExtra("com.zenrimex.cyvabex.CallActivity.notify_call", true);
        } else {
            // Any type other than call or out-call takes this branch. If ConfManager no longer
            // knows the conference, the tap opens the main screen on its default tab instead of a
            // session.
            Object conf = ConfManager.getInstance().findConfById(confInfo.getConfId());
            if (conf == null) {
                i = MainSupportActivity.createIntentForTab(context, MainSupportActivity.defaultTab)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                i = SessionActivity.createIntent(context, confInfo);
            }
        }
        return i;
    }

    public String getTitle() {
        if (type == TYPE_CALL) {
            return FriendNames.getDisplayName(jtCall.getFriend());
        } else if (type == TYPE_OUT_CALL) {
            return outCallInfo.getName();
        } else {
            return confInfo.getName();
        }
    }

    /**
     * Copies the uid, display name, server call id and log id from the call at construction time.
     */
    public final CallLog buildCallLog(JTCall jtCall) {
        CallLog logCall = new CallLog();
        logCall.setUid(jtCall.getFriend().getUid());
        logCall.setName(FriendNames.getDisplayName(jtCall.getFriend()));
        logCall.setServerCallId(jtCall.getServerCallId());
        logCall.setLogId(jtCall.getCallLogId());
        return logCall;
    }

    public final CallLog buildConfLog(ConfInfo confInfo) {
        CallLog logCall = new CallLog();
        logCall.setUid(confInfo.getUid());
        // Ordinary conferences are named by their formatted conference number, and special uids
        // keep the conference's own name.
        if (!confInfo.isSpecialUid()) {
            logCall.setName(PhoneNumberFormat.format(confInfo.getConfNumber()));
        } else {
            logCall.setName(confInfo.getName());
        }
        return logCall;
    }

    @Override
    public String toString() {
        return "NotificationInfo{" +
                "type=" + type +
                ", jtCall=" + jtCall +
                ", confInfo=" + confInfo +
                ", callLog=" + callLog +
                '}';
    }
}
