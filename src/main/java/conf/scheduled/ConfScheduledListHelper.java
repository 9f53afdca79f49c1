/*
 * Turns scheduled conference logs into a list grouped by day, with a header before each day's logs
 * and an item type on each log that marks its place within its day. It wires click, long-press and
 * child-click handlers onto the adapter, and rebuilds the whole list whenever the Realm results
 * report inserted, changed or deleted rows. A long press starts an RxJava chain: a confirm dialog,
 * then a check of whether the conference is still running (which may end in an info dialog), then
 * a server call that depends on whether the user is chairman, then removal of the log from local
 * storage. A loading dialog is shown on subscribe and dismissed when the chain finishes. Each step
 * passes a TripleHolder holding the context, the log or a message, and the host, which must be a
 * FragmentActivity or a Fragment for the casts to succeed.
 */
package conf.scheduled;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import account.ConfScheduleApi;
import account.NetworkTransformers;
import account.TripleHolder;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.bean.ConfQuery;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduleUtils;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledInfoSupportFragment;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.conf.scheduled.adapter.ConfScheduledListAdapter;
import com.zenrimex.cyvabex.fix.JTLinearLayoutManager;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

import app.dialog2.ConfirmDialog;

import app.errors.ErrorCodeException;

import app.group.ConfManager;

import io.realm.OrderedCollectionChangeSet;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import app.util2.AppLinkHandler;

import dialog.LoadingDialog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import res.LayoutIds;
import app.res.StringIds;

import app.conf.section.ScheduledSectionEntity;

import dc.ScheduledConfTasks;

import io.reactivex.rxjava3.disposables.Disposable;

import collections.ArrayUtils;

import io.reactivex.rxjava3.exceptions.Exceptions;

/**
 * Stateless helper; every member is static, so it is used without an instance.
 */
public abstract class ConfScheduledListHelper {

    public static View createEmptyView(Context context) {
        return View.inflate(context, LayoutIds.conf_scheduled_empty, null);
    }

    /**
     * Expects logs sorted by start time, so that logs from the same day are next to each other; an
     * unsorted list gives one day several headers. Example: Mon 09:00, Mon 14:00, Tue 10:00 gives
     * header Mon, type 1, type 3, header Tue, type 0. An empty list gives an empty result.
     */
    public static List buildSectionedList(Context context, List list) {
        List<SectionEntity> data = new ArrayList<>();
        // -1 means no group is open yet; it holds the start time of the first log in the current
        // day group, not the previous log's time.
        long prevTime = -1;
        for (int i = 0; i < list.size(); i++) {
            ConfScheduledLog log = (ConfScheduledLog) list.get(i);
            if (prevTime != -1 && isSameDay(prevTime, log.getStartTimeValue())) {
                // 与当前分组同一天: 中间项为 2, 最后一项为 3
                if (i == list.size() - 1) {
                    log.setItemType(3);
                } else {
                    ConfScheduledLog nextLog = (ConfScheduledLog) list.get(i + 1);
                    if (isSameDay(log.getStartTimeValue(), nextLog.getStartTimeValue())) {
                        log.setItemType(2);
                    } else {
                        log.setItemType(3);
                    }
                }
            } else {
                // A new day group begins here, so later logs are compared against this log's start
                // time.
                prevTime = log.getStartTimeValue();
                String header;
                // The "today" label is chosen by comparing the two times formatted with style 3,
                // so it depends on that format showing the calendar date.
                String today = ConfScheduleUtils.formatDateWithStyle(System.currentTimeMillis(), 3);
                String loopTime = ConfScheduleUtils.formatDateWithStyle(log.getStartTimeValue(), 3);
                if (TextUtils.equals(today, loopTime)) {
                    header = context.getString(StringIds.conf_scheduled_today);
                } else {
                    header = ConfScheduleUtils.formatDateWithStyle(log.getStartTimeValue(), 0);
                }
                data.add(new ScheduledSectionEntity(header));
                // 新分组的第一项: 当天仅此一项为 0, 否则为 1
                if (i == list.size() - 1) {
                    log.setItemType(0);
                } else {
                    ConfScheduledLog nextLog = (ConfScheduledLog) list.get(i + 1);
                    if (isSameDay(log.getStartTimeValue(), nextLog.getStartTimeValue())) {
                        log.setItemType(1);
                    } else {
                        log.setItemType(0);
                    }
                }
            }
            // The log itself is always added, after its header when it opens a new group.
            data.add(new ScheduledSectionEntity(log));
        }
        return data;
    }

