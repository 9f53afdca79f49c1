/*
 * Shows a "conference starting" notification when a scheduled conference's start time arrives, run
 * as a WorkManager job. createWork runs the same chain as the reminder worker: owner check, parse,
 * finished check, wait, log-state update with state 2, current-conference check, then notify.
 * Reason -125 ends the job as a success with no notification, and any other error fails it. No
 * step checks whether the start time has already passed. A job that runs late therefore notifies
 * almost at once.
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

public class ConfScheduledStartNotificationWorker extends RxWorker {

    public ConfScheduledStartNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        // The input string is checked for null while the chain is built, so a missing value throws
        // from createWork itself. An empty result from checkOngoingConf errors in singleOrError,
        // below onErrorReturn.
        return Observable.just(Objects.requireNonNull(getInputData().getString("key_user_data")))
                .map(this::verifyOwner)
                .map(ConfScheduledStartNotificationWorker::parseStartInfo)
                .map(ConfScheduledStartNotificationWorker::checkStartable)
                .flatMap(ConfScheduledStartNotificationWorker::scheduleDelay)
                .flatMap(ConfScheduledStartNotificationWorker::checkOngoingConf)
                .map(this::showNotification)
                .onErrorReturn(ConfScheduledStartNotificationWorker::handleError)
                .singleOrError();
    }

    /**
     * A JSON string that parses to null throws at requireNonNull. The schedule bean and its
     * derived log are then paired for the later steps.
     */
    private static Pair<ImConfScheduleInfo, ConfScheduledLog> parseStartInfo(String jsonString) {
        LogUtil.debug("ConfScheduled", "Start.doWork success:" + jsonString);
        ImConfScheduleInfo imConfScheduleInfo = JsonParser.fromJson(jsonString, ImConfScheduleInfo.class);
        Objects.requireNonNull(imConfScheduleInfo);
        ConfScheduledLog scheduledLog = ConfScheduleUtils.toScheduledLog(imConfScheduleInfo);
        return new Pair<>(imConfScheduleInfo, scheduledLog);
    }

    private static ObservableSource<Pair<ImConfScheduleInfo, ConfScheduledLog>>
    checkOngoingConf(Pair<ImConfScheduleInfo, ConfScheduledLog> pair) {
        // The current conference is read only when hasOtherConf(true) reports one; otherwise
        // isInThisConf stays false.
        boolean hasOtherConf = ConfManager.getInstance().hasOtherConf(true);
        boolean isInThisConf = false;
        if (hasOtherConf) {
            ConfInfo currentConf = ConfManager.getInstance().getCurrentConf();
            isInThisConf = TextUtils.equals(pair.getSecond().getConfNumberValue(), currentConf.getConfNumber());
        }
        // State 2 is used here, against 1 in the reminder worker. The update runs before the
        // check, so it happens even when the notification is skipped.
        return ScheduledConfTasks.updateLogState(pair.getSecond().getUuidValue(), 2, isInThisConf)
                .zipWith(Observable.just(new TripleHolder<>(isInThisConf, pair)), (a, b) -> b)
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .map((ironhide) -> {
                    // A user who is already in this conference gets no start notification, and the
                    // job succeeds through reason -125.
                    if (ironhide.getFirst()) {
                        throw Exceptions.propagate(new ErrorCodeException(-125));
                    }
                    return ironhide.getSecond();
                });
    }

    private static ObservableSource<Pair<ImConfScheduleInfo, ConfScheduledLog>>
    scheduleDelay(Pair<ImConfScheduleInfo, ConfScheduledLog> pair) {
        // Waits until the start time itself. Example: a start of 10:30 at 10:00 gives 30 minutes.
        // A start in the past gives a negative value, which is clamped to 1 ms so the countdown
        // still receives a positive delay.
        long delay = Math.max(pair.getSecond().getStartTimeValue() - System.currentTimeMillis(), 1);
        return Observable.zip(
                Observable.just(pair),
                NetworkTransformers.countdown(delay, delay).skip(1L),
                (p, t) -> p
        );
    }

    /**
     * Only a finished state stops the job here, and it does so with the quiet-success reason -125.
     */
    private static Pair<ImConfScheduleInfo, ConfScheduledLog> checkStartable(Pair<ImConfScheduleInfo, ConfScheduledLog> pair) {
        if (pair.getSecond().isFinishedState()) {
            throw Exceptions.propagate(new ErrorCodeException(-125));
        }
        return pair;
    }

    /**
     * Rejects the job when the auto-login setting is empty or the stored owner uid does not match
     * the current user, so one account's schedule is not announced to another.
     */
    private String verifyOwner(String userData) {
        if (AppSettings.getAutoLogin().isEmpty() || !
                TextUtils.equals(getInputData().getString("key_owner_uid"), JTProfileManager.getInstance().getUserId())) {
            throw Exceptions.propagate(new ErrorCodeException(userData));
        } else {
            return userData;
        }
    }

    /**
     * Reason -125 means the job ended on purpose with nothing to show. Every other error is logged
     * and returns failure.
     */
    private static Result handleError(Throwable throwable) {
        if (throwable instanceof ErrorCodeException && ((ErrorCodeException) throwable).getReason() == -125) {
            return Result.success();
        }
        LogUtil.error("ConfScheduled", "Start.doWork failure:" + throwable.getMessage());
        return Result.failure();
    }

    private Result showNotification(Pair<ImConfScheduleInfo, ConfScheduledLog> pair) {
        LogUtil.debug("ConfScheduled", "Start.doWork success create notification");
        // The uuid tag and fixed id match the reminder worker's, so this notification replaces any
        // reminder still shown for the same schedule. The time passed is the start time.
        SystemServices.getNotificationManager(getApplicationContext()).notify(pair.getSecond().getUuidValue(), 190741,
                NotificationHelper.baseBuilder(getApplicationContext(),
                                0,
                                getApplicationContext().getString(StringRes.confStartNotification),
                                ConfScheduleUtils.buildTimeRangeText(pair.getFirst()),
                                pair.getSecond().getStartTimeValue())
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(),
                                NotificationHelper.nextRequestCode(),
                                ConfScheduleUtils.buildShowIntent(getApplicationContext(), pair.getSecond()),
                                PendingIntentFlags.defaultFlags()))
                        .setAutoCancel(true)
                        .setCategory(Notification.CATEGORY_ALARM)
                        .build());
        return Result.success();
    }
}
