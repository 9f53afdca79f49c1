/*
 * Keeps local Realm records of scheduled conferences (ConfScheduledLog) in step with conference
 * activity, and schedules WorkManager notifications for them. createScheduledLogAsync, also
 * reached through syncState, drops special-uid confs and looks for a log by conf number. If none
 * exists, it builds one from the server summary or from the engine's self info, then records join
 * state and accumulated connected time in a transaction. Most other Observable factories open a
 * Realm, change one log in a transaction and emit true, or emit false when no log matches.
 * Notification work is tagged with the log's uuid, which is how saving, rescheduling, joining and
 * removing schedule or cancel it.
 */
package dc;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduleUtils;
import com.zenrimex.cyvabex.conf.scheduled.manager.ConfScheduledRemindNotificationWorker;
import com.zenrimex.cyvabex.conf.scheduled.manager.ConfScheduledStartNotificationWorker;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.conference2.ConferenceSummary;

import app.message.RealmHelper;

import app.group.ConfManager;

import account.ConfScheduleApi;
import account.ContextArgTask;
import account.NetworkTransformers;
import account.TripleHolder;

import io.realm.Realm;
import io.realm.RealmResults;

import app.calllog2.CallConversation;

import json.JsonParser;

import app.res.StringRes;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

import app.conf2.DiscoverConfLog;