    /**
     * Clicks on header rows, or rows with no log, are ignored; the change listener is attached to
     * the given results and stays registered.
     */
    public static ConfScheduledListAdapter createAdapter(BaseFragment fragment, RecyclerView rv, RealmResults logs) {
        rv.setLayoutManager(new JTLinearLayoutManager(fragment.requireContext()));
        ConfScheduledListAdapter adapter = new ConfScheduledListAdapter();
        adapter.bindToRecyclerView(rv);
        adapter.setEmptyView(createEmptyView(fragment.getContext()));
        adapter.setOnItemClickListener((baseAdapter, v, position) -> {
            ScheduledSectionEntity sectionEntity = (ScheduledSectionEntity) baseAdapter.getData().get(position);
            if (sectionEntity.isHeader || sectionEntity.t == null) {
                return;
            }
            ConfScheduledLog log = sectionEntity.t;
            ConfScheduledInfoSupportFragment.startInfo(fragment, log);
        });
        adapter.setOnItemLongClickListener((baseAdapter, v, position) -> {
            ScheduledSectionEntity sectionEntity = (ScheduledSectionEntity) baseAdapter.getData().get(position);
            if (sectionEntity.isHeader || sectionEntity.t == null) {
                return false;
            }
            ConfScheduledLog log = sectionEntity.t;
            // The returned chain is cold, so this subscribe starts the whole confirm, check,
            // delete and remove flow; its result is ignored.
            createLogActionDialog(fragment, log).subscribe();
            return true;
        });
        adapter.setOnItemChildClickListener((baseAdapter, v, position) -> {
            ScheduledSectionEntity sectionEntity = (ScheduledSectionEntity) baseAdapter.getData().get(position);
            if (sectionEntity.isHeader || sectionEntity.t == null) {
                return;
            }
            ConfScheduledLog log = sectionEntity.t;
            // Child views open the conference by its number, so the fragment's activity must be an
            // RxAppCompatActivity or the cast fails.
            AppLinkHandler.openConfByNumber((RxAppCompatActivity) fragment.requireActivity(), log.getConfNumberValue());
        });
        logs.addChangeListener((list, changeSet) -> {
            OrderedCollectionChangeSet.Range[] firstRanges = changeSet.getInsertionRanges();
            OrderedCollectionChangeSet.Range[] secondRanges = changeSet.getChangeRanges();
            OrderedCollectionChangeSet.Range[] thirdRanges = changeSet.getDeletionRanges();
            // Rebuilds only when at least one range is non-empty, so a callback with an empty
            // change set leaves the list as it is.
            if (firstRanges.length > 0 || secondRanges.length > 0 || thirdRanges.length > 0) {
                adapter.setNewData(buildSectionedList(fragment.getContext(), (RealmResults) list));
            }
        });
        // Fills the list at once, because the change listener only fires on later updates.
        adapter.setNewData(buildSectionedList(fragment.getContext(), logs));
        return adapter;
    }

    /**
     * Compares year, month and day of month in the device's default time zone, so 23:59 and 00:01
     * of the next day count as different days.
     */
    public static boolean isSameDay(long t1, long t2) {
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(t1);
        Calendar cd2 = Calendar.getInstance();
        cd2.setTimeInMillis(t2);
        return cd.get(Calendar.YEAR) == cd2.get(Calendar.YEAR) && cd.get(Calendar.MONTH) == cd2.get(Calendar.MONTH)
                && cd.get(Calendar.DATE) == cd2.get(Calendar.DATE);
    }

