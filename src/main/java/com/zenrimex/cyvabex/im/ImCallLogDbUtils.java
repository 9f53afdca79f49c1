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
 * updateOutgoingState finds no sent row for a message. updateSendResult consumes it and moves the
 * message to 106 or 107 instead of 104.
 */
public abstract class ImCallLogDbUtils {
    /**
     * contains and remove are called with freshly built ImMarkDeliveredReadInfo objects, so
     * entries only match if that class compares by equals on uid and msgId.
     */
    public static final List pendingReadInfos = new CopyOnWriteArrayList();

    public static void addPendingReadInfo(String uid, int msgId) {
        ImMarkDeliveredReadInfo markDeliveredReadInfo = new ImMarkDeliveredReadInfo();
        markDeliveredReadInfo.setMtcImLabelKey(uid);
        markDeliveredReadInfo.setMtcImMsgIdKey(msgId);
        // Keeps at most one entry per uid and msgId pair.
        if (!pendingReadInfos.contains(markDeliveredReadInfo)) {
            pendingReadInfos.add(markDeliveredReadInfo);
        }
    }

    /**
     * Stores logCopy and returns the stored object. Returns null for a duplicate or a failed
     * insert. When localRealm.K() is true, no transaction is begun or ended here, and a second key
     * clash propagates to the caller.
     */
    public static CallLog addMessage(Realm localRealm, final CallLog logCopy) {
        // Skip messages already stored under the same msgId, imdnId or serverCallId
        CallLog existLog = localRealm.w0(CallLog.class).r("uid", logCopy.getUid())
                .c()
                .c()
                .x("msgId", -1)
                .p("msgId", logCopy.getMsgId())
                .m()
                .d0()
                .c()
                .J("imdnId")
                .I("imdnId")
                .r("imdnId", logCopy.getImdnId())
                .m()
                .d0()
                .c()
                .J("serverCallId")
                .I("serverCallId")
                .r("serverCallId", logCopy.getServerCallId())
                .m()
                .m()
                .v();

        // A duplicate returns before a logId is assigned.
        if (existLog != null) return null;

        // If the id from nextLogId is already taken, the key clash handlers retry once with
        // nextLogIdFallback.
        logCopy.setLogId(CallLogQueries.nextLogId(localRealm));
        if (localRealm.K()) {
            CallLog managedCopy;
            try {
                managedCopy = localRealm.X(logCopy);
                CallLogKt.updateLogWithRealm(managedCopy, localRealm);
            } catch (RealmPrimaryKeyConstraintException e) {
                logCopy.setLogId(CallLogQueries.nextLogIdFallback(localRealm));
                managedCopy = localRealm.X(logCopy);
                CallLogKt.updateLogWithRealm(managedCopy, localRealm);
            }
            return managedCopy;
        } else {
            CallLog managedCopy;

            localRealm.beginTransaction();

            try {
                managedCopy = localRealm.X(logCopy);

                CallLogKt.updateLogWithRealm(managedCopy, localRealm);
                localRealm.p();

                return managedCopy;
            } catch (RealmPrimaryKeyConstraintException e) {
                logCopy.setLogId(CallLogQueries.nextLogIdFallback(localRealm));

                try {
                    managedCopy = localRealm.X(logCopy);

                    CallLogKt.updateLogWithRealm(managedCopy, localRealm);
                    localRealm.p();

                    return managedCopy;
                } catch (Throwable e2) {
                    LogUtil.errorWithThrowable("JTError", "addMessage deep copy to realm fail", e2);
                    if (localRealm.K()) {
                        localRealm.a();
                    }
                }
            } catch (Throwable e) {
                LogUtil.errorWithThrowable("JTError", "addMessage " + logCopy, e);
                if (localRealm.K()) {
                    localRealm.a();
                }
            }
        }

        // Reached only when an insert in this method's own transaction failed.
        return null;
    }

    public static boolean isPendingReadInfo(String uid, int msgId) {
        if (pendingReadInfos.isEmpty()) {
            return false;
        }

        ImMarkDeliveredReadInfo markDeliveredReadInfo = new ImMarkDeliveredReadInfo();
        markDeliveredReadInfo.setMtcImLabelKey(uid);
        markDeliveredReadInfo.setMtcImMsgIdKey(msgId);
        return pendingReadInfos.contains(markDeliveredReadInfo);
    }

    /**
     * Sets readState 2 on the matching row on the Realm worker and lowers its conversation's
     * unread count by one, never below 0.
     */
    public static void markRead(final String uid, final int msgId) {
        // Only uid and msgId are set; this CallLog serves only as the lookup key for the worker.
        CallLog log = new CallLog();
        log.setUid(uid);
        log.setMsgId(msgId);

        WorkerExecutors.runRealmTask(new RealmRunnable(log) {
            @Override
            public void execute(Realm localRealm, Object targetLog) {
                markReadLog(localRealm, (CallLog) targetLog);
            }

            public void markReadLog(Realm real, CallLog log) {
                CallLog logInDb = real.w0(CallLog.class).M("readState", 2).r("uid", log.getUid()).p("msgId", log.getMsgId()).v();
                if (logInDb == null) return;

                real.beginTransaction();
                try {
                    logInDb.setReadState(2);
                    Conversation conversation = ConversationManager.INSTANCE.findConversation(real, logInDb);
                    // A missing conversation throws into the catch below, so the unread count is
                    // not changed and real.p() is not reached.
                    Objects.requireNonNull(conversation);
                    conversation.setUnreadCount(Math.max(0, conversation.getUnreadCount() - 1));
                    real.p();
                } catch (Throwable e) {
                    if (real.K()) {
                        real.a();
                    }
                }
            }
        });
    }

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
     * Opens no transaction itself, so the setState calls at the end depend on the caller's. The
     * target is 106 with read receipts on and 107 with them off.
     */
    public static void updateOutgoingState(Realm localRealm, String uid, int msgId) {
        RealmResults<CallLog> existSending = localRealm.w0(CallLog.class)
                .r("uid", uid)
                .x("msgId", -1)
                .M("msgId", msgId)
                .z("state", 104)
                .M("state", 106)
                .t();
        CallLog existSent = localRealm.w0(CallLog.class)
                .r("uid", uid)
                .p("msgId", msgId)
                .c()
                .M("state", 106)
                .d0()
                .p("state", 109)
                .m()
                .v();

        // With no sent row, the pair is remembered for updateSendResult. If there are also no
        // sending rows, nothing else is written.
        if (existSent == null) {
            addPendingReadInfo(uid, msgId);
            if (existSending.isEmpty()) {
                return;
            }
        }

        final int toState = JTProfileManager.getInstance().isReadReceipts() ? 106 : 107;
        existSending.C("state", toState);
        if (existSent != null) {
            existSent.setState(toState);
        }
    }

