/*
 * Records outgoing call logs and SMS logs in Realm and keeps each contact's conversation row in
 * step with them. When an outgoing call starts, a CallLog is saved and callIdToLogId maps the
 * conference id to that log's id. markCallLogMissed and updateCallLogOnEnd find the log only
 * through this map, so the save must come first, and the end update removes the entry. Each write
 * path updates the conversation row and passes the log to CallConversationDao and
 * ConversationManager in one transaction, cancelling it on any failure. The Async and InRealm
 * variants open their own Realm through RealmHelper and run on the background scheduler.
 */
package app.calllog2;

import android.os.SystemClock;
import android.util.SparseIntArray;

import account.NetworkTransformers;
import account.Schedulers;
import account.TripleHolder;

import app.errors.ErrorCodeException;
import app.message.RealmHelper;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.OutCallConversation;
import com.zenrimex.cyvabex.outcall.OutCallInfo;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConstants;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import jd.TimestampSync;

import io.reactivex.rxjava3.core.Observable;

import notification.NotificationHelper3;

public abstract class CallLogManager2 {
    /**
     * Key is the conference id and value is the CallLog logId. SparseIntArray.get returns 0 for a
     * missing key, so the readers' logId <= 0 check means no log was recorded for that call.
     */
    public static final SparseIntArray callIdToLogId = new SparseIntArray();

    /**
     * An SMS log's conversation row, under the name the message manager calls.
     */
    public static void saveSmsCallLog(Realm realm, CallLog callLog) {
        updateConversation(realm, callLog);
    }

    public static void updateConversation(Realm realm, final CallLog callLog) {
        // "JtSms" logs go to SmsConversation and every other type, including "MinCall", goes to
        // OutCallConversation. Each branch looks the row up by uid and creates an empty managed
        // one if none exists. copyToRealm needs an open write transaction, so every caller must
        // already be inside one.
        if ("JtSms".equals(callLog.getType())) {
            SmsConversation smsConversation = realm.where(SmsConversation.class)
                    .equalTo("uid", callLog.getUid())
                    .findFirst();
            if (smsConversation == null) {
                smsConversation = realm.copyToRealm(new SmsConversation());
            } 
            smsConversation.updateFromCallLog(realm, callLog);
            // Only logs whose isIncoming is false raise the unread count, by one on each call.
            if (!callLog.isIncoming()) {
                smsConversation.setUnreadCount(smsConversation.getUnreadCount() + 1);
            }
        } else {
            OutCallConversation callRecord = realm.where(OutCallConversation.class)
                    .equalTo("uid", callLog.getUid())
                    .findFirst();
            if (callRecord == null) {
                callRecord = realm.copyToRealm(new OutCallConversation());
            }
            callRecord.applyCallLog(realm, callLog);
        }
    }

    public static void saveOutgoingCallLog(Realm realm, final OutCallInfo info) {
        final CallLog callLog = new CallLog();
        String callId = MtcConf.Mtc_ConfGetProp(info.getConfId(), "ScreenURI");
        callLog.setServerCallId(callId);
        callLog.setTimestamp(TimestampSync.instance.getServerTime2());
        callLog.setDisplayName(info.getPerson().getUri());
        callLog.setUid(info.getPerson().getUid());
        callLog.setName(info.getPerson().getDisplayName());
        callLog.setIncoming(false);
        // A new call starts at state 0. readState 2 is the value the SMS code treats as read
        // (countUnreadSmsLogs counts readState < 2).
        callLog.setState(0);
        callLog.setReadState(2);
        callLog.setType("MinCall");
        realm.beginTransaction();
        try {
            CallLog savedCallLog;
            // If nextLogId gives an id that already exists, the insert is retried once with
            // nextLogIdFallback. A second collision falls through to the outer catch and cancels
            // the transaction.
            try {
                int logId = CallLogQueries.nextLogId(realm);
                callLog.setLogId(logId);
                savedCallLog = realm.copyToRealm(callLog);
            } catch (RealmPrimaryKeyConstraintException e) {
                callLog.setLogId(CallLogQueries.nextLogIdFallback(realm));
                savedCallLog = realm.copyToRealm(callLog);
            }
            // The managed copy returned by copyToRealm is passed on, not the unmanaged callLog, so
            // the conversation rows link to the stored object.
            updateConversation(realm, savedCallLog);
            CallConversationDao.saveCallLogInTransaction(realm, savedCallLog);
            ConversationManager.INSTANCE.saveCallLog(realm, savedCallLog);
            realm.commitTransaction();
        } catch (Throwable t) {
            // Failures are not propagated; the transaction is only rolled back.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            // This runs in finally, so the mapping is written even when the transaction was
            // cancelled. A conf id equal to MtcConstants.ZMAXUINT is never mapped, which makes the
            // later missed and end updates return early for it.
            if (info.getConfId() != MtcConstants.ZMAXUINT) {
                callIdToLogId.append(info.getConfId(), callLog.getLogId());
            }
        }
    }

