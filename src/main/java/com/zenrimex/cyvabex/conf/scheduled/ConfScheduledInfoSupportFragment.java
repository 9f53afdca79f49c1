package com.zenrimex.cyvabex.conf.scheduled;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import app.fragment.FragmentHolder;

import com.trello.rxlifecycle4.android.FragmentEvent;

import app.message.MainRealmHolder;

import app.util2.AppLinkHandler;
import app.util2.MessageUtils;
import app.util2.NavigationUtils;
import app.util2.ViewExtKt;

import app.callui.util.PhoneNumberFormat;

import app.dialog2.SingleChoiceDialogs;

import app.group3.PeopleGroup;
import app.group3.PickUserDialogLauncher;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import account.NetworkTransformers;

import conf.scheduled.ConfScheduledListHelper;

import dc.ScheduledConfTasks;

import io.realm.ObjectChangeSet;
import io.realm.RealmObjectChangeListener;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import me.yokeyword.fragmentation.ISupportFragment;

import io.reactivex.rxjava3.disposables.Disposable;

import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.base.BaseLayoutFragment2;
import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.zenrimex.cyvabex.ui.newchat.JTNewChatFriendsSupportFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Detail screen for one scheduled conference log. The shown log is re-read from the main Realm on
 * view creation, and the screen redraws itself when that log changes.
 */
public class ConfScheduledInfoSupportFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_INFO = "arg_scheduled_info";
    private static final String EXTRA_SHOW_MORE = "extra_show_more";

    public Toolbar toolbar;

    public TextView nameText;
    public TextView startTimeText;
    public TextView subjectText;
    public TextView numberText;
    public Group timeGroup;
    public TextView labelText;
    public TextView valueText;
    public TextView primaryButton;
    public TextView shareButton;

    public Group linkGroup;
    public TextView linkText;

    public Group repeatGroup;
    public TextView repeatText;

    public ConfScheduledLog scheduledLog;
    public boolean expired;
    public Disposable reminderSubscription;
    public Disposable startSubscription;

    /**
     * A change set that is null always triggers a redraw; see onLogChanged.
     */
    public final RealmObjectChangeListener<ConfScheduledLog> changeListener = (log, ack) -> onLogChanged(log, ack);

    public static Bundle buildArguments(ConfScheduledLog scheduledLog) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_INFO, scheduledLog);
        return args;
    }

    public static ConfScheduledInfoSupportFragment newInstance(ConfScheduledLog scheduledLog) {
        ConfScheduledInfoSupportFragment fragment = new ConfScheduledInfoSupportFragment();
        fragment.setArguments(buildArguments(scheduledLog));
        return fragment;
    }

    public static void startInfo(BaseFragment from, ConfScheduledLog scheduledLog) {
        startInfoWithMore(from, scheduledLog, true);
    }

    public static void startInfoWithMore(BaseFragment from, ConfScheduledLog scheduledLog, boolean showMore) {
        ConfScheduledInfoSupportFragment fragment = new ConfScheduledInfoSupportFragment();
        Bundle args = buildArguments(scheduledLog);
        args.putBoolean(EXTRA_SHOW_MORE, showMore);
        fragment.setArguments(args);
        from.start(fragment);
    }

    public static void startInfoFrom(BaseLayoutFragment2 from, ConfScheduledLog scheduledLog, boolean showMore) {
        ConfScheduledInfoSupportFragment fragment = new ConfScheduledInfoSupportFragment();
        Bundle args = buildArguments(scheduledLog);
        args.putBoolean(EXTRA_SHOW_MORE, showMore);
        fragment.setArguments(args);
        from.start(fragment);
    }

    /**
     * Ownership compares the chairman uid with the signed-in user id; it decides whether edit,
     * cancel and share are offered.
     */
    public final boolean isOwner() {
        return TextUtils.equals(scheduledLog.getChairmanUid(), JTProfileManager.getInstance().getUserId());
    }

    @Override
    public String getTrackFrom() {
        return "meetingInfo";
    }

    @Override
    public String getClassName() {
        return "ConfScheduledInfoSupportFragment";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_conf_scheduled_info;
    }

    @Override
    public boolean getSupportHideSoftInput() {
        return false;
    }

    @Override
    public Toolbar getSupportToolbar() {
        return toolbar;
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returns true so the back press is always consumed. With no previous fragment, or when
        // opened from the new-chat friends screen, it returns to the main contacts tab instead of
        // popping.
        ISupportFragment preFragment = getPreFragment();

        if (preFragment != null && !(preFragment instanceof JTNewChatFriendsSupportFragment)) {
            pop();
        } else {
            NavigationUtils.backToMain(this, MainSupportActivity.tabContacts);
        }

        return true;
    }

    @Override
    public void onViewCreatedSupport(View view, Bundle savedInstanceState) {
        super.onViewCreatedSupport(view, savedInstanceState);

        toolbar = view.findViewById(ViewIds.toolbar);

        nameText = view.findViewById(ViewIds.name_text);
        nameText.setOnClickListener(this);

        startTimeText = view.findViewById(ViewIds.start_time_text);
        subjectText = view.findViewById(ViewIds.subject_text);
        numberText = view.findViewById(ViewIds.number_text);

        timeGroup = view.findViewById(ViewIds.time_group);
        labelText = view.findViewById(ViewIds.label_text);
        valueText = view.findViewById(ViewIds.value_text);

        primaryButton = view.findViewById(ViewIds.primary_button);
        primaryButton.setOnClickListener(this);
        shareButton = view.findViewById(ViewIds.share_button);
        shareButton.setOnClickListener(this);

        linkGroup = view.findViewById(ViewIds.link_group);
        linkText = view.findViewById(ViewIds.link_text);

        repeatGroup = view.findViewById(ViewIds.repeat_group);
        repeatText = view.findViewById(ViewIds.repeat_text);

        // The parceled argument is used only for its conference number. The screen shows the Realm
        // copy, so later edits made elsewhere reach it through the listener.
        Bundle args = requireArguments();
        ConfScheduledLog argLog = args.getParcelable(ARG_INFO);
        Objects.requireNonNull(argLog);
        scheduledLog = MainRealmHolder.obtainMainRealm()
                .where(ConfScheduledLog.class)
                .equalTo("status", 0)
                .equalTo("confNumber", argLog.getConfNumberValue())
                .findFirst();
        // If no match is found, the screen closes before the listener is attached or any view is
        // filled.
        if (scheduledLog == null) {
            pop();
            return;
        }

        scheduledLog.addChangeListener(changeListener);
        ViewExtKt.setDefaultPositiveFillButtonBackground(primaryButton);
        ViewExtKt.setDefaultStrokedBackground(shareButton);

        refreshViews();

        // This pipeline is tied to DESTROY_VIEW, so it stops when the view goes away.
        ConfScheduleUtils.runCreatePipeline(requireContext(), scheduledLog)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    @Override
    public void onCreateOptionsMenuSupport(Menu menu) {
        Bundle args = requireArguments();
        // Defaults to true, so newInstance, which never sets this extra, still shows the menu.
        boolean showMore = args.getBoolean(EXTRA_SHOW_MORE, true);

        if (showMore) {
            MenuItem item = menu.add(0, 1, 0, StringIds.more).setIcon(DrawableIds.ic_more);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(this::onMenuItemChosen);
        }

        super.onCreateOptionsMenuSupport(menu);
    }

    private boolean onMenuItemChosen(MenuItem item) {
        List<SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData> data = new ArrayList<>();
        int red = ContextCompat.getColor(requireContext(), ColorIds.red);

        // Edit and cancel appear only for the owner of a default-type log that has not finished.
        // Every other case can only delete the local record.
        if (isOwner() && !expired && scheduledLog.isTypeDefault()) {
            data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(
                    StringIds.edit, getString(StringIds.edit)));
            data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(
                    StringIds.cancel_conf, getString(StringIds.cancel_conf), red));
        } else {
            data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(
                    StringIds.delete_record, getString(StringIds.delete_record), red));
        }

        SingleChoiceDialogs.INSTANCE.show(this, data)
                .flatMap(dialogId -> handleMenuAction(dialogId))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(ignored -> { }, error -> ((Throwable) error).printStackTrace());

        return true;
    }

    private ObservableSource handleMenuAction(Integer dialogId) {
        // Edit re-reads the log on the main thread before opening the editor. Cancel and delete
        // both go through ConfScheduledListHelper.delete, after which this screen closes.
        if (dialogId == StringIds.edit) {
            return Observable.just(dialogId)
                    .observeOn(account.Schedulers.mainThread())
                    .map(id -> queryLog(id))
                    .doOnNext(log -> openEditor(log));
        }

        return ConfScheduledListHelper.createLogActionDialog(requireContext(), scheduledLog)
                .doOnNext(deleted -> onDeleted((Boolean) deleted));
    }

    private ConfScheduledLog queryLog(Integer dialogId) {
        return MainRealmHolder.obtainMainRealm().copyFromRealm(scheduledLog);
    }

    private void openEditor(ConfScheduledLog log) {
        ConfScheduledSupportFragment.startForLog(this, log);
    }

    private void onDeleted(Boolean deleted) {
        pop();
    }

    private void onLogChanged(ConfScheduledLog log, ObjectChangeSet result) {
        // A non-null change set can end the callback without a redraw; a null one always redraws.
        if (result != null && result.isDeleted()) {
            return;
        }

        refreshViews();
    }

    public final void refreshViews() {
        // Set first, because onMenuItemChosen reads this flag to decide which actions to offer.
        expired = scheduledLog.isFinishedState();

        nameText.setText(scheduledLog.getTitleValue());
        startTimeText.setText(ConfScheduleUtils.formatDateTimeMinutes(scheduledLog.getStartTimeValue()));
        subjectText.setText(scheduledLog.getChairmanName());
        numberText.setText(PhoneNumberFormat.format(scheduledLog.getConfNumberValue()));

        long connectedTime = scheduledLog.getConnectedTimeValue();

        // A call that actually connected shows its real duration, plus the last join time when
        // that is above 0. A default-type log that never connected shows its planned duration.
        // Anything else hides both rows.
        if (connectedTime > 0) {
            timeGroup.setVisibility(View.VISIBLE);
            labelText.setText(StringIds.call_duration);
            valueText.setText(ConfScheduleUtils.formatDurationMillis(requireContext(), connectedTime));

            long lastJoinTimeMillis = scheduledLog.getLastJoinTimeValue();

            if (lastJoinTimeMillis > 0) {
                repeatGroup.setVisibility(View.VISIBLE);
                repeatText.setText(ConfScheduleUtils.formatDateTimeMinutes(lastJoinTimeMillis));
            } else {
                repeatGroup.setVisibility(View.GONE);
            }
        } else if (scheduledLog.isTypeDefault()) {
            timeGroup.setVisibility(View.VISIBLE);
            repeatGroup.setVisibility(View.GONE);
            labelText.setText(StringIds.planned_duration);
            valueText.setText(ConfScheduleUtils.formatDurationMinutes(requireContext(), scheduledLog.getDurationValue()));
        } else {
            timeGroup.setVisibility(View.GONE);
            repeatGroup.setVisibility(View.GONE);
        }

        // A null or empty value hides the row entirely.
        if (!TextUtils.isEmpty(scheduledLog.getPasswordValue())) {
            linkGroup.setVisibility(View.VISIBLE);
            linkText.setText(scheduledLog.getPasswordValue());
        } else {
            linkGroup.setVisibility(View.GONE);
        }

        if (expired) {
            shareButton.setVisibility(View.GONE);
            primaryButton.setEnabled(false);
            primaryButton.setText(StringIds.conf_ended);
        } else {
            if (isOwner() && scheduledLog.isTypeDefault()) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }

            primaryButton.setEnabled(true);
            primaryButton.setText(StringIds.join_conf);

            long now = System.currentTimeMillis();

            // Notifiable logs get no timers, so nothing below runs for them.
            if (scheduledLog.isNotifiable()) {
                return;
            }

            // One-shot timer that rebuilds the log stream shortly before the start time.
            long reminderMillis = scheduledLog.getStartTimeValue() - now - ConfScheduleUtils.REMINDER_ADVANCE_MILLIS;

            // Example: a start 600000 ms ahead with an advance of 300000 gives 300000. Once the
            // advance has already passed, the value is at most 0 and no reminder timer is set.
            if (reminderMillis > 0) {
                // Every change notification runs through here, so a timer that is still held is
                // disposed before a new one replaces it. This keeps timers from stacking.
                if (reminderSubscription != null && !reminderSubscription.isDisposed()) {
                    reminderSubscription.dispose();
                    reminderSubscription = null;
                }

                reminderSubscription = NetworkTransformers.countdown(reminderMillis, reminderMillis)
                        .skip(1L)
                        .observeOn(account.Schedulers.mainThread())
                        .flatMap(count -> refreshOnTick(count))
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe(ignored -> { }, error -> ((Throwable) error).printStackTrace());
            }

            long startDelta = scheduledLog.getStartTimeValue() - now;

            // One-shot timer that rebuilds the log stream at the start time.
            if (startDelta > 0) {
                if (startSubscription != null && !startSubscription.isDisposed()) {
                    startSubscription.dispose();
                    startSubscription = null;
                }

                startSubscription = NetworkTransformers.countdown(startDelta, startDelta)
                        .skip(1L)
                        .observeOn(account.Schedulers.mainThread())
                        .flatMap(count -> refreshOnStart(count))
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe(ignored -> { }, error -> ((Throwable) error).printStackTrace());
            }
        }
    }

    @SuppressWarnings("unused")
    private ObservableSource refreshOnTick(Long tick) {
        return buildLogStream();
    }

    @SuppressWarnings("unused")
    private ObservableSource refreshOnStart(Long tick) {
        return buildLogStream();
    }

    /**
     * Both timers hand back this stream, so the log update runs from their callbacks.
     */
    public final Observable buildLogStream() {
        return ScheduledConfTasks.updateLog(scheduledLog)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ViewIds.name_text) {
            new FragmentHolder.Builder(this)
                    .setTag(nameText.getText().toString())
                    .build().observeFragment()
                    .subscribe();
        } else if (id == ViewIds.primary_button) {
            // Joining also leaves this screen. When opened from the new-chat friends screen it
            // goes back to the main contacts tab; otherwise it pops.
            AppLinkHandler.openConfByNumber((RxAppCompatActivity) requireActivity(), scheduledLog.getConfNumberValue());

            ISupportFragment preFragment = getPreFragment();
            boolean createConf = preFragment instanceof JTNewChatFriendsSupportFragment;

            if (createConf) {
                NavigationUtils.backToMain(this, MainSupportActivity.tabContacts);
            } else {
                pop();
            }
        } else if (id == ViewIds.share_button) {
            new PickUserDialogLauncher.Builder(getChildFragmentManager(), "type_share_conf")
                    .setConfNumber(scheduledLog.getConfNumberValue())
                    .build().observe()
                    .doOnNext(group -> shareToPersons(group))
                    .doOnNext(group -> showShareSuccess(group))
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe();
        }
    }

    private void shareToPersons(PeopleGroup data) {
        // One schedule info is built and sent to every picked person; an empty selection sends
        // nothing.
        ImConfScheduleInfo info = ConfScheduleUtils.toScheduleInfo(scheduledLog);

        for (Person person : (List<Person>) data.getPeople()) {
            ConfScheduleUtils.shareAsCallLog(requireContext(), person, info);
        }
    }

    public static void showShareSuccess(PeopleGroup data) {
        MessageUtils.showInfoMessage(StringIds.share_success);
    }

    @Override
    public void onDestroyView() {
        // The lookup in onViewCreatedSupport can leave this null when it popped early.
        if (scheduledLog != null) {
            scheduledLog.removeAllChangeListeners();
        }

        super.onDestroyView();
    }
}
