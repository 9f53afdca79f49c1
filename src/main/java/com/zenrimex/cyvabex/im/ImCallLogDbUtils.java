/*
 * Keeps stored CallLog message rows in Realm in step with send, delivery and edit events.
 * addMessage inserts a row after a duplicate check. The other writers change a row's state, msgId,
 * timestamp or content, usually after finding it by logId. Most writers also set the new state on
 * the passed log, then write the managed row in their own transaction and cancel it on any
 * Throwable. updateOutgoingState is the exception: it starts no transaction, so the caller must
 * already have one open. The shared pendingReadInfos list carries read events that arrive before
 * the sent row exists over to markSent.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.bean.ImMarkDeliveredReadInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogKt;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.message.RealmRunnable;
import app.message.WorkerExecutors;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import app.calllog2.CallLogQueries;
import app.calllog2.Conversation;
import app.calllog2.ConversationManager;

import jd.TimestampSync;

import app.util2.LogUtil;

/**
 * Static helpers that change CallLog rows in Realm. pendingReadInfos gets an entry when
 * updateOutgoingState finds no sent row for a message. markSent consumes it and moves the
 * message to 106 or 107 instead of 104.
 */
public abstract class ImCallLogDbUtils {
    /**
     * The list is a CopyOnWriteArrayList, so concurrent iteration does not throw. Matching by
     * contains and remove depends on how ImMarkDeliveredReadInfo.equals compares the label and
     * msgId keys.
     */
    public static final List pendingReadInfos = new CopyOnWriteArrayList();

    public static void addPendingReadInfo(String uid, int msgId) {
        ImMarkDeliveredReadInfo markDeliveredReadInfo = new ImMarkDeliveredReadInfo();
        markDeliveredReadInfo.setMtcImLabelKey(uid);
        markDeliveredReadInfo.setMtcImMsgIdKey(msgId);
        // A pair already present is not added again, so a single removePendingReadInfo clears it.
        if (!pendingReadInfos.contains(markDeliveredReadInfo)) {
            pendingReadInfos.add(markDeliveredReadInfo);
        }
    }

    /**
     * Stores logCopy and returns the stored object. Returns null for a duplicate or a failed
     * insert. When localRealm.isInTransaction() is true, no transaction is begun or ended here, and
     * a second key clash propagates to the caller.
     */
    public static CallLog addMessage(Realm localRealm, final CallLog logCopy) {
        // Skip messages already stored under the same msgId, imdnId or serverCallId
        CallLog existLog = localRealm.where(CallLog.class).equalTo("uid", logCopy.getUid())
                .beginGroup()
                .beginGroup()
                .greaterThan("msgId", -1)
                .equalTo("msgId", logCopy.getMsgId())
                .endGroup()
                .or()
                .beginGroup()
                .isNotNull("imdnId")
                .isNotEmpty("imdnId")
                .equalTo("imdnId", logCopy.getImdnId())
                .endGroup()
                .or()
                .beginGroup()
                .isNotNull("serverCallId")
                .isNotEmpty("serverCallId")
                .equalTo("serverCallId", logCopy.getServerCallId())
                .endGroup()
                .endGroup()
                .findFirst();

        // A match on any one key drops the insert. msgId only counts when it is above -1, and
        // imdnId and serverCallId only count when non-empty. For example, a log with msgId -1 and
        // empty ids never matches a stored row.
        if (existLog != null) return null;

        // If this id clashes with an existing primary key, nextLogIdFallback supplies another and
        // the copy is retried once.
        logCopy.setLogId(CallLogQueries.nextLogId(localRealm));
        // Inside the caller's transaction nothing is committed or cancelled here. Any exception
        // other than the key clash also propagates to the caller.
        if (localRealm.isInTransaction()) {
            CallLog managedCopy;
            try {
                managedCopy = localRealm.copyToRealm(logCopy);
                CallLogKt.updateLogWithRealm(managedCopy, localRealm);
            } catch (RealmPrimaryKeyConstraintException e) {
                logCopy.setLogId(CallLogQueries.nextLogIdFallback(localRealm));
                managedCopy = localRealm.copyToRealm(logCopy);
                CallLogKt.updateLogWithRealm(managedCopy, localRealm);
            }
            return managedCopy;
        } else {
            CallLog managedCopy;

            // Own transaction: both the first try and the retry commit it, and every failure path
            // cancels it.
            localRealm.beginTransaction();

            try {
                managedCopy = localRealm.copyToRealm(logCopy);

                CallLogKt.updateLogWithRealm(managedCopy, localRealm);
                localRealm.commitTransaction();

                return managedCopy;
            } catch (RealmPrimaryKeyConstraintException e) {
                // The retry stays in the same open transaction, because the failed copy was not
                // committed.
                logCopy.setLogId(CallLogQueries.nextLogIdFallback(localRealm));

                try {
                    managedCopy = localRealm.copyToRealm(logCopy);

                    CallLogKt.updateLogWithRealm(managedCopy, localRealm);
                    localRealm.commitTransaction();

                    return managedCopy;
                } catch (Throwable e2) {
                    LogUtil.errorWithThrowable("JTError", "addMessage deep copy to realm fail", e2);
                    // The transaction is cancelled only while it is still open, and control falls
                    // through to return null.
                    if (localRealm.isInTransaction()) {
                        localRealm.cancelTransaction();
                    }
                }
            } catch (Throwable e) {
                LogUtil.errorWithThrowable("JTError", "addMessage " + logCopy, e);
                if (localRealm.isInTransaction()) {
                    localRealm.cancelTransaction();
                }
            }
        }

        // Reached only when an insert in this method's own transaction failed.
        return null;
    }

