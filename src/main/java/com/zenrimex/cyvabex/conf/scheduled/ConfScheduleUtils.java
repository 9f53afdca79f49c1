/*
 * Static helpers for scheduled conferences. They format dates, times and durations in the app
 * locale, build invitation and detail text, and convert between ImConfScheduleInfo and
 * ConfScheduledLog. Two RxJava chains tie the helpers together, passing values between stages in
 * TripleHolder, whose first, second and third slots mean different things at each stage.
 * runCreatePipeline reloads a local log's summary by uuid and pushes an update only when tracked
 * fields differ. loadAndSchedule loads a summary by number, saves it locally and queries meeting
 * status, then may ask the user to confirm before going on.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.IntermediateJumpEmptyActivity;
import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import account.ConfScheduleApi;
import account.NetworkTransformers;
import account.TripleHolder;

import app.conference2.ConferenceSummary;
import app.dialog2.ConfirmDialog;
import com.trello.rxlifecycle4.android.ActivityEvent;
import app.group.MessageSender;
import app.callui.util.PhoneNumberFormat;
import app.res.StringIds;
import dc.ScheduledConfTasks;
import app.message.RealmHelper;
import app.system.LocaleUtils;
import app.system.MtcDelegate;

import io.realm.Realm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import json.JsonParser;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

/**
 * Declared abstract and holding only static members, so it is used through the class name and
 * never instantiated.
 */
public abstract class ConfScheduleUtils {

    public static final long FIFTEEN_MINUTES_MILLIS = TimeUnit.MINUTES.toMillis(15L);
    public static final long THIRTY_SECONDS_MILLIS = TimeUnit.SECONDS.toMillis(30L);
    // The schedulers' names: a log enters its remind window 15 minutes ahead (the remind worker's
    // time), and the start notification leads the start by 30 seconds.
    public static final long REMIND_AHEAD_MILLIS = FIFTEEN_MINUTES_MILLIS;
    public static final long REMINDER_ADVANCE_MILLIS = FIFTEEN_MINUTES_MILLIS;
    public static final long NOTIFY_LEAD_MILLIS = THIRTY_SECONDS_MILLIS;

    /**
     * Adds 15 minutes, then rounds up to the next quarter-hour boundary; seconds and milliseconds
     * are left as they are. For example, 10:07 becomes 10:22 and then 10:30; 10:50 becomes 11:05
     * and then 11:15; 10:45 becomes 11:00, where minute 0 matches no branch and stays.
     */
    public static void roundUpToQuarterHour(Calendar calendar) {
        calendar.add(Calendar.MINUTE, 15);
        int minute = calendar.get(Calendar.MINUTE);
        // Minutes 46 to 59 roll into the next hour: 10:31 plus 15 is 10:46, one hour is added to
        // give 11:46, and the minute is then set to 0, giving 11:00.
        if (minute > 45) {
            calendar.add(Calendar.HOUR, 1);
            calendar.set(Calendar.MINUTE, 0);
        } else if (minute > 30) {
            calendar.set(Calendar.MINUTE, 45);
        } else if (minute > 15) {
            calendar.set(Calendar.MINUTE, 30);
        } else if (minute > 0) {
            calendar.set(Calendar.MINUTE, 15);
        }
    }

    /**
     * The formatters below all take the locale from LocaleUtils.getAppLocale() rather than the
     * system default, so output follows the app's language setting.
     */
    public static String formatDateWithStyle(long time, int dateStyle) {
        return DateFormat.getDateInstance(dateStyle, LocaleUtils.getAppLocale()).format(time);
    }

    public static String formatTimeWithStyle(long time, int timeStyle) {
        return DateFormat.getTimeInstance(timeStyle, LocaleUtils.getAppLocale()).format(time);
    }