import app.util2.LogUtil;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class ScheduledConfTasks {

    /**
     * The item passed down the chain is (isAbsent, (confInfo, connectedTime, batch),
     * isScheduleInfo) after pairWithFlag. resolveConfLog then wraps it as (thatPack, log). A
     * special-uid conf makes the stream complete with no item, a successful write emits true, and
     * any error becomes false.
     */
    public static Observable createScheduledLogAsync(final ConfInfo confInfo, long connectedTime,
                                                     boolean batch, boolean isScheduleInfo) {
        return Observable.just(confInfo)
                .filter(ScheduledConfTasks::isInstantConf)
                .map(ScheduledConfTasks::isLogAbsent)
                .zipWith(Observable.just(new TripleHolder(new TripleHolder(confInfo, connectedTime, batch), isScheduleInfo)), ScheduledConfTasks::pairWithFlag)
                .flatMap(ScheduledConfTasks::resolveConfLog)
                .flatMap(ScheduledConfTasks::updateScheduledLogAsync)
                .map(ScheduledConfTasks::alwaysTrue)
                .onErrorReturnItem(false);
    }

    // The callers' names: ConfInfo syncs its scheduled log and chairman, the info page updates its
    // log's state (updateLog), and the edit page applies the server's summary.

    public static Observable syncState(ConfInfo confInfo, long connectedTime, boolean batch, boolean isScheduleInfo) {
        // Delegates unchanged, so it yields the same true, false or empty results.
        return createScheduledLogAsync(confInfo, connectedTime, batch, isScheduleInfo);
    }

    public static TripleHolder pairWithFlag(Boolean isAbsent, TripleHolder pack) {
        // Flattens the zipped pair so the absent flag comes first, the (confInfo, connectedTime,
        // batch) triple second and isScheduleInfo third.
        return new TripleHolder(isAbsent, (TripleHolder) pack.getFirst(), (Boolean) pack.getSecond());
    }

    public static boolean isInstantConf(ConfInfo confInfo) {
        // A false result here empties the stream, so no log is created or updated for special-uid
        // confs.
        return !confInfo.isSpecialUid();
    }

    // True when no local log exists for the conf number
    public static Boolean isLogAbsent(ConfInfo confInfo) {
        ConfScheduledLog log;
        // The Realm is closed before the result is used, but only the null check is read
        // afterwards.
        try (Realm realm = RealmHelper.getRealm()) {
            log = realm.where(ConfScheduledLog.class)
                    .equalTo("confNumber", confInfo.getConfNumber())
                    .findFirst();
        }
        return log == null;
    }

    public static ObservableSource<TripleHolder> resolveConfLog(TripleHolder pack) {
        // A non-empty scheduled conf id in the engine's self info selects the server-summary path;
        // otherwise the log is built from local data.
        if ((Boolean) pack.getFirst()) {
            String scheduledConfId = ConfManager.getInstance().getEngine().getSelfInfo().getScheduledConfId();
            if (!TextUtils.isEmpty(scheduledConfId)) {
                // Build the log from the scheduled conf summary
                return Observable.just(scheduledConfId)
                        .flatMap(ConfScheduleApi::loadConferenceSummary)
                        .map(summary -> createLogFromServer((ConferenceSummary) summary))
                        .zipWith(Observable.just(pack), (log, p) -> wrapLogPair((ConfScheduledLog) log, (TripleHolder) p));
            } else {
                // Build a new log locally
                return Observable.just((TripleHolder) pack.getSecond())
                        .map(ScheduledConfTasks::newLogForConf)
                        .zipWith(Observable.just(pack), ScheduledConfTasks::wrapPairLog);
            }
        } else {
            // The log already exists in realm
            return Observable.just(new TripleHolder(pack));
        }
    }

    public static ConfScheduledLog createLogFromServer(ConferenceSummary summary) {
        // The new log gets its state from applyStatus, using the server's confStatus and the local
        // clock.
        ConfScheduledLog log = ConfScheduledLog.create(summary);
        applyStatus(log, summary);
        return log;
    }

    public static TripleHolder wrapLogPair(ConfScheduledLog log, TripleHolder pack) {
        return new TripleHolder(pack, log);
    }

    public static ConfScheduledLog newLogForConf(TripleHolder pack) {
        // pack here is the (confInfo, connectedTime, batch) triple, so getFirst is the ConfInfo.
        String confName = ((ConfInfo) pack.getFirst()).getName();
        String nickname = ConfManager.getInstance().getEngine().getSelfInfo().getNickname();
        // A fresh random uuid becomes the tag for this log's notification work. An empty conf name
        // falls back to the localized default title built with the user's nickname. The conf
        // subject is stored as the password, and the type is always 1.
        return new ConfScheduledLog()
                .withUuid(UUID.randomUUID().toString())
                .withConfNumber(((ConfInfo) pack.getFirst()).getConfNumber())
                .withTitle(TextUtils.isEmpty(confName) ? JTApp.context.getString(StringRes.conf_default_title, nickname) : confName)
                .withChairmanUid(ConfManager.getInstance().getEngine().getSelfInfo().getUid())
                .withChairmanName(nickname)
                .withStartTime(ConfManager.getInstance().getEngine().getSelfInfo().getStartTime())
                .withPassword(((ConfInfo) pack.getFirst()).getSubject())
                .withType(1);
    }

    public static TripleHolder wrapPairLog(ConfScheduledLog log, TripleHolder pack) {
        return new TripleHolder(pack, log);
    }

    public static ObservableSource<TripleHolder> updateScheduledLogAsync(TripleHolder pack) {
        // doOnNext runs the write when the stream is subscribed and passes the pack on unchanged;
        // an exception thrown there reaches onErrorReturnItem in createScheduledLogAsync.
        return Observable.just(pack)
                .doOnNext(ScheduledConfTasks::applyScheduledUpdate);
    }

    public static void applyScheduledUpdate(TripleHolder pack) {
        ConfScheduledLog localConfLog;
        try (Realm realm = RealmHelper.getRealm()) {
            // An existing log is found again inside this Realm, so it is a managed object that the
            // transaction below can modify.
            if (pack.getSecond() == null) {
                // Look up the existing local log
                localConfLog = realm.where(ConfScheduledLog.class)
                        .equalTo("confNumber", ((ConfInfo) ((TripleHolder) ((TripleHolder) pack.getFirst()).getSecond()).getFirst()).getConfNumber())
                        .findFirst();
            } else {
                // Use the newly built log
                localConfLog = (ConfScheduledLog) pack.getSecond();
            }
            realm.beginTransaction();
            try {
                // The batch argument from createScheduledLogAsync decides the state: true sets
                // 100, and false sets 2, marks the log read and records inConf.
                boolean isRingerConf = (Boolean) ((TripleHolder) ((TripleHolder) pack.getFirst()).getSecond()).getThird();
                if (isRingerConf) {
                    localConfLog.withState(100);
                } else {
                    localConfLog.withState(2);
                    localConfLog.withReadState(true);
                    // inConf is the inverse of isScheduleInfo, so a call made with isScheduleInfo
                    // true stores inConf false.
                    localConfLog.withInConf(!(Boolean) ((TripleHolder) pack.getFirst()).getThird());
                }
                localConfLog.withLastJoinTime(System.currentTimeMillis());
                // Connected time accumulates rather than being replaced: a log holding 12000 with
                // a connectedTime of 5000 ends at 17000.
                localConfLog.withConnectedTime(localConfLog.getConnectedTimeValue() + (Long) ((TripleHolder) ((TripleHolder) pack.getFirst()).getSecond()).getSecond());
                // copyToRealmOrUpdate stores a newly built, unmanaged log, or rewrites the managed
                // one.
                realm.copyToRealmOrUpdate(localConfLog);
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                // Rethrowing after the rollback lets the stream turn the failure into false.
                throw e;
            } finally {
                // Runs on success and failure alike, clearing every reminder and
                // start-notification request tagged with this log's uuid.
                WorkManager.getInstance(JTApp.context).cancelAllWorkByTag(localConfLog.getUuidValue());
            }
        }
    }

    public static Boolean alwaysTrue(TripleHolder pack) {
        // Reaching this map means the update ran without throwing, so the stream reports true.
        return true;
    }

    public static void updateFromConference(ConfScheduledLog log, ConferenceSummary summary) {
        // Copies the summary's schedule fields; the conf number, uuid and state are left as they
        // were.
        log.withTitle(summary.title)
                .withStartTime(summary.startTime)
                .withDuration(summary.keepDuration)
                .withPassword(summary.password)
                .withChairmanVideoOpen(summary.chairmanVideo)
                .withAllowJoinBeforeChairman(summary.joinBeforeChairman);
        // The first member flagged as chairman supplies the chairman fields. If no member is
        // flagged, the existing chairman uid and name stay as they are.
        for (ConferenceSummary.MemberEntry memberEntry : (List<ConferenceSummary.MemberEntry>) summary.memberList) {
            if (memberEntry.chairman) {
                log.withChairmanUid(memberEntry.userIdentity)
                        .withChairmanName(memberEntry.memberName);
                break;
            }
        }
    }

    public static void markAllLogsReadAsync() {
        // Fire-and-forget: the result is discarded and no error handler is given to subscribe.
        Observable.just(true)
                .doOnNext(ScheduledConfTasks::markAllLogsRead)
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .subscribe();
    }

    /**
     * The Boolean argument is ignored; it only lets this be used as a doOnNext callback.
     */
    public static void markAllLogsRead(Boolean aBoolean) {
        try (Realm realm = RealmHelper.getRealm()) {
            final RealmResults<ConfScheduledLog> localLogs = realm.where(ConfScheduledLog.class)
                    .equalTo("readState", false)
                    .findAll();
            // With no unread logs, no transaction is opened.
            if (localLogs.isEmpty()) {
                return;
            }
            realm.beginTransaction();
            try {
                for (ConfScheduledLog localLog : localLogs) {
                    localLog.withReadState(true);
                }
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    public static Observable saveScheduledLog(Context context, ConfScheduledLog log) {
        // The context and log are read back through getFirst and getSecond inside the task.
        return Observable.create(new ContextArgTask(context, log) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                try (Realm realm = RealmHelper.getRealm()) {
                    realm.beginTransaction();
                    try {
                        realm.copyToRealmOrUpdate((ConfScheduledLog) getSecond());
                        realm.commitTransaction();
                    } catch (Throwable e) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    } finally {
                        // Notifications are scheduled only for logs whose isNotifiable is false,
                        // the same condition under which updateLog does any work.
                        if (!((ConfScheduledLog) getSecond()).isNotifiable()) {
                            scheduleNotifications((Context) getFirst(), (ConfScheduledLog) getSecond());
                        }
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    public static Observable updateAndReschedule(Context context, ConfScheduledLog log) {
        return Observable.create(new ContextArgTask(context, log) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                try (Realm realm = RealmHelper.getRealm()) {
                    realm.beginTransaction();
                    try {
                        realm.copyToRealmOrUpdate((ConfScheduledLog) getSecond());
                        realm.commitTransaction();
                    } catch (Throwable e) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    } finally {
                        // Earlier requests under this uuid are cancelled before new ones are
                        // enqueued, so an edited start time does not leave the old reminder and
                        // start notification pending.
                        WorkManager.getInstance((Context) getFirst()).cancelAllWorkByTag(((ConfScheduledLog) getSecond()).getUuidValue());
                        if (!((ConfScheduledLog) getSecond()).isNotifiable()) {
                            scheduleNotifications((Context) getFirst(), (ConfScheduledLog) getSecond());
                        }
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    public static void scheduleNotifications(Context context, ConfScheduledLog log) {
        // delay is milliseconds from now until the start, and is zero or negative for a conf
        // already due.
        long delay = log.getStartTimeValue() - System.currentTimeMillis();

        Data data = new Data.Builder()
                .putString(
                        "key_user_data",
                        JsonParser.toJson(ConfScheduleUtils.toScheduleInfo(log))
                )
                .putString(
                        "key_owner_uid",
                        JTProfileManager.getInstance().getUserId()
                )
                .build();

        OneTimeWorkRequest notificationRequest = null;
        final OneTimeWorkRequest stateRequest;
        long stateDelay;
        // A separate reminder step is created only when the start lies more than
        // REMIND_AHEAD_MILLIS away. Its delay is chosen so it fires REMIND_AHEAD_MILLIS plus
        // NOTIFY_LEAD_MILLIS before the start, and never less than 0. With R and N for those two
        // values and delay = R + N + 60000, stateDelay is 60000.
        if (delay > ConfScheduleUtils.REMIND_AHEAD_MILLIS) {
            stateDelay = Math.max(delay - ConfScheduleUtils.REMIND_AHEAD_MILLIS - ConfScheduleUtils.NOTIFY_LEAD_MILLIS, 0);
            stateRequest = new OneTimeWorkRequest.Builder(ConfScheduledRemindNotificationWorker.class)
                    .setInputData(data)
                    .addTag(log.getUuidValue())
                    .setInitialDelay(stateDelay, TimeUnit.MILLISECONDS)
                    .build();
        } else {
            stateDelay = 0;
            stateRequest = null;
        }
        if (delay > 0) {
            // The start notification's delay is the time left after stateDelay, less
            // NOTIFY_LEAD_MILLIS. In the example above it is (R + N) − N = R. With no reminder
            // step and delay d, it is max(d − N, 0).
            long notificationStartTime = delay - stateDelay;
            long finalDelay = Math.max(notificationStartTime - ConfScheduleUtils.NOTIFY_LEAD_MILLIS, 0);
            notificationRequest = new OneTimeWorkRequest.Builder(ConfScheduledStartNotificationWorker.class)
                    .setInputData(data)
                    .addTag(log.getUuidValue())
                    .setInitialDelay(finalDelay, TimeUnit.MILLISECONDS)
                    .build();
        }

        // With a reminder step, the start notification is chained after it, so it is enqueued only
        // behind the reminder. A non-positive delay enqueues neither request.
        if (stateRequest != null) {
            WorkContinuation continuation = WorkManager.getInstance(context)
                    .beginWith(stateRequest);
            // stateRequest exists only when delay exceeded REMIND_AHEAD_MILLIS, and the start
            // request exists whenever delay is positive.
            Objects.requireNonNull(notificationRequest);
            continuation.then(notificationRequest)
                    .enqueue();
        } else if (notificationRequest != null) {
            WorkManager.getInstance(context)
                    .enqueue(notificationRequest);
        }
    }

    public static Observable updateLog(ConfScheduledLog log) {
        // Logs with isNotifiable true are never changed here and always give false.
        if (log.isNotifiable()) {
            return Observable.just(false);
        }
        long long_time = System.currentTimeMillis();
        // An unread log whose start time has passed moves to state 2 and is marked read. A log
        // that is already read is never updated by either branch.
        if (long_time >= log.getStartTimeValue() && !log.isReadStateValue()) {
            return updateLogState(log.getUuidValue(), 2, true);
        }
        // An unread log starting within REMIND_AHEAD_MILLIS moves to state 1 and is marked read,
        // so a later call finds it read and returns false.
        if (log.getStartTimeValue() - long_time <= ConfScheduleUtils.REMIND_AHEAD_MILLIS && !log.isReadStateValue()) {
            return updateLogState(log.getUuidValue(), 1, true);
        }
        return Observable.just(false);
    }

    public static Observable<Boolean> updateLogState(String uuid, int status, boolean readState) {
        return Observable.create(new ContextArgTask(
                new TripleHolder(uuid, status, readState)) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                try (Realm realm = RealmHelper.getRealm()) {
                    // The log is matched by uuid, not by conf number.
                    final ConfScheduledLog log = realm.where(ConfScheduledLog.class)
                            .equalTo("uuid", (String) ((TripleHolder) getFirst()).getFirst())
                            .findFirst();
                    // No matching log emits false without opening a transaction.
                    if (log == null) {
                        emitter.onNext(false);
                        emitter.onComplete();
                        return;
                    }

                    realm.beginTransaction();
                    try {
                        log.withState((Integer) ((TripleHolder) getFirst()).getSecond());
                        log.withReadState((Boolean) ((TripleHolder) getFirst()).getThird());
                        realm.commitTransaction();
                    } catch (Throwable e) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    } finally {
                        // Emits true whenever the log was found, even if the commit failed and was
                        // rolled back.
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    public static Observable setReminderEnabled(String confNumber, boolean enabled) {
        // The boolean is stored in the log's inConf field.
        return Observable.create(new ContextArgTask(confNumber, enabled) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                try (Realm realm = RealmHelper.getRealm()) {
                    final ConfScheduledLog log = realm.where(ConfScheduledLog.class)
                            .equalTo("confNumber", (String) getFirst())
                            .findFirst();
                    // Emits false both when no log has this conf number and when inConf already
                    // equals the requested value, so no transaction opens for a no-op.
                    if (log == null || ((Boolean) getSecond()).booleanValue() == log.isInConfValue()) {
                        emitter.onNext(false);
                        emitter.onComplete();
                        return;
                    }

                    realm.beginTransaction();
                    try {
                        log.withInConf((Boolean) getSecond());
                        realm.commitTransaction();
                    } catch (Throwable e) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    } finally {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Server status 4 or 2 maps to 100 and status 1 maps to 2. Any other status uses the local
     * clock with the same thresholds as updateLog: a started conf gives 2, one within
     * REMIND_AHEAD_MILLIS gives 1, and otherwise 0.
     */
    public static void applyStatus(ConfScheduledLog log, ConferenceSummary summary) {
        if (summary.confStatus == 4 || summary.confStatus == 2) {
            log.withState(100);
        } else if (summary.confStatus == 1) {
            log.withState(2);
        } else {
            // now is read once, so both comparisons below use the same instant.
            long now = System.currentTimeMillis();
            // Not started on the server: decide by the time left before the start
            if (now >= log.getStartTimeValue()) {
                log.withState(2);
            } else if (log.getStartTimeValue() - now <= ConfScheduleUtils.REMIND_AHEAD_MILLIS) {
                log.withState(1);
            } else {
                log.withState(0);
            }
        }
    }

    public static Observable removeScheduledLog(Context context, String confId) {
        // confId is matched against the log's uuid field and is also the tag whose WorkManager
        // requests get cancelled.
        return Observable.create(new ContextArgTask(context, confId) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                try (Realm realm = RealmHelper.getRealm()) {
                    final String uuid = (String) getSecond();
                    final ConfScheduledLog log = realm.where(ConfScheduledLog.class)
                            .equalTo("uuid", uuid)
                            .findFirst();
                    if (log == null) {
                        emitter.onNext(false);
                        emitter.onComplete();
                        return;
                    }

                    // The conference's call-history entry is found through an id combining the
                    // log's uuid and conf number.
                    final String confLogUid = DiscoverConfLog.buildLogIdWithNumber(log.getUuidValue(), log.getConfNumberValue());
                    final CallConversation callConversation = realm.where(CallConversation.class)
                            .equalTo("uid", confLogUid)
                            .findFirst();
                    // A log already at status 10 that still has a call-history entry is left
                    // alone. This emits false, and its pending work is not cancelled.
                    if (log.getStatusCode() == 10 && callConversation != null) {
                        emitter.onNext(false);
                        emitter.onComplete();
                        return;
                    }

                    realm.beginTransaction();
                    try {
                        // Without a call-history entry the log is deleted outright. With one, the
                        // log stays and is only marked with status 10, so the history entry keeps
                        // its record.
                        if (callConversation == null) {
                            LogUtil.debug("ConfLog", "delete conf scheduled log by delete schedule:" + log.getUuidValue() + ", uid:" + confLogUid);
                            log.deleteFromRealm();
                        } else {
                            if (log.getStatusCode() != 10) {
                                log.setStatus(10);
                            }
                        }
                        realm.commitTransaction();
                    } catch (Throwable e) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    } finally {
                        // Pending notifications for the uuid are cancelled and true is emitted
                        // whether the delete or mark committed or was rolled back.
                        WorkManager.getInstance((Context) getFirst()).cancelAllWorkByTag(uuid);
                        emitter.onNext(Boolean.TRUE);
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    public static Observable updateChairman(String confNumber, String chairmanUid, String chairmanName) {
        return Observable.create(new ContextArgTask(
                new TripleHolder(confNumber, chairmanUid, chairmanName)) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                try (Realm realm = RealmHelper.getRealm()) {
                    // The chairman uid and name are written together, to the log matching the conf
                    // number; no log emits false without a transaction.
                    final ConfScheduledLog log = realm.where(ConfScheduledLog.class)
                            .equalTo("confNumber", (String) ((TripleHolder) getFirst()).getFirst())
                            .findFirst();
                    if (log == null) {
                        emitter.onNext(false);
                        emitter.onComplete();
                        return;
                    }

                    realm.beginTransaction();
                    try {
                        log.withChairmanUid((String) ((TripleHolder) getFirst()).getSecond());
                        log.withChairmanName((String) ((TripleHolder) getFirst()).getThird());
                        realm.commitTransaction();
                    } catch (Throwable e) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    } finally {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }
            }
        });
    }

}