    /**
     * Sets the row with log's logId to state 110 and returns it, or returns null when the query
     * finds no row. A failed write is swallowed and the row is still returned.
     */
    public static CallLog updateDeliveredState(Realm localRealm, CallLog log) {
        CallLog existDelivered = localRealm.w0(CallLog.class).p("logId", log.getLogId())
                .M("state", 112)
                .v();
        if (existDelivered == null) return null;

        // The passed log also ends up at 110, whether or not the write succeeds.
        log.setState(110);
        localRealm.beginTransaction();
        try {
            existDelivered.setState(log.getState());
            localRealm.p();
        } catch (Throwable e) {
            if (localRealm.K()) {
                localRealm.a();
            }
        }

        return existDelivered;
    }

    public static CallLog updateReactedState(Realm localRealm, CallLog log) {
        CallLog messageLog = localRealm.w0(CallLog.class).p("logId", log.getLogId())
                .c()
                .p("state", 109)
                .d0()
                .p("state", 100)
                .p("parentalControl", 5).m()
                .v();
        if (messageLog == null) return null;

        // React entries keep the timestamp they came with; every other type is stamped with server
        // time.
        if (!"React".equals(log.getType())) {
            log.setTimestamp(TimestampSync.instance.getServerTime2());
        }

        log.setState(100);
        localRealm.beginTransaction();
        try {
            messageLog.setTimestamp(log.getTimestamp());
            messageLog.setState(log.getState());
            localRealm.p();
        } catch (Throwable e) {
            if (localRealm.K()) {
                localRealm.a();
            }
        }

        return messageLog;
    }

    /**
     * Recall moves the row to 111 only if its state is below 111. Any other type moves it to 109
     * only if its state is below 104, so a row at 105 keeps 105.
     */
    public static void updateRecallState(Realm localRealm, CallLog log) {
        boolean updateState = false;
        CallLog messageLog = localRealm.w0(CallLog.class).p("logId", log.getLogId()).v();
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

        // log gets toState even when the row is left unchanged.
        log.setState(toState);

        if (!updateState) return;

        localRealm.beginTransaction();
        try {
            messageLog.setState(log.getState());
            // The sequence is copied only together with the state.
            messageLog.setSequence(log.getSequence());
            localRealm.p();
        } catch (Throwable e) {
            if (localRealm.K()) {
                localRealm.a();
            }
        }
    }

    /**
     * Recall moves the row to 112 if it is below 112. Otherwise msgId is copied from log when it
     * differs, and the state changes only from below 104. The new state is 106/107 if a read was
     * recorded earlier, else 104.
     */
    public static void updateSendResult(Realm localRealm, CallLog log) {
        boolean updateUid = false;
        boolean updateState = false;

        CallLog messageLog = localRealm.w0(CallLog.class).p("logId", log.getLogId()).v();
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

            // The pending entry is removed even when updateState is false, so it is applied at
            // most once.
            if (isPendingReadInfo(log.getUid(), log.getMsgId())) {
                removePendingReadInfo(log.getUid(), log.getMsgId());
                toState = JTProfileManager.getInstance().isReadReceipts() ? 106 : 107;
            } else {
                toState = 104;
            }

            // Called for every non-Recall result, even when nothing is written below.
            ChatSupportFragment.Companion.onMessageSent(log);
        }

        // log carries toState even when the early return skips the write.
        log.setState(toState);

        if (!updateUid && !updateState) return;

        localRealm.beginTransaction();
        try {
            if (updateUid) {
                messageLog.setMsgId(log.getMsgId());
            }
            if (updateState) {
                messageLog.setState(log.getState());
            }
            localRealm.p();
        } catch (Throwable e) {
            if (localRealm.K()) {
                localRealm.a();
            }
        }
    }

    /**
     * Copies content and userData from log onto the row with log's logId. Returns the row, or null
     * if none matches. A failed write is logged and the row is still returned.
     */
    public static CallLog updateMessage(Realm localRealm, CallLog log) {
        CallLog messageLog = localRealm.w0(CallLog.class).p("logId", log.getLogId())
                .W()
                .B("state", new Integer[]{110, 111, 112, 113, 114})
                .v();
        if (messageLog == null) return null;

        localRealm.beginTransaction();
        try {
            messageLog.setContent(log.getContent());
            messageLog.setUserData(log.getUserData());
            localRealm.p();
        } catch (Throwable e) {
            LogUtil.errorWithThrowable("JTError", "updateMessage " + log, e);
            if (localRealm.K()) {
                localRealm.a();
            }
        }

        return messageLog;
    }
}