    public static void markCallLogMissed(Realm realm, final OutCallInfo info) {
        // Example: with conf id 7 mapped to log 42, logId is 42 and the log is updated. With no
        // mapping for 7, get returns 0 and nothing is written.
        int logId = callIdToLogId.get(info.getConfId());
        if (logId <= 0) {
            return;
        }
        realm.beginTransaction();
        try {
            CallLog callLog = realm.where(CallLog.class)
                    .equalTo("logId", logId)
                    .findFirst();
            if (callLog != null) {
                // State 4 is the marker that updateCallLogOnEnd checks to decide how to close the
                // log.
                callLog.setState(4);
                updateConversation(realm, callLog);
                CallConversationDao.saveCallLogInTransaction(realm, callLog);
                ConversationManager.INSTANCE.saveCallLog(realm, callLog);
            }
            realm.commitTransaction();
        } catch (Throwable t) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    public static void updateCallLogOnEnd(Realm realm, final OutCallInfo info, final int result) {
        int logId = callIdToLogId.get(info.getConfId());
        if (logId <= 0) {
            return;
        }
        // The entry is removed before the lookup, so a second end update for the same conf id
        // returns at the logId check.
        callIdToLogId.delete(info.getConfId());
        CallLog callLog = realm.where(CallLog.class)
                .equalTo("logId", logId)
                .findFirst();
        if (callLog == null) {
            return;
        }
        realm.beginTransaction();
        try {
            // A log marked 4 by markCallLogMissed becomes state 1 with a duration. Any other log
            // becomes state 2, and the value passed as result is stored as its sequence.
            if (callLog.getState() == 4) {
                // The duration is elapsedRealtime now minus info's start time, so it only makes
                // sense if the start time came from the same clock.
                callLog.setDuration(SystemClock.elapsedRealtime() - info.getStartTime());
                callLog.setState(1);
            } else {
                callLog.setState(2);
                callLog.setSequence(result);
            }
            updateConversation(realm, callLog);
            CallConversationDao.saveCallLogInTransaction(realm, callLog);
            ConversationManager.INSTANCE.saveCallLog(realm, callLog);
            realm.commitTransaction();
        } catch (Throwable t) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    public static RealmResults<OutCallConversation> queryMissedCallConversations(Realm realm) {
        // findAllAsync returns results that fill in later, and they are empty until loaded. The
        // newest timestamp comes first.
        return realm.where(OutCallConversation.class)
                .sort("timestamp", Sort.DESCENDING)
                .findAllAsync();
    }

    public static RealmResults<SmsConversation> querySmsConversations(Realm realm) {
        return realm.where(SmsConversation.class)
                .sort("timestamp", Sort.DESCENDING)
                .findAllAsync();
    }

    public static SmsConversation findSmsConversation(Realm realm, String uid) {
        return realm.where(SmsConversation.class)
                .equalTo("uid", uid)
                .findFirst();
    }

    public static long countUnreadSmsLogs(Realm realm) {
        // readState below 2 counts as unread. markSmsConversationRead sets it to 2.
        return realm.where(CallLog.class)
                .equalTo("type", "JtSms")
                .lessThan("readState", 2)
                .count();
    }

    /**
     * Returns true when the transaction commits and throws otherwise, so the caller's filter only
     * ever sees true.
     */
    public static Boolean markSmsConversationRead(String uid) {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                realm.where(CallLog.class)
                        .equalTo("uid", uid)
                        .lessThan("readState", 2)
                        .equalTo("type", "JtSms")
                        .findAll()
                        .setInt("readState", 2);
                // If no conversation exists for uid, this call throws inside the try, and the
                // marking above is rolled back with it.
                findSmsConversation(realm, uid).setUnreadCount(0);
                realm.commitTransaction();
            } catch (Throwable t) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                Throwable throwable = new ErrorCodeException(
                        "realm transaction fail:" + t.getMessage());
                // The failure is wrapped as an ErrorCodeException and raised through
                // Exceptions.propagate, so it reaches the Rx chain in notifyUnreadSmsConversation
                // as an error.
                throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(throwable);
            }
        }
        return true;
    }

    public static void notifyUnreadSmsConversation(Realm realm, String uid) {
        SmsConversation conversation = findSmsConversation(realm, uid);
        // Nothing is marked or notified when there is no conversation or its unread count is
        // already 0.
        if (conversation == null || conversation.getUnreadCount() == 0) {
            return;
        }
        // The chain marks the conversation read, filters on the result, and pairs it with the uid
        // so that notifyMessage receives the uid. Any error ends the stream silently through
        // onErrorResumeWith.
        Observable.just(uid)
                .map(CallLogManager2::markSmsConversationRead)
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .filter(CallLogManager2::passThroughBoolean)
                .zipWith(Observable.just(uid), CallLogManager2::passThroughString)
                .doOnNext(CallLogManager2::notifyMessage)
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    /**
     * Method reference used by the filter in notifyUnreadSmsConversation.
     */
    public static boolean passThroughBoolean(Boolean value) {
        return value;
    }

    /**
     * Used by zipWith to drop the Boolean and keep the uid.
     */
    public static String passThroughString(Boolean ignored, String uid) {
        return uid;
    }

    public static void notifyMessage(String uid) {
        NotificationHelper3.instance.postFriendNotice(uid);
    }

    public static void saveOutgoingCallLogAsync(OutCallInfo info) {
        // The save runs on the background scheduler, and a failure inside saveOutgoingCallLog is
        // caught there, not here.
        Observable.just(info)
                .doOnNext(CallLogManager2::saveOutgoingCallLogInRealm)
                .subscribeOn(Schedulers.factory.background())
                .subscribe();
    }

    public static void saveOutgoingCallLogInRealm(OutCallInfo info) {
        try (Realm realm = RealmHelper.getRealm()) {
            saveOutgoingCallLog(realm, info);
        }
    }

    public static void markCallLogMissedAsync(OutCallInfo info) {
        Observable.just(info)
                .doOnNext(CallLogManager2::markCallLogMissedInRealm)
                .subscribeOn(Schedulers.factory.background())
                .subscribe();
    }

    public static void markCallLogMissedInRealm(OutCallInfo info) {
        try (Realm realm = RealmHelper.getRealm()) {
            markCallLogMissed(realm, info);
        }
    }

    /**
     * Example: result 1101 becomes state 5. If the log was never marked missed, updateCallLogOnEnd
     * stores 5 as its sequence; an unknown code such as 999 stores 0.
     */
    public static void setCallLogResultAsync(OutCallInfo info, int result) {
        // Map the call end reason to the state stored with the call log.
        int state;
        switch (result) {
            case 1001:
                state = 1;
                break;
            case 1002:
                state = 2;
                break;
            case 1100:
                state = 3;
                break;
            case 1101:
                state = 5;
                break;
            case 1102:
                state = 4;
                break;
            case 1203:
            case 1406:
                state = 6;
                break;
            default:
                state = 0;
                break;
        }
        // TripleHolder carries the info and the boxed state. updateCallLogOnEndInRealm casts both
        // back, so their order must stay first and second.
        Observable.just(new TripleHolder(info, Integer.valueOf(state)))
                .doOnNext(CallLogManager2::updateCallLogOnEndInRealm)
                .subscribeOn(Schedulers.factory.background())
                .subscribe();
    }

    public static void updateCallLogOnEndInRealm(TripleHolder holder) {
        try (Realm realm = RealmHelper.getRealm()) {
            updateCallLogOnEnd(realm, (OutCallInfo) holder.getFirst(), (Integer) holder.getSecond());
        }
    }

    public static void refreshConversationLastCall(Realm realm, OutCallConversation conversation) {
        // Finds the newest "MinCall" log for the conversation's uid, skipping any whose state is
        // 113.
        CallLog lastCallLog = realm.where(CallLog.class)
                .equalTo("uid", conversation.getUid())
                .equalTo("type", "MinCall")
                .not()
                .in("state", new Integer[]{113})
                .sort("timestamp", Sort.DESCENDING)
                .findFirst();
        if (lastCallLog != null) {
            conversation.applyCallLog(realm, lastCallLog);
        } else {
            // With no such log left, the conversation row is deleted. Realm allows this on a
            // managed object only inside a write transaction, so the caller must hold one.
            conversation.deleteFromRealm();
        }
    }
}
