/*
 * Shows a reminder notification fifteen minutes before a scheduled conference starts, run as a
 * WorkManager job. createWork passes the JSON stored under "key_user_data" through these steps in
 * order: owner check, parse, a finished or already-started check, a wait, a log-state update with
 * a current-conference check, and then the notification. Each step maps the value from the step
 * before it. Any step can end the chain by throwing ErrorCodeException. handleError turns reason
 * -125 into a quiet success and any other error into failure.
 */
package com.zenrimex.cyvabex.conf.scheduled.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import account.NetworkTransformers;
import account.Pair;
import account.TripleHolder;
import account.store.AppSettings;

import app.errors.ErrorCodeException;
import app.group.ConfManager;
import app.res.StringRes;
import app.util2.LogUtil;
import app.util2.PendingIntentFlags;
import app.util2.SystemServices;

import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduleUtils;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import dc.ScheduledConfTasks;

import java.util.Objects;

import json.JsonParser;

import notification.NotificationHelper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.exceptions.Exceptions;

public class ConfScheduledRemindNotificationWorker extends RxWorker {

    public ConfScheduledRemindNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        // requireNonNull runs while the chain is being built, so a missing input makes createWork
        // itself throw instead of reaching onErrorReturn. If checkOngoingConf emits nothing,
        // singleOrError raises its error below onErrorReturn.
        return Observable.just(Objects.requireNonNull(getInputData().getString("key_user_data")))
                .map(this::verifyOwner)
                .map(ConfScheduledRemindNotificationWorker::parseRemindInfo)
                .map(ConfScheduledRemindNotificationWorker::checkRemindable)
                .flatMap(ConfScheduledRemindNotificationWorker::scheduleDelay)
                .flatMap(ConfScheduledRemindNotificationWorker::checkOngoingConf)
                .map(this::showNotification)
                .onErrorReturn(ConfScheduledRemindNotificationWorker::handleError)
                .singleOrError();
    }

    /**
     * Ends the job when the auto-login setting is empty, or when the uid in "key_owner_uid"
     * differs from the current profile's user id. This keeps a reminder queued for one account
     * from showing under another.
     */
    private String verifyOwner(String userData) {
        if (AppSettings.getAutoLogin().isEmpty() || !
                TextUtils.equals(getInputData().getString("key_owner_uid"), JTProfileManager.getInstance().getUserId())) {
            throw Exceptions.propagate(new ErrorCodeException(userData));
        } else {
            return userData;
        }
    }

    private static Pair<ImConfScheduleInfo, ConfScheduledLog> parseRemindInfo(String jsonString) {
        LogUtil.debug("ConfScheduled", "Remind.doWork success:" + jsonString);
        // A null parse result is turned into an exception here, so no later step sees null.
        ImConfScheduleInfo imConfScheduleInfo = JsonParser.fromJson(jsonString, ImConfScheduleInfo.class);
        Objects.requireNonNull(imConfScheduleInfo);
        ConfScheduledLog scheduledLog = ConfScheduleUtils.toScheduledLog(imConfScheduleInfo);
        return new Pair<>(imConfScheduleInfo, scheduledLog);
    }

    /**
     * Drops schedules that are in a finished state or whose start time has passed. Both cases use
     * reason -125, so the job ends as a success.
     */
    private static Pair<ImConfScheduleInfo, ConfScheduledLog> checkRemindable(Pair<ImConfScheduleInfo, ConfScheduledLog> pair) {
        long now = System.currentTimeMillis();
        if (pair.getSecond().isFinishedState()) {
            throw Exceptions.propagate(new ErrorCodeException(-125));
        }
        if (now >= pair.getSecond().getStartTimeValue()) {
            throw Exceptions.propagate(new ErrorCodeException(-125));
        }
        return pair;
    }

    private static ObservableSource<Pair<ImConfScheduleInfo, ConfScheduledLog>>
    scheduleDelay(Pair<ImConfScheduleInfo, ConfScheduledLog> pair) {
        // Example with a start of 10:30. At 10:00 the delay is 30 − 15 = 15 minutes. At 10:20 it
        // is −5 minutes, which is clamped to 1 ms, so a reminder inside the last fifteen minutes
        // fires at once.
        long delay = Math.max(pair.getSecond().getStartTimeValue() - ConfScheduleUtils.FIFTEEN_MINUTES_MILLIS - System.currentTimeMillis(), 1);
        // zip emits the pair only when the countdown emits again after its skipped first item.
        // Because just emits once, at most one pair passes.
        return Observable.zip(Observable.just(pair),
                NetworkTransformers.countdown(delay, delay).skip(1L),
                (p, t) -> p);
    }

    private static ObservableSource<Pair<ImConfScheduleInfo, ConfScheduledLog>>
    checkOngoingConf(Pair<ImConfScheduleInfo, ConfScheduledLog> pair) {
        boolean hasOtherConf = ConfManager.getInstance().hasOtherConf(true);
        boolean isInThisConf = false;
        if (hasOtherConf) {
            ConfInfo currentConf = ConfManager.getInstance().getCurrentConf();
            isInThisConf = TextUtils.equals(pair.getSecond().getConfNumberValue(), currentConf.getConfNumber());
        }
        // State 1 is used here, against 2 in the start worker. The pair moves on only after
        // updateLogState emits, so the log is updated even when the reminder is then skipped.
        return ScheduledConfTasks.updateLogState(pair.getSecond().getUuidValue(), 1, isInThisConf)
                .zipWith(Observable.just(new TripleHolder<>(isInThisConf, pair)), (a, b) -> b)
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .map((ironhide) -> {
                    // If the user is already in this same conference, no reminder is shown and the
                    // job ends with reason -125.
                    if (ironhide.getFirst()) {
                        throw Exceptions.propagate(new ErrorCodeException(-125));
                    }
                    return ironhide.getSecond();
                });
    }

    private Result showNotification(Pair<ImConfScheduleInfo, ConfScheduledLog> pair) {
        LogUtil.debug("ConfScheduled", "Remind.doWork success create notification");
        // The tag is the schedule uuid and the id is fixed, and the start worker uses the same
        // pair. Its notification therefore replaces this one. The time shown is start minus
        // fifteen minutes.
        SystemServices.getNotificationManager(getApplicationContext()).notify(pair.getSecond().getUuidValue(), 190741,
                NotificationHelper.baseBuilder(getApplicationContext(),
                                0,
                                getApplicationContext().getString(StringRes.confRemindNotification),
                                ConfScheduleUtils.buildTimeRangeText(pair.getFirst()),
                                pair.getSecond().getStartTimeValue() - ConfScheduleUtils.FIFTEEN_MINUTES_MILLIS)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(),
                                NotificationHelper.nextRequestCode(),
                                ConfScheduleUtils.buildShowIntent(getApplicationContext(), pair.getSecond()),
                                PendingIntentFlags.defaultFlags()))
                        .setAutoCancel(true)
                        .setCategory(Notification.CATEGORY_ALARM)
                        .build());
        return Result.success();
    }

    private static Result handleError(Throwable throwable) {
        // Only reason -125 counts as success. Every other error is logged and fails the job.
        if (throwable instanceof ErrorCodeException && ((ErrorCodeException) throwable).getReason() == -125) {
            return Result.success();
        }
        LogUtil.error("ConfScheduled", "Remind.doWork failure:" + throwable.getMessage());
        return Result.failure();
    }
}