    /**
     * o may be a FragmentActivity or a Fragment; anything else fails the Fragment cast. Finished
     * logs get a history prompt, default-type logs chaired by the current user get a
     * cancel-meeting prompt, and all others get a local-delete prompt.
     */
    public static Observable createLogActionDialog(Object o, ConfScheduledLog log) {
        String title;
        String message;
        String positiveButton;
        String negativeButton;
        Context context;
        boolean isActivity = o instanceof FragmentActivity;
        if (isActivity) {
            context = (Context) o;
        } else {
            context = ((Fragment) o).requireContext();
        }
        if (log.isFinishedState()) {
            title = null;
            message = context.getString(StringIds.conf_scheduled_history_long_tip);
            positiveButton = context.getString(StringIds.dialog_ok);
            negativeButton = context.getString(StringIds.dialog_cancel);
        } else if (TextUtils.equals(log.getChairmanUid(), JTProfileManager.getInstance().getUserId()) && log.isTypeDefault()) {
            title = context.getString(StringIds.conf_info_cancel_meeting);
            message = context.getString(StringIds.conf_scheduled_chairman_cancel_confirm);
            positiveButton = context.getString(StringIds.conf_info_cancel_meeting);
            negativeButton = context.getString(StringIds.cancel);
        } else {
            title = context.getString(StringIds.dialog_ok);
            message = context.getString(StringIds.conf_scheduled_local_delete_confirm);
            positiveButton = context.getString(StringIds.dialog_ok);
            negativeButton = context.getString(StringIds.dialog_cancel);
        }
        // The filter drops a cancel, so nothing downstream runs. zipWith against a single-item
        // Observable pairs only the first confirm with the holder (context, log, host) and then
        // completes.
        return (isActivity ? new ConfirmDialog.Builder((FragmentActivity) o) : new ConfirmDialog.Builder((Fragment) o))
                .setTitle(title)
                .setMessage(message)
                .setConfirmText(positiveButton)
                .setCancelText(negativeButton)
                .build()
                .observe()
                .filter(confirmed -> unboxFlag(confirmed))
                .zipWith(Observable.just(new TripleHolder(context, log, o)),
                        (confirmed, holder) -> withContextValue(confirmed, holder))
                .flatMap(holder -> updateScheduledLog(holder));
    }

    /**
     * Keeps the context and the message string in the first two slots and puts the host in the
     * third, which showConfirmDialog needs in order to build its dialog.
     */
    public static TripleHolder withTarget(TripleHolder holder, Object target) {
        return new TripleHolder((Context) holder.getFirst(), (String) holder.getSecond(), target);
    }

    /**
     * Shows an info dialog with only a got-it button and maps any result to FALSE, so
     * updateScheduledLog's filter stops before any deletion.
     */
    public static ObservableSource showConfirmDialog(TripleHolder holder) {
        return (holder.getThird() instanceof FragmentActivity ? new ConfirmDialog.Builder((FragmentActivity) holder.getThird())
                : new ConfirmDialog.Builder((Fragment) holder.getThird()))
                .setMessage((CharSequence) holder.getSecond())
                .setConfirmText(((Context) holder.getFirst()).getString(StringIds.got_it))
                .build()
                .observe()
                .map(confirmed -> Boolean.FALSE);
    }