    public static String formatDateTimeWithStyles(long time, int dateStyle, int timeStyle) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, LocaleUtils.getAppLocale()).format(time);
    }

    public static String formatDate(long time) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getAppLocale()).format(time);
    }

    public static String formatTimeOnly(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, LocaleUtils.getAppLocale()).format(time);
    }

    public static String formatDateTime(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LocaleUtils.getAppLocale())
                .format(time);
    }

    /**
     * Unlike the style-based formatters, this uses a fixed year/month/day and 24-hour hour:minute
     * pattern, so field order does not change with the locale.
     */
    public static String formatDateTimeMinutes(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", LocaleUtils.getAppLocale()).format(new Date(millis));
    }

    public static String formatShortTime(long millis) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, LocaleUtils.getAppLocale()).format(millis);
    }

    /**
     * Splits whole minutes into hours and leftover minutes and picks one of three strings by which
     * part is zero. For example, 45 gives the minute-only form, 120 gives hour-only with 2, and 90
     * gives hour-and-minute with 1 and 30. 0 falls into the minute-only form with 0.
     */
    public static String formatDurationMinutes(Context context, int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes - (hours * 60);
        if (hours == 0) {
            return context.getString(StringIds.Conf_Notice_MeetingTimeMinute, minutes);
        } else if (minutes == 0) {
            return context.getString(StringIds.Conf_Notice_MeetingTimeHour, hours);
        } else {
            return context.getString(StringIds.Conf_Notice_MeetingTimeHourAndMinute, hours, minutes);
        }
    }

    /**
     * Integer division truncates each unit, so any sub-second remainder is dropped. For example,
     * 3,725,000 ms gives 1 hour, then 125,000 ms left for 2 minutes, then 5,000 ms left for 5
     * seconds, and reaches the three-part string at the end.
     */
    public static String formatDurationMillis(Context context, long millis) {
        long hours = millis / 1000 / 60 / 60;
        long minutes = (millis - (hours * 60 * 60 * 1000)) / 1000 / 60;
        long seconds = (millis - (hours * 60 * 60 * 1000) - (minutes * 60 * 1000)) / 1000;

        // Under one minute, seconds are always shown, even when they are 0. Every later branch
        // omits whichever units are zero.
        if (hours == 0 && minutes == 0) {
            return context.getString(StringIds.x_ss,
                    seconds, context.getString(StringIds.Second));
        }

        if (hours == 0) {
            if (seconds == 0) {
                return context.getString(StringIds.x_ss,
                        minutes, context.getString(StringIds.Minute));
            } else {
                return context.getString(StringIds.x_ss_x_ss,
                        minutes, context.getString(StringIds.Minute),
                        seconds, context.getString(StringIds.Second));
            }
        }

        if (minutes == 0 && seconds == 0) {
            return context.getString(StringIds.x_ss,
                    hours, context.getString(StringIds.Hour));
        }

        if (minutes == 0) {
            return context.getString(StringIds.x_ss_x_ss,
                    hours, context.getString(StringIds.Hour),
                    seconds, context.getString(StringIds.Second));
        }

        if (seconds == 0) {
            return context.getString(StringIds.x_ss_x_ss,
                    hours, context.getString(StringIds.Hour),
                    minutes, context.getString(StringIds.Minute));
        }

        return context.getString(StringIds.x_ss_x_ss_x_ss,
                hours, context.getString(StringIds.Hour),
                minutes, context.getString(StringIds.Minute),
                seconds, context.getString(StringIds.Second));
    }

    /**
     * Builds a multi-line invitation: a heading with the current profile's nickname and the app
     * name, then the detail text and the chairman, then the conference number as an address and as
     * a formatted phone number. The password line is added only when the password is non-empty.
     */
    public static String buildInviteText(Context context, ImConfScheduleInfo scheduleInfo) {
        String inviteText = context.getString(StringIds.Conf_Notice_ScheduleGroupMemberTitle,
                JTProfileManager.getInstance().getNickName(), MtcDelegate.getAppName(context));
        inviteText += "\n\n";
        inviteText += buildDetailText(context, scheduleInfo);
        inviteText += "\n";

        inviteText += context.getString(StringIds.label_value, context.getString(StringIds.Whoschedule),
                scheduleInfo.getChairmanName());
        inviteText += "\n\n";

        // The conference number fills both format arguments of the address string.
        inviteText += context.getString(StringIds.label_value, context.getString(StringIds.Conf_Label_InversionNumber),
                context.getString(StringIds.Conf_Label_AddressText,
                        scheduleInfo.getConfNumber(), scheduleInfo.getConfNumber()));
        inviteText += "\n\n";
        inviteText += context.getString(StringIds.label_value, context.getString(StringIds.member_PhoneNumber),
                PhoneNumberFormat.format(scheduleInfo.getConfNumber()));

        if (!TextUtils.isEmpty(scheduleInfo.getPassword())) {
            inviteText += "\n";
            inviteText += context.getString(StringIds.label_value, context.getString(StringIds.Password),
                    scheduleInfo.getPassword());
        }

        return inviteText;
    }

    /**
     * Produces the title, a newline, and then start and end times. The end time is the start plus
     * the duration, turned from minutes into milliseconds; 45 minutes adds 2,700,000 ms.
     */
    public static String buildTimeRangeText(ImConfScheduleInfo scheduleInfo) {
        String timeRangeText = scheduleInfo.getTitle();
        timeRangeText += "\n";
        timeRangeText += formatTimeOnly(scheduleInfo.getStartTime());
        timeRangeText += "-";
        timeRangeText += formatTimeOnly(scheduleInfo.getStartTime() +
                scheduleInfo.getDuration() * 60 * 1000);
        return timeRangeText;
    }

    /**
     * Combines a subject line with the start formatted as medium date and short time, followed by
     * a duration hint built by formatDurationMinutes.
     */
    public static String buildDetailText(Context context, ImConfScheduleInfo scheduleInfo) {
        String dateText = context.getString(StringIds.label_value,
                context.getString(StringIds.Conf_Notice_ScheduleGroupMemberTitle1), scheduleInfo.getTitle());
        dateText += "\n";
        dateText += context.getString(StringIds.label_value,
                context.getString(StringIds.Conf_Notice_ScheduleGroupMemberTitle2),
                formatDateTime(scheduleInfo.getStartTime()));
        dateText += " ";
        dateText += context.getString(StringIds.Conf_Notice_DateRangeHint,
                formatDurationMinutes(context, scheduleInfo.getDuration()));

        return dateText;
    }

    /**
     * Copies the scheduling fields from the log and tags the result with info type "ConfSchedule",
     * the same tag shareAsCallLog uses as the call-log type. Read, in-conference and state values
     * are not carried over.
     */
    public static ImConfScheduleInfo toScheduleInfo(ConfScheduledLog log) {
        ImConfScheduleInfo scheduleInfo = new ImConfScheduleInfo();
        scheduleInfo.setUuid(log.getUuidValue());
        scheduleInfo.setConfNumber(log.getConfNumberValue());
        scheduleInfo.setTitle(log.getTitleValue());
        scheduleInfo.setChairmanUid(log.getChairmanUid());
        scheduleInfo.setChairmanName(log.getChairmanName());
        scheduleInfo.setStartTime(log.getStartTimeValue());
        scheduleInfo.setDuration(log.getDurationValue());
        scheduleInfo.setPassword(log.getPasswordValue());
        scheduleInfo.setChairmanVideoOpen(log.isChairmanVideoOpenValue());
        scheduleInfo.setAllowJoinBeforeChairman(log.isAllowJoinValue());
        scheduleInfo.setInfoType("ConfSchedule");
        return scheduleInfo;
    }

    /**
     * Builds a fresh log from the schedule info. Read, in-conference and state values are not set
     * here, and the info type has no counterpart in the log.
     */
    public static ConfScheduledLog toScheduledLog(ImConfScheduleInfo scheduleInfo) {
        ConfScheduledLog log = new ConfScheduledLog();
        log.withUuid(scheduleInfo.getUuid());
        log.withConfNumber(scheduleInfo.getConfNumber());
        log.withTitle(scheduleInfo.getTitle());
        log.withChairmanUid(scheduleInfo.getChairmanUid());
        log.withChairmanName(scheduleInfo.getChairmanName());
        log.withStartTime(scheduleInfo.getStartTime());
        log.withDuration(scheduleInfo.getDuration());
        log.withPassword(scheduleInfo.getPassword());
        log.withChairmanVideoOpen(scheduleInfo.isChairmanVideoOpen());
        log.withAllowJoinBeforeChairman(scheduleInfo.isAllowJoinBeforeChairman());
        return log;
    }

    /**
     * Sends the invitation to the person as a call-log message of type "ConfSchedule". The
     * schedule info is attached as JSON user data, so a receiver can rebuild it.
     */
    public static void shareAsCallLog(Context context, Person person, ImConfScheduleInfo scheduleInfo) {
        MessageSender.sendOtherType(CallLog.createFromPerson(person,
                "ConfSchedule",
                ConfScheduleUtils.buildInviteText(context, scheduleInfo))
                .setUserData(JsonParser.toJson(scheduleInfo)));
    }

    /**
     * Only title, start time, duration, state, password and chairman uid count as a change.
     * Conference number, chairman name, video and join flags, and read or in-conference values are
     * ignored. TextUtils.equals treats two nulls as equal.
     */
    public static boolean isLogChanged(ConfScheduledLog oldLog, ConfScheduledLog newLog) {
        return !TextUtils.equals(oldLog.getTitleValue(), newLog.getTitleValue()) ||
                oldLog.getStartTimeValue() != newLog.getStartTimeValue() ||
                oldLog.getDurationValue() != newLog.getDurationValue() ||
                oldLog.getState() != newLog.getState() ||
                !TextUtils.equals(oldLog.getPasswordValue(), newLog.getPasswordValue()) ||
                !TextUtils.equals(oldLog.getChairmanUid(), newLog.getChairmanUid());
    }

    /**
     * A log without a uuid produces an empty stream. Otherwise the summary loaded by uuid becomes
     * a server-side log, paired as first with the local log as second. The pair is dropped when
     * nothing tracked differs, and otherwise is given the context as third and handed to
     * updateLogOnServer. Zipping with single-item sources pairs only the first emission.
     */
    public static Observable runCreatePipeline(Context context, ConfScheduledLog scheduledLog) {
        return Observable.just(scheduledLog)
                .filter(log -> hasServerId(log))
                .flatMap(log -> deleteOnServer(log))
                .map(summary -> fromUserSchedule((ConferenceSummary) summary))
                .zipWith(Observable.just(scheduledLog),
                        (serverLog, localLog) -> pairLogs((ConfScheduledLog) serverLog, (ConfScheduledLog) localLog))
                .filter(holder -> isPairLogChanged((TripleHolder) holder))
                .zipWith(Observable.just(context), (holder, ctx) -> ((TripleHolder) holder).setThird(ctx))
                .flatMap(holder -> updateLogOnServer((TripleHolder) holder));
    }

    /**
     * Starts with (activity, password flag), adds the summary loaded by number, and saves it,
     * which emits (isNewLog, number). It then checks meeting status by that number and recombines
     * into (activity, password && isNewLog) for the optional dialog. Any error ends the chain
     * silently, and the subscription is disposed when the activity is destroyed.
     */
    public static void loadAndSchedule(BaseActionBarActivity activity, String confNumber, boolean password) {
        Observable.zip(Observable.just(new TripleHolder(activity, Boolean.valueOf(password))),
                        ConfScheduleApi.loadConferenceSummary(confNumber),
                        (holder, summary) -> withSessionInfo(holder, (ConferenceSummary) summary))
                .flatMap(holder -> startSaveFlow((TripleHolder) holder))
                .flatMap(holder -> verifyConfNumber((TripleHolder) holder))
                .zipWith(Observable.just(new TripleHolder(activity, Boolean.valueOf(password))),
                        (first, second) -> combineActivityAndFlag((TripleHolder) first, (TripleHolder) second))
                .flatMap(holder -> confirmAndContinue((TripleHolder) holder))
                .onErrorResumeWith(Observable.empty())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe();
    }

    /**
     * Null or empty uuids both count as having no server id.
     */
    public static boolean hasServerId(ConfScheduledLog log) {
        return !TextUtils.isEmpty(log.getUuidValue());
    }

    public static ObservableSource deleteOnServer(ConfScheduledLog log) {
        return ConfScheduleApi.loadConferenceSummary(log.getUuidValue());
    }

    /**
     * The log is built from the summary, then its status is applied from the same summary.
     */
    public static ConfScheduledLog fromUserSchedule(ConferenceSummary summary) {
        ConfScheduledLog log = ConfScheduledLog.create(summary);
        ScheduledConfTasks.applyStatus(log, summary);
        return log;
    }

    /**
     * Slot order matters: isPairLogChanged and updateLogOnServer read first as the server log and
     * second as the local log.
     */
    public static TripleHolder pairLogs(ConfScheduledLog serverLog, ConfScheduledLog localLog) {
        return new TripleHolder(serverLog, localLog);
    }

    /**
     * The local log is passed as the old value and the server log as the new one.
     */
    public static boolean isPairLogChanged(TripleHolder holder) {
        return ConfScheduleUtils.isLogChanged((ConfScheduledLog) holder.getSecond(),
                (ConfScheduledLog) holder.getFirst());
    }

    /**
     * The server log takes on the local in-conference and read values before saving, so a refresh
     * from the server does not reset them. The work is observed through
     * backgroundToMainTransformer.
     */
    public static ObservableSource updateLogOnServer(TripleHolder holder) {
        ConfScheduledLog localLog = (ConfScheduledLog) holder.getSecond();
        return ScheduledConfTasks.updateAndReschedule((Context) holder.getThird(),
                        ((ConfScheduledLog) holder.getFirst())
                                .withInConf(localLog.isInConfValue())
                                .withReadState(localLog.isReadStateValue()))
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    public static ObservableSource startSaveFlow(TripleHolder holder) {
        return Observable.just(holder)
                .flatMap(triple -> saveScheduledLog(triple));
    }

    /**
     * Expects the activity as first and the summary as third. isNewLog becomes false only when a
     * stored log with the same uuid has status code 0; a stored log with any other code still
     * counts as new. Emits (isNewLog, conference number) after the save, and the save's own result
     * is dropped.
     */
    public static ObservableSource saveScheduledLog(TripleHolder tripleHolder) {
        ConfScheduledLog log = ConfScheduledLog.create((ConferenceSummary) tripleHolder.getThird());
        ScheduledConfTasks.applyStatus(log, (ConferenceSummary) tripleHolder.getThird());
        boolean isNewLog = true;
        // The Realm closes when this block ends, so the values needed from existLog are copied
        // inside it; a managed Realm object cannot be read after its Realm is closed.
        try (Realm realm = RealmHelper.getRealm()) {
            ConfScheduledLog existLog = realm.where(ConfScheduledLog.class)
                    .equalTo("uuid", ((ConferenceSummary) tripleHolder.getThird()).confUuid).findFirst();
            // An existing log with status 0 keeps its local read and in-conference state
            if (existLog != null && existLog.getStatusCode() == 0) {
                isNewLog = false;
                log.withReadState(existLog.isReadStateValue())
                        .withInConf(existLog.isInConfValue());
            }
        }
        return ScheduledConfTasks.saveScheduledLog((Context) tripleHolder.getFirst(), log)
                .zipWith(Observable.just(new TripleHolder(Boolean.valueOf(isNewLog), log.getConfNumberValue())),
                        (result, holder) -> unwrapPairValue((Boolean) result, (TripleHolder) holder))
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    /**
     * Rebuilds the holder as (activity, password flag, summary), the layout saveScheduledLog
     * reads.
     */
    public static TripleHolder withSessionInfo(TripleHolder inputHolder, ConferenceSummary scheduleInfo) {
        return new TripleHolder((BaseActionBarActivity) inputHolder.getFirst(), (Boolean) inputHolder.getSecond(),
                scheduleInfo);
    }

    /**
     * firstHolder is (isNewLog, number) from the save stage, and secondHolder is the original
     * (activity, password). For example, a password with an existing status-0 log gives true &&
     * false, so no dialog is shown.
     */
    public static TripleHolder combineActivityAndFlag(TripleHolder firstHolder, TripleHolder secondHolder) {
        return new TripleHolder((BaseActionBarActivity) secondHolder.getFirst(),
                Boolean.valueOf((Boolean) secondHolder.getSecond() && (Boolean) firstHolder.getFirst()));
    }

    /**
     * When the flag is true, the result is the ConfirmDialog's observe() stream, with the password
     * notice and a Continue button. Otherwise FALSE is emitted straight away.
     */
    public static ObservableSource confirmAndContinue(TripleHolder scheduledInfo) {
        if ((Boolean) scheduledInfo.getSecond()) {
            return new ConfirmDialog.Builder((FragmentActivity) scheduledInfo.getFirst())
                    .setMessage(((BaseActionBarActivity) scheduledInfo.getFirst())
                            .getString(StringIds.Conf_Notice_Passwordtemporaryremoved))
                    .setConfirmText(((BaseActionBarActivity) scheduledInfo.getFirst())
                            .getString(StringIds.Continue))
                    .build()
                    .observe();
        }
        return Observable.just((Boolean) scheduledInfo.getSecond());
    }

    /**
     * Expects the conference number as second. A failed query becomes FALSE instead of an error,
     * and keepPairSecond then discards the result, so the chain always continues with the input
     * holder.
     */
    public static ObservableSource verifyConfNumber(TripleHolder inputHolder) {
        return ConfScheduleApi.queryMeetingStatus((String) inputHolder.getSecond()).map(query -> Boolean.TRUE)
                .onErrorReturnItem(Boolean.FALSE)
                .zipWith(Observable.just(inputHolder), (result, holder) -> keepPairSecond((Boolean) result, (TripleHolder) holder));
    }

    /**
     * Zip combiner that ignores the Boolean and passes the holder through unchanged.
     */
    public static TripleHolder keepPairSecond(Boolean first, TripleHolder second) {
        return second;
    }

    /**
     * Zip combiner that drops the save result and forwards the (isNewLog, number) holder.
     */
    public static TripleHolder unwrapPairValue(Boolean holder, TripleHolder inputHolder) {
        return inputHolder;
    }

    /**
     * Targets IntermediateJumpEmptyActivity. A receiver has to match both this action string and
     * the "arg_scheduled_info" extra key to get the log back.
     */
    public static Intent buildShowIntent(Context context, ConfScheduledLog scheduledInfo) {
        return new Intent(context, IntermediateJumpEmptyActivity.class)
                .setAction("com.zenrimex.cyvabex.ACTION_SHOW_CONF_SCHEDULED")
                .putExtra("arg_scheduled_info", scheduledInfo);
    }
}