    /** {@link #addMessage} under the name the conference code calls. */
    public static CallLog insert(Realm localRealm, CallLog logCopy) {
        return addMessage(localRealm, logCopy);
    }

    /**
     * An empty list returns early without building a probe object.
     */
    public static boolean isPendingReadInfo(String uid, int msgId) {
        if (pendingReadInfos.isEmpty()) {
            return false;
        }

        // A probe with the same two keys is built because contains compares by equals.
        ImMarkDeliveredReadInfo markDeliveredReadInfo = new ImMarkDeliveredReadInfo();
        markDeliveredReadInfo.setMtcImLabelKey(uid);
        markDeliveredReadInfo.setMtcImMsgIdKey(msgId);
        return pendingReadInfos.contains(markDeliveredReadInfo);
    }

    /**
     * Only uid and msgId are set on this detached log. The lookup and the write happen inside the
     * RealmRunnable, using the Realm it is given.
     */
    public static void markRead(final String uid, final int msgId) {
        CallLog log = new CallLog();
        log.setUid(uid);
        log.setMsgId(msgId);

        WorkerExecutors.runRealmTask(new RealmRunnable(log) {
            @Override
            public void execute(Realm localRealm, Object targetLog) {
                markReadLog(localRealm, (CallLog) targetLog);
            }

            public void markReadLog(Realm real, CallLog log) {
                // Rows with readState 2 or higher are skipped, so a repeated call does not
                // decrement the unread count twice.
                CallLog logInDb = real.where(CallLog.class).lessThan("readState", 2).equalTo("uid", log.getUid()).equalTo("msgId", log.getMsgId()).findFirst();
                if (logInDb == null) return;

                real.beginTransaction();
                try {
                    logInDb.setReadState(2);
                    Conversation conversation = ConversationManager.INSTANCE.findConversation(real, logInDb);
                    // A missing conversation throws into the catch below, so the unread count is
                    // not changed and real.commitTransaction() is not reached.
                    Objects.requireNonNull(conversation);
                    // The count is clamped at zero: an unread count of 3 becomes 2, and 0 stays 0
                    // instead of -1.
                    conversation.setUnreadCount(Math.max(0, conversation.getUnreadCount() - 1));
                    real.commitTransaction();
                } catch (Throwable e) {
                    // Cancelling also rolls back the readState change made above.
                    if (real.isInTransaction()) {
                        real.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Removing a pair that is absent does nothing.
     */
    public static void removePendingReadInfo(String uid, int msgId) {
        if (pendingReadInfos.isEmpty()) {
            return;
        }

        ImMarkDeliveredReadInfo markDeliveredReadInfo = new ImMarkDeliveredReadInfo();
        markDeliveredReadInfo.setMtcImLabelKey(uid);
        markDeliveredReadInfo.setMtcImMsgIdKey(msgId);
        pendingReadInfos.remove(markDeliveredReadInfo);
    }

    public static void clearPendingReadInfos() {
        pendingReadInfos.clear();
    }

    /**
     * Moves earlier outgoing rows of the uid, and the row for msgId, to the read state. The writes
     * need a transaction the caller has already opened. Example: msgId 10, with rows msgId 8
     * (state 104), 9 (state 105) and 10 (state 100); all three move to toState.
     */
    public static void updateOutgoingState(Realm localRealm, String uid, int msgId) {
        // Selects earlier messages of the same uid whose state is 104 or 105. Rows with msgId -1
        // are excluded.
        RealmResults<CallLog> existSending = localRealm.where(CallLog.class)
                .equalTo("uid", uid)
                .greaterThan("msgId", -1)
                .lessThan("msgId", msgId)
                .greaterThanOrEqualTo("state", 104)
                .lessThan("state", 106)
                .findAll();
        // The row for this msgId qualifies while its state is below 106, or when it is exactly
        // 109.
        CallLog existSent = localRealm.where(CallLog.class)
                .equalTo("uid", uid)
                .equalTo("msgId", msgId)
                .beginGroup()
                .lessThan("state", 106)
                .or()
                .equalTo("state", 109)
                .endGroup()
                .findFirst();

        // With no sent row, the pair is remembered for markSent. If there are also no
        // sending rows, nothing else is written.
        if (existSent == null) {
            addPendingReadInfo(uid, msgId);
            if (existSending.isEmpty()) {
                return;
            }
        }

        // Read receipts on gives 106, off gives 107, the same choice markSent makes.
        final int toState = JTProfileManager.getInstance().isReadReceipts() ? 106 : 107;
        // Sets the state on every row in the results in one call. An empty result changes nothing.
        existSending.setInt("state", toState);
        if (existSent != null) {
            existSent.setState(toState);
        }
    }

    /**
     * Rows in state 112 or higher are left alone and null is returned. Otherwise the row is set to
     * 110. The managed row is returned even if the commit failed.
     */
    public static CallLog removeMessage(Realm localRealm, CallLog log) {
        CallLog existDelivered = localRealm.where(CallLog.class).equalTo("logId", log.getLogId())
                .lessThan("state", 112)
                .findFirst();
        if (existDelivered == null) return null;

        // The passed log reads 110 even when the write below fails.
        log.setState(110);
        localRealm.beginTransaction();
        try {
            existDelivered.setState(log.getState());
            localRealm.commitTransaction();
        } catch (Throwable e) {
            if (localRealm.isInTransaction()) {
                localRealm.cancelTransaction();
            }
        }

        return existDelivered;
    }

    /**
     * Only a row that passes the grouped state and parentalControl test is reset to 100. Otherwise
     * null is returned.
     */
    public static CallLog prepareResend(Realm localRealm, CallLog log) {
        CallLog messageLog = localRealm.where(CallLog.class).equalTo("logId", log.getLogId())
                .beginGroup()
                .equalTo("state", 109)
                .or()
                .equalTo("state", 100)
                .equalTo("parentalControl", 5).endGroup()
                .findFirst();
        if (messageLog == null) return null;

        // React messages keep their original timestamp. Every other type is restamped with the
        // server time before the resend.
        if (!"React".equals(log.getType())) {
            log.setTimestamp(TimestampSync.instance.getServerTime2());
        }

        log.setState(100);
        localRealm.beginTransaction();
        try {
            messageLog.setTimestamp(log.getTimestamp());
            messageLog.setState(log.getState());
            localRealm.commitTransaction();
        } catch (Throwable e) {
            if (localRealm.isInTransaction()) {
                localRealm.cancelTransaction();
            }
        }

        return messageLog;
    }

    /**
     * A Recall log targets 111, applied only if the row is below 111. Any other type targets 109,
     * applied only below 104. Example: a non-recall row in state 104 is not written, though the
     * log still gets 109.
     */
    public static void updateRecallState(Realm localRealm, CallLog log) {
        boolean updateState = false;
        CallLog messageLog = localRealm.where(CallLog.class).equalTo("logId", log.getLogId()).findFirst();
        if (messageLog == null) return;

        int toState;
        if ("Recall".equals(log.getType())) {
            toState = 111;

            if (messageLog.getState() < 111) {
                updateState = true;
            }
        } else {
            toState = 109;

            if (messageLog.getState() < 104) {
                updateState = true;
            }
        }

        // The log's state is set even when the stored row is not updated.
        log.setState(toState);

        if (!updateState) return;

        localRealm.beginTransaction();
        try {
            messageLog.setState(log.getState());
            // The sequence is copied only together with a state change.
            messageLog.setSequence(log.getSequence());
            localRealm.commitTransaction();
        } catch (Throwable e) {
            if (localRealm.isInTransaction()) {
                localRealm.cancelTransaction();
            }
        }
    }

    /**
     * A Recall log targets 112 when the row is below 112. Otherwise the stored msgId is replaced
     * if it differs, and the state is raised if below 104. Example: a row with msgId -1 in state
     * 100 and a log with msgId 15 get both updates. The state becomes 106/107 instead of 104 if
     * (uid, 15) was pending.
     */
    public static void markSent(Realm localRealm, CallLog log) {
        boolean updateUid = false;
        boolean updateState = false;

        CallLog messageLog = localRealm.where(CallLog.class).equalTo("logId", log.getLogId()).findFirst();
        if (messageLog == null) return;

        int toState;
        if ("Recall".equals(log.getType())) {
            toState = 112;

            if (messageLog.getState() < 112) {
                updateState = true;
            }
        } else {
            if (messageLog.getMsgId() != log.getMsgId()) {
                updateUid = true;
            }

            if (messageLog.getState() < 104) {
                updateState = true;
            }

            // The pending pair is consumed even when the row's state is not updated.
            if (isPendingReadInfo(log.getUid(), log.getMsgId())) {
                removePendingReadInfo(log.getUid(), log.getMsgId());
                toState = JTProfileManager.getInstance().isReadReceipts() ? 106 : 107;
            } else {
                toState = 104;
            }

            // Called for every non-recall log, whether or not the row is written afterwards.
            ChatSupportFragment.Companion.onMessageSent(log);
        }

        log.setState(toState);

        // Nothing to write: only the passed log's state was changed.
        if (!updateUid && !updateState) return;

        localRealm.beginTransaction();
        try {
            if (updateUid) {
                messageLog.setMsgId(log.getMsgId());
            }
            if (updateState) {
                messageLog.setState(log.getState());
            }
            localRealm.commitTransaction();
        } catch (Throwable e) {
            if (localRealm.isInTransaction()) {
                localRealm.cancelTransaction();
            }
        }
    }

    /** A failed send (updateRecallState): the row moves to failed (109), a recall to 111. */
    public static void markFailed(Realm localRealm, CallLog log) {
        updateRecallState(localRealm, log);
    }

    /**
     * Rows in states 110 to 114 are not edited and yield null. The managed row is returned even if
     * the commit failed; the failure is only logged.
     */
    public static CallLog updateMessage(Realm localRealm, CallLog log) {
        CallLog messageLog = localRealm.where(CallLog.class).equalTo("logId", log.getLogId())
                .not()
                .in("state", new Integer[]{110, 111, 112, 113, 114})
                .findFirst();
        if (messageLog == null) return null;

        localRealm.beginTransaction();
        try {
            messageLog.setContent(log.getContent());
            messageLog.setUserData(log.getUserData());
            localRealm.commitTransaction();
        } catch (Throwable e) {
            LogUtil.errorWithThrowable("JTError", "updateMessage " + log, e);
            if (localRealm.isInTransaction()) {
                localRealm.cancelTransaction();
            }
        }

        return messageLog;
    }
}