    // 会议仍在进行时弹框提示并返回 false, 否则返回 true
    public static ObservableSource prepareEditLog(TripleHolder holder) {
        // A finished conference can never be running, so no server or session check is done.
        if (((ConfScheduledLog) holder.getSecond()).isFinishedState()) {
            return Observable.just(true);
        }
        // Chairmen are checked against the server; everyone else only against the session this
        // device is currently in.
        boolean isManager = TextUtils.equals(((ConfScheduledLog) holder.getSecond()).getChairmanUid(), JTProfileManager.getInstance().getUserId());
        // checkLogAccess signals "not running" with an error, which onErrorReturnItem turns into
        // true; the info dialog runs only when it emits a message.
        return Observable.just(isManager)
                .zipWith(Observable.just(holder), (f, h) -> new TripleHolder((Context) h.getFirst(), (ConfScheduledLog) h.getSecond(), f))
                .flatMap(h -> checkLogAccess(h))
                .zipWith(Observable.just(holder.getThird()), (h, target) -> withTarget((TripleHolder) h, target))
                .flatMap(h -> showConfirmDialog((TripleHolder) h))
                .onErrorReturnItem(true);
    }

    /**
     * Unboxing throws a NullPointerException if the emitted Boolean is null.
     */
    public static boolean unboxFlag(Boolean flag) {
        return flag;
    }

    /**
     * The flag is discarded; this only passes the conference number on to the next step.
     */
    public static String selectFirst(Boolean flag, String number) {
        return number;
    }

    public static String selectSecond(Boolean flag, String number) {
        return number;
    }

    /**
     * A false from prepareEditLog ends the chain with nothing emitted. Any error before
     * onErrorReturn, including a timeout or a failed server call, becomes false, and the log is
     * still removed locally afterwards. doFinally dismisses the loading dialog on completion,
     * error or disposal.
     */
    public static ObservableSource updateScheduledLog(TripleHolder holder) {
        return Observable.just(holder).compose(NetworkTransformers.defaultTimeoutTransformer())
                .flatMap(h -> prepareEditLog(h))
                .filter(confirmed -> unboxFlag((Boolean) confirmed))
                .zipWith(Observable.just(holder), (f, h) -> h)
                .flatMap(h -> deleteScheduledLog((TripleHolder) h))
                .onErrorReturn(error -> false)
                .zipWith(Observable.just(holder), (f, h) -> h)
                .flatMap(o -> removeLog((TripleHolder) o))
                .doOnSubscribe(disposable -> showPermissionDialog(holder, (Disposable) disposable))
                .doFinally(() -> requestPermission(holder));
    }

    /**
     * Throwing here happens inside the caller's flatMap, so it arrives as an error signal that
     * updateScheduledLog turns into false.
     */
    public static ObservableSource deleteScheduledLog(TripleHolder holder) {
        ConfScheduledLog log = (ConfScheduledLog) holder.getSecond();
        if (log.getTypeValue() == 1) {
            throw Exceptions.propagate(new ErrorCodeException());
        }
        // For the chairman: query, then end the scheduled conference on a background thread with
        // results on the main thread, then load its summary. Each step is keyed by the conference
        // number, not by the previous result.
        boolean isMe = TextUtils.equals(log.getChairmanUid(), JTProfileManager.getInstance().getUserId());
        if (isMe) {
            return ConfScheduleApi.queryUsers(ArrayUtils.asList(new String[]{log.getConfNumberValue()}))
                    .zipWith(Observable.just(log.getConfNumberValue()), (f, number) -> selectFirst((Boolean) f, (String) number))
                    .flatMap(number -> ConfManager.endScheduledConfLogs((String) number).compose(NetworkTransformers.backgroundToMainTransformer()))
                    .zipWith(Observable.just(log.getConfNumberValue()), (f, number) -> selectSecond((Boolean) f, (String) number))
                    .flatMap(number -> ConfScheduleApi.loadConferenceSummary((String) number));
        } else {
            return ConfScheduleApi.fetchUser(log.getConfNumberValue());
        }
    }

    /**
     * Drops the confirm flag, which the filter has already reduced to true, and passes the holder
     * on unchanged.
     */
    public static TripleHolder withContextValue(Boolean confirmed, TripleHolder holder) {
        return holder;
    }

    /**
     * Reorders into (context, query, log) so resolveEmptyMessage can read the participants and the
     * log type.
     */
    public static TripleHolder withSnd(ConfQuery query, TripleHolder holder) {
        return new TripleHolder((Context) holder.getFirst(), query, (ConfScheduledLog) holder.getSecond());
    }

    public static TripleHolder resolveEmptyMessage(TripleHolder holder) {
        // No participants means the meeting is not in progress; the error makes prepareEditLog
        // return true and lets deletion go ahead.
        if (((ConfQuery) holder.getSecond()).getParticipants().size() == 0) {
            throw Exceptions.propagate(new ErrorCodeException());
        }
        Context context = (Context) holder.getFirst();
        String message;
        // For default-type logs, the message depends on whether the current user's uid is among
        // the participants; the loop stops at the first match.
        if (((ConfScheduledLog) holder.getThird()).isTypeDefault()) {
            boolean selfInConf = false;
            Iterator iterator = ((ConfQuery) holder.getSecond()).getParticipants().iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(((ConfParticipant) iterator.next()).getMember().getUid(), JTProfileManager.getInstance().getUserId())) {
                    selfInConf = true;
                    break;
                }
            }
            message = selfInConf ? context.getString(StringIds.conf_scheduled_self_in_conf)
                    : context.getString(StringIds.conf_scheduled_others_in_conf);
        } else {
            message = context.getString(StringIds.conf_scheduled_conf_inside);
        }
        // A two-argument holder is built here; withTarget adds the host as the third slot later.
        return new TripleHolder(context, message);
    }

    /**
     * The third slot is the chairman flag set in prepareEditLog.
     */
    public static ObservableSource checkLogAccess(TripleHolder holder) {
        if ((Boolean) holder.getThird()) {
            return ConfScheduleApi.queryConfByNumber(((ConfScheduledLog) holder.getSecond()).getConfNumberValue())
                    .zipWith(Observable.just(holder), (query, h) -> withSnd((ConfQuery) query, (TripleHolder) h))
                    .map(h -> resolveEmptyMessage((TripleHolder) h));
        } else if (ConfManager.getInstance().hasOtherConf(false) && TextUtils.equals(ConfManager.getInstance().getCurrentConf().getConfNumber(), ((ConfScheduledLog) holder.getSecond()).getConfNumberValue())) {
            return Observable.just(new TripleHolder((Context) holder.getFirst(), ((Context) holder.getFirst()).getString(StringIds.conf_scheduled_conf_inside)));
        } else {
            // The error means "not running" and is turned into true by prepareEditLog's
            // onErrorReturnItem.
            throw Exceptions.propagate(new ErrorCodeException());
        }
    }

    /**
     * Deletes the local record by its uuid, working in the background and delivering to the main
     * thread.
     */
    public static ObservableSource removeLog(TripleHolder holder) {
        return ScheduledConfTasks.removeScheduledLog((Context) holder.getFirst(), ((ConfScheduledLog) holder.getSecond()).getUuidValue()).compose((NetworkTransformers.backgroundToMainTransformer()));
    }

    /**
     * Shows the loading dialog on the host; the Disposable is not used.
     */
    public static void showPermissionDialog(TripleHolder holder, Disposable disposable) {
        if (holder.getThird() instanceof FragmentActivity) {
            LoadingDialog.Companion.show((FragmentActivity) holder.getThird());
        } else {
            LoadingDialog.Companion.show((Fragment) holder.getThird());
        }
    }

    /**
     * Dismisses the loading dialog shown on subscribe, using the same host type check so show and
     * dismiss target the same host.
     */
    public static void requestPermission(TripleHolder holder) {
        if (holder.getThird() instanceof FragmentActivity) {
            LoadingDialog.Companion.dismiss((FragmentActivity) holder.getThird());
        } else {
            LoadingDialog.Companion.dismiss((Fragment) holder.getThird());
        }
    }


}
