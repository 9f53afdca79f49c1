/*
 * Builds the screen for scheduling a new conference or editing one that is already scheduled: with
 * a ConfScheduledLog argument it edits that entry, otherwise it creates a new one, optionally for
 * a given Person. The form state lives in scheduledCalendar, durationMinutes, password and the
 * three check boxes. Every edit ends in updateChangedState, which in edit mode recomputes
 * hasChanges and refreshes the menu, so the confirm item is enabled only after a real change.
 * Confirming runs submitSchedule, which checks the start time, builds a ConferenceSummary and then
 * either updates the remote conference and the stored log, or creates the conference, stores a new
 * log and shares it or opens its info screen. Dialog results arrive as RxJava streams, most of
 * them bound to the view's lifecycle.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;

import account.ConfScheduleApi;
import account.NetworkTransformers;
import account.TripleHolder;

import app.conference2.ConferenceSummary;

import app.dialog.DatePickerDialogFragment;
import app.dialog.EditTextDialogFragment;
import app.dialog.MessageDialogFragment;

import app.dialog2.EditTextDialog;
import app.dialog2.SingleChoiceDialogs;

import app.errors.ErrorCodeException;

import app.lifecycle.LifecycleEvent;

import res.R;

import app.util2.ActivityUtil;
import app.util2.BackgroundUtils;
import app.util2.DensityUtils;
import app.util2.MessageUtils;
import util.PermissionHelper;

import com.zenrimex.cyvabex.base.FragmentNavigator;
import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment;
import com.zenrimex.cyvabex.dialog.rx.EditTextDialogConfirmClickFunction;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

import dc.ScheduledConfTasks;

import kotlin.Unit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.Calendar;

public class ConfScheduledSupportFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Minimum length that PasswordEditTextConfirmClickFunction accepts, and the number shown in
     * the password hint.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Step size of the duration list in minutes; it is also the default duration when a new
     * conference is created.
     */
    private static final int MINUTES_PER_UNIT = 15;

    /**
     * Number of entries in the duration picker, so the choices run from 15 minutes (index 0) to 96
     * × 15 = 1440 minutes (index 95).
     */
    private static final int MAX_DURATION_UNITS = 96;

    // Error code used when the chosen start time is not in the future
    private static final int ERROR_START_TIME_PASSED = -126;

    /**
     * Start date and time being edited; onDateSet and onTimeSet change only their own fields of
     * it, and submitSchedule sends its millis as the start time.
     */
    public Calendar scheduledCalendar;

    /**
     * Read from "arg_person"; when non-null, a newly created conference is shared with this person
     * instead of opening the info screen.
     */
    public Person person;

    /**
     * Read from "arg_scheduled_info"; non-null selects edit mode, and it is the baseline that
     * updateChangedState compares against.
     */
    public ConfScheduledLog scheduledLog;

    /**
     * Only recomputed in edit mode; in create mode the confirm item is enabled regardless of this
     * flag.
     */
    public boolean hasChanges;

    public Toolbar toolbar;

    public VectorCompatTextView subjectText;

    public ViewGroup subjectContainer;

    public ViewGroup dateContainer;

    public VectorCompatTextView dateText;

    public VectorCompatTextView timeText;

    public ViewGroup timeContainer;

    public VectorCompatTextView durationText;

    public ViewGroup durationContainer;

    public ViewGroup passwordContainer;

    public CheckBox passwordCheckBox;

    public ViewGroup passwordDetailContainer;

    public VectorCompatTextView passwordText;

    public ViewGroup notifyContainer;

    public CheckBox notifyCheckBox;

    public ViewGroup shareContainer;

    public CheckBox shareCheckBox;

    /**
     * Last password entered in the dialog; it is kept even when the check box is cleared, but
     * buildRequest sends it only while the box is checked.
     */
    public String password;

    /**
     * Always a multiple of MINUTES_PER_UNIT when set by the picker, because it is computed as
     * (index + 1) × 15.
     */
    public int durationMinutes = MINUTES_PER_UNIT;

    /**
     * Zero-based index of the last picked duration.
     */
    public int durationIndex;

    /**
     * Opens the screen in edit mode for an existing log; no person argument is stored, so a save
     * returns with pop.
     */
    public static void startForLog(BaseFragment from, ConfScheduledLog log) {
        ConfScheduledSupportFragment fragment = new ConfScheduledSupportFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_scheduled_info", log);
        fragment.setArguments(bundle);
        from.start(fragment);
    }

    /** The create entry point from a navigator such as the chat screen. */
    public static void start(com.zenrimex.cyvabex.base.FragmentNavigator from, Person person) {
        ConfScheduledSupportFragment fragment = new ConfScheduledSupportFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_person", person);
        fragment.setArguments(bundle);
        from.start(fragment);
    }

    /**
     * Stores the same "arg_person" argument as start, so both open the screen in create mode.
     */
    public static void startSchedule(FragmentNavigator from, Person person) {
        ConfScheduledSupportFragment fragment = new ConfScheduledSupportFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_person", person);
        fragment.setArguments(bundle);
        from.start(fragment);
    }

    @Override
    public String getClassName() {
        return "ConfScheduledSupportFragment";
    }

    @Override
    public String getTrackFrom() {
        return "scheduleMeeting";
    }

    @Override
    public int getLayoutId() {
        return R.layout.conf_scheduled_fragment;
    }

    @Override
    public Toolbar getSupportToolbar() {
        return toolbar;
    }

    @Override
    public boolean getSupportHideSoftInput() {
        return false;
    }

    @Override
    public void onViewCreatedSupport(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreatedSupport(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        subjectText = view.findViewById(R.id.subject_text);
        subjectContainer = view.findViewById(R.id.subject_container);
        subjectContainer.setOnClickListener(v -> editSubject(v));
        dateContainer = view.findViewById(R.id.date_container);
        dateContainer.setOnClickListener(v -> pickDate(v));
        dateText = view.findViewById(R.id.date_text);
        timeText = view.findViewById(R.id.time_text);
        timeContainer = view.findViewById(R.id.time_container);
        timeContainer.setOnClickListener(v -> pickTime(v));
        durationText = view.findViewById(R.id.duration_text);
        durationContainer = view.findViewById(R.id.duration_container);
        durationContainer.setOnClickListener(v -> pickDuration(v));
        passwordContainer = view.findViewById(R.id.password_container);
        passwordContainer.setOnClickListener(v -> onPasswordClick(v));
        passwordCheckBox = view.findViewById(R.id.password_check_box);
        passwordCheckBox.setOnCheckedChangeListener((buttonView, checked) -> onPasswordCheckChanged(buttonView, checked));
        passwordDetailContainer = view.findViewById(R.id.password_detail_container);
        passwordDetailContainer.setOnClickListener(v -> onPasswordClick(v));
        passwordText = view.findViewById(R.id.password_text);
        notifyContainer = view.findViewById(R.id.notify_container);
        notifyContainer.setOnClickListener(v -> toggleNotifyCheckBox(v));
        notifyCheckBox = view.findViewById(R.id.notify_check_box);
        notifyCheckBox.setOnCheckedChangeListener((buttonView, checked) -> onNotifyCheckChanged(buttonView, checked));
        shareContainer = view.findViewById(R.id.share_container);
        shareContainer.setOnClickListener(v -> onShareClick(v));
        shareCheckBox = view.findViewById(R.id.share_check_box);
        shareCheckBox.setOnCheckedChangeListener((buttonView, checked) -> onShareCheckChanged(buttonView, checked));
        // Only one of the two keys is put by the start methods, so the other getParcelable yields
        // null; the mode is decided by scheduledLog.
        person = requireArguments().getParcelable("arg_person");
        scheduledLog = requireArguments().getParcelable("arg_scheduled_info");
        BackgroundUtils.setPrimaryBackground(subjectContainer);
        BackgroundUtils.setPrimaryBackground(dateContainer);
        BackgroundUtils.setPrimaryBackground(timeContainer);
        BackgroundUtils.setPrimaryBackground(durationContainer);
        BackgroundUtils.setPrimaryBackground(passwordContainer);
        BackgroundUtils.setPrimaryBackground(passwordDetailContainer);
        BackgroundUtils.setPrimaryBackground(notifyContainer);
        BackgroundUtils.setPrimaryBackground(shareContainer);
        scheduledCalendar = Calendar.getInstance();
        // Edit mode: the form is filled from the log; the password box is checked only when the
        // log holds a non-empty password.
        if (scheduledLog != null) {
            durationMinutes = scheduledLog.getDurationValue();
            subjectText.setText(scheduledLog.getTitleValue());
            scheduledCalendar.setTimeInMillis(scheduledLog.getStartTimeValue());
            if (!TextUtils.isEmpty(scheduledLog.getPasswordValue())) {
                password = scheduledLog.getPasswordValue();
                passwordCheckBox.setChecked(true);
            }
            shareCheckBox.setChecked(scheduledLog.isChairmanVideoOpenValue());
            notifyCheckBox.setChecked(scheduledLog.isAllowJoinValue());
        } else {
            // Create mode: the subject defaults to a string built from the user's nick name, and
            // the current time has seconds and milliseconds cleared before
            // ConfScheduleUtils.roundUpToQuarterHour adjusts it.
            subjectText.setText(getString(R.string.CallMeeting_Scheduled_Meeting, JTProfileManager.getInstance().getNickName()));
            scheduledCalendar.set(Calendar.SECOND, 0);
            scheduledCalendar.set(Calendar.MILLISECOND, 0);
            ConfScheduleUtils.roundUpToQuarterHour(scheduledCalendar);
        }
        durationText.setText(ConfScheduleUtils.formatDurationMinutes(requireContext(), durationMinutes));
        dateText.setText(ConfScheduleUtils.formatDate(scheduledCalendar.getTimeInMillis()));
        timeText.setText(ConfScheduleUtils.formatShortTime(scheduledCalendar.getTimeInMillis()));
        passwordText.setText(password);
    }

    @Override
    public void onCreateOptionsMenuSupport(@NonNull Menu menu) {
        toolbar.inflateMenu(R.menu.menu_confirm);
        // The confirm item runs submitFromMenu, which calls submitSchedule.
        ActivityUtil.bindMenuItem(this, menu.findItem(R.id.action_confirm), () -> submitFromMenu());
        super.onCreateOptionsMenuSupport(menu);
    }

    @Override
    public void onPrepareOptionsMenuSupport(@NonNull Menu menu) {
        // Enabled in create mode, or in edit mode only after updateChangedState has found a
        // difference from the log.
        ProHelper.getInstance().enableMenuItem(requireContext(), menu.findItem(R.id.action_confirm),
                scheduledLog == null || hasChanges);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The new date is tried on a copy that keeps the current time of day, so a date is refused
        // only if that combined moment is already past; the refusal shows no message.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(scheduledCalendar.getTimeInMillis());
        calendar.set(year, month, dayOfMonth);
        if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
            scheduledCalendar.set(year, month, dayOfMonth);
            dateText.setText(ConfScheduleUtils.formatDate(scheduledCalendar.getTimeInMillis()));
            updateChangedState();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Same check as onDateSet for the time: e.g. today at 09:00 when it is now 10:30 fails,
        // and the user gets the "failed" message while the old time stays.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(scheduledCalendar.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
            scheduledCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            scheduledCalendar.set(Calendar.MINUTE, minute);
            timeText.setText(ConfScheduleUtils.formatShortTime(scheduledCalendar.getTimeInMillis()));
            updateChangedState();
        } else {
            MessageUtils.showMessage(R.string.failed, R.drawable.warning_16);
        }
    }

    private void editSubject(View v) {
        showSubjectInput();
    }

    private void pickDate(View v) {
        showDatePicker();
    }

    public final void showDatePicker() {
        Calendar minCalendar = Calendar.getInstance();
        // The lower bound is today's midnight, so today stays selectable even though its earlier
        // hours are past; the upper bound is exactly one year after it.
        minCalendar.set(minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH), minCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long minDate = minCalendar.getTimeInMillis();
        minCalendar.add(Calendar.YEAR, 1);
        long maxDate = minCalendar.getTimeInMillis();
        new DatePickerDialogFragment.DatePickerDialogBuilder()
                .setYear(scheduledCalendar.get(Calendar.YEAR))
                .setMonth(scheduledCalendar.get(Calendar.MONTH))
                .setDayOfMonth(scheduledCalendar.get(Calendar.DAY_OF_MONTH))
                .setMinDate(minDate)
                .setMaxDate2(maxDate)
                .setDateSetListener(this)
                .show(getChildFragmentManager());
    }

    private void pickTime(View v) {
        showTimePicker();
    }

    public final void showTimePicker() {
        // The platform TimePickerDialog follows the device's 12- or 24-hour setting, and this
        // fragment receives the result in onTimeSet.
        TimePickerDialog dialog = new TimePickerDialog(requireContext(), this,
                scheduledCalendar.get(Calendar.HOUR_OF_DAY),
                scheduledCalendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(requireContext()));
        dialog.show();
    }

    private void pickDuration(View v) {
        showDurationPicker();
    }

    public final void showDurationPicker() {
        ArrayList<SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData> data = new ArrayList<>();
        // Row i is labelled with (i + 1) × 15 minutes, e.g. i = 3 shows 60 minutes; the emitted
        // index is mapped back the same way in setDurationMinutes.
        for (int i = 0; i < MAX_DURATION_UNITS; i ++) {
            data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(i, ConfScheduleUtils.formatDurationMinutes(requireContext(), (i + 1) * MINUTES_PER_UNIT)));
        }
        SingleChoiceDialogs.factory.show(this, data, new SingleChoiceBottomSheetDialogFragment.SingleChoiceHeaderFunction() {
            @Override
            public View createHeaderView(SingleChoiceBottomSheetDialogFragment dialog) {
                TextView textView = new TextView(requireContext());
                TextViewCompat.setTextAppearance(textView, R.style.TextAppearance_TitleMedium);
                textView.setText(R.string.Subscriptions_Scheduled_Meetings_Select_Meeting_Duration);
                textView.setPadding(DensityUtils.dpToPx(requireContext(), 14.0F), DensityUtils.dpToPx(requireContext(), 20.0F), DensityUtils.dpToPx(requireContext(), 14.0F), DensityUtils.dpToPx(requireContext(), 20.0F));
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return textView;
            }
        }).doOnNext(index -> setDurationMinutes(index))
                .zipWith(Observable.just(data), (index, d) -> showDurationLabel(index, d))
                .doOnNext(index -> setDurationIndex(index))
                .doOnNext(index -> onScheduleChanged(index))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe();
    }

    private void setDurationMinutes(Integer index) {
        // Example: index 7 gives (7 + 1) × 15 = 120 minutes.
        durationMinutes = (index + 1) * MINUTES_PER_UNIT;
    }

    private Integer showDurationLabel(Integer index, ArrayList<SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData> data) {
        durationText.setText(data.get(index).getTitle());
        return index;
    }

    private void setDurationIndex(Integer index) {
        durationIndex = index;
    }

    private void onScheduleChanged(Integer index) {
        updateChangedState();
    }

    /**
     * In edit mode, compares every form value with the log and then invalidates the menu so
     * onPrepareOptionsMenuSupport enables or disables confirm; in create mode it does nothing.
     */
    public void updateChangedState() {
        if (scheduledLog != null) {
            // The password term is true when the box state differs from whether the log had a
            // password; e.g. a log with no password (isEmpty true) and a checked box (true) gives
            // true == true, so it counts as a change.
            hasChanges = !TextUtils.equals(scheduledLog.getTitleValue(), subjectText.getText().toString()) ||
                    scheduledLog.getStartTimeValue() != scheduledCalendar.getTimeInMillis() ||
                    scheduledLog.getDurationValue() != durationMinutes ||
                    TextUtils.isEmpty(scheduledLog.getPasswordValue()) == passwordCheckBox.isChecked() ||
                    (passwordCheckBox.isChecked() && !TextUtils.equals(scheduledLog.getPasswordValue(), password)) ||
                    scheduledLog.isAllowJoinValue() != notifyCheckBox.isChecked() ||
                    scheduledLog.isChairmanVideoOpenValue() != shareCheckBox.isChecked();
            invalidateOptionsMenuSupport();
        }
    }

    private void onNotifyCheckChanged(CompoundButton buttonView, boolean isChecked) {
        updateChangedState();
    }

    private void toggleNotifyCheckBox(View v) {
        notifyCheckBox.setChecked(!notifyCheckBox.isChecked());
    }

    private void onPasswordCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // The detail row with the password text is shown only while the box is checked.
        passwordDetailContainer.setVisibility(passwordCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        updateChangedState();
    }

    public final void onPasswordClick(View v) {
        // Both password rows call this; the stream ends quietly on error, and the box is flipped
        // only after the dialog step lets the view through.
        Observable.just(v)
                .flatMap(passView -> showPasswordDialog(passView))
                .doOnNext(passView -> togglePasswordCheck(passView))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    // Asks for a password unless the password row is toggled while a password is already set
    private ObservableSource<View> showPasswordDialog(View v) {
        // Tapping the main row with a stored password skips the dialog and just toggles the box;
        // tapping the detail row, or any row without a password, always opens the dialog.
        if (v.getId() != R.id.password_detail_container && !TextUtils.isEmpty(password)) {
            return Observable.just(v);
        }
        return new EditTextDialog.Builder(requireActivity())
                .setTitle(getString(R.string.meeting_password))
                .setHint(getString(R.string.six_numbers_letters_password_hint, MIN_PASSWORD_LENGTH))
                .setConfirmText(getString(R.string.OK))
                .setCancelText(getString(R.string.Cancel))
                .setMaxLength(6)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setDefaultText(password)
                .setConfirmClickFunction(new PasswordEditTextConfirmClickFunction())
                .build()
                .show()
                .filter(text -> isPasswordNotEmpty(text))
                .doOnNext(resultView -> updatePassword(resultView))
                .zipWith(Observable.just(v), (text, passView) -> passThroughView(text, passView));
    }

    public static boolean isPasswordNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    @SuppressWarnings("EmptyMethod")
    public static View passThroughView(String text, View v) {
        return v;
    }

    private void updatePassword(String pwd) {
        passwordText.setText(pwd);
        password = pwd;
        updateChangedState();
    }

    private void togglePasswordCheck(View v) {
        // Only the main row flips the box; confirming from the detail row changes the password but
        // leaves the box as it is.
        if (v.getId() == R.id.password_container) {
            passwordCheckBox.setChecked(!passwordCheckBox.isChecked());
        }
    }

    private void onShareCheckChanged(CompoundButton buttonView, boolean isChecked) {
        updateChangedState();
    }

    private void onShareClick(View v) {
        chooseShare();
    }

    public final void chooseShare() {
        // The share box is toggled only after camera permission is granted; a denied request
        // leaves it unchanged.
        PermissionHelper.Companion.requestCamera(this)
                .filter(state -> state.granted)
                .doOnNext(state -> toggleShareCheckBox(state))
                .subscribe();
    }

    private void toggleShareCheckBox(PermissionHelper.PermissionState state) {
        shareCheckBox.setChecked(!shareCheckBox.isChecked());
    }

    public final void showSubjectInput() {
        EditTextDialog.Builder dialogBuilder = new EditTextDialog.Builder(requireActivity());
        dialogBuilder.setTitle(getString(R.string.Profile_Conf_Name))
                .setHint(getString(R.string.Profile_Conf_Name))
                .setConfirmText(getString(R.string.OK))
                .setCancelText(getString(R.string.Cancel))
                .setDefaultText(subjectText.getText().toString())
                .build()
                .show()
                .filter(text -> isTextNotEmpty(text))
                .doOnNext(text -> setSubjectText(text))
                .doOnNext(text -> onSubjectChanged(text))
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    @SuppressWarnings("SameReturnValue")
    public static boolean isTextNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    private void setSubjectText(String text) {
        subjectText.setText(text);
    }

    private void onSubjectChanged(String subject) {
        updateChangedState();
    }

    private Unit submitFromMenu() {
        submitSchedule();
        // Returns null as its Unit value; the menu binding does nothing with the result.
        return null;
    }

    public final void submitSchedule() {
        // The start must be strictly later than now at the moment of saving, even if it was valid
        // when picked.
        Observable.just(scheduledCalendar.getTimeInMillis() > System.currentTimeMillis())
                .map(isTimeValid -> requireTrue(isTimeValid))
                .compose(NetworkTransformers.defaultTimeoutTransformer())
                .map(valid -> buildRequest(valid))
                .flatMap(ke -> buildSaveFlow(ke))
                .doOnError(t -> showSaveError(t))
                .doOnError(t -> hideLoadingOnError(t))
                .onErrorResumeWith(Observable.empty())
                .doOnSubscribe(d -> showLoadingMessage(d))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe();
    }

    /**
     * A false value is turned into an ErrorCodeException with ERROR_START_TIME_PASSED, which
     * showSaveError maps to the "failed" message.
     */
    public static Boolean requireTrue(Boolean isTimeValid) {
        if (!isTimeValid) {
            throw Exceptions.propagate(new ErrorCodeException(ERROR_START_TIME_PASSED));
        }
        return Boolean.TRUE;
    }

    /**
     * Edit mode sends an update, copies the result into the stored log, runs
     * ScheduledConfTasks.updateAndReschedule on it and pops; create mode follows the second chain
     * below.
     */
    private ObservableSource<?> buildSaveFlow(ConferenceSummary ce) {
        if (scheduledLog != null) {
            return Observable.just(ce)
                    .flatMap(k -> zipWithRequest(k))
                    .doOnNext(k_e -> updateLog(k_e))
                    .doOnNext(k_l_e -> saveLog(k_l_e))
                    .flatMap(k_l_s_b -> deleteLog(k_l_s_b))
                    .doOnNext(k_l_b -> popOnSuccess(k_l_b));
        }
        // Create mode: the remote create result supplies the ids, a new log is built from the
        // merged summary, stored, and then finishWithLog decides where to go.
        return Observable.just(ce)
                .flatMap(ke -> zipWithProfileRequest(ke))
                .map(k_p -> mergeProfileInfo(k_p))
                .map(ke -> createScheduledLog(ke))
                .flatMap(l -> prepareLogSave(l))
                .doOnNext(l_p -> finishWithLog(l_p));
    }

    private ObservableSource<ConfScheduledLog> prepareLogSave(ConfScheduledLog log) {
        return ScheduledConfTasks.saveScheduledLog(requireContext(), log)
                .zipWith(Observable.just(log), (b, l) -> l)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    private void finishWithLog(ConfScheduledLog l_p) {
        // Opened from a chat with a person, the new meeting is shared there as a call log and the
        // screen closes; otherwise this screen is replaced by the info screen for the log.
        if (person != null) {
            ConfScheduleUtils.shareAsCallLog(requireContext(), person, ConfScheduleUtils.toScheduleInfo(l_p));
            pop();
        } else {
            startWithPop(ConfScheduledInfoSupportFragment.newInstance(l_p));
        }
    }

    private ConferenceSummary buildRequest(Boolean v) {
        // In create mode the uuid and conference id are null and the last argument is true; the
        // password is sent only while its box is checked.
        return ConfScheduleApi.buildConference(scheduledLog != null ? scheduledLog.getUuidValue() : null,
                scheduledLog != null ? scheduledLog.getConfIdValue() : null,
                subjectText.getText().toString(),
                passwordCheckBox.isChecked() ? password : null,
                16,
                scheduledCalendar.getTimeInMillis(),
                durationMinutes,
                1,
                shareCheckBox.isChecked(),
                notifyCheckBox.isChecked(),
                scheduledLog == null);
    }

    public static ObservableSource<TripleHolder> zipWithRequest(ConferenceSummary ce) {
        // Because Observable.just emits once, the zip yields at most one holder with the sent
        // summary as first and the update response as second.
        return Observable.zip(Observable.just(ce), ConfScheduleApi.updateConference(ce),
                TripleHolder::new);
    }

    public static ObservableSource<TripleHolder> zipWithProfileRequest(ConferenceSummary ce) {
        return Observable.zip(Observable.just(ce), ConfScheduleApi.createConference(ce),
                TripleHolder::new);
    }

    /**
     * Copies confUuid and confId from the server response (second) into the sent summary (first)
     * and sets the creator to the current user id, then returns the sent summary.
     */
    public static ConferenceSummary mergeProfileInfo(TripleHolder p) {
        ((ConferenceSummary) p.getFirst()).confUuid = ((ConferenceSummary) p.getSecond()).confUuid;
        ((ConferenceSummary) p.getFirst()).confId = ((ConferenceSummary) p.getSecond()).confId;
        ((ConferenceSummary) p.getFirst()).createUserIdentity = JTProfileManager.getInstance().getUserId();
        return (ConferenceSummary) p.getFirst();
    }

    public static ConfScheduledLog createScheduledLog(ConferenceSummary summary) {
        ConfScheduledLog log = ConfScheduledLog.create(summary);
        ScheduledConfTasks.applyStatus(log, summary);
        return log;
    }

    /**
     * Used as the confirm step of the password dialog; its Boolean result is the answer to whether
     * the entered text is accepted.
     */
    public static class PasswordEditTextConfirmClickFunction extends EditTextDialogConfirmClickFunction {
        @Override
        public Object apply(Object originalText, Object dialog) {
            return onConfirm((String) originalText, (EditTextDialogFragment) dialog);
        }

        @Override
        public Observable onConfirm(String originalText, EditTextDialogFragment dialog) {
            return Observable.just(new TripleHolder(originalText, dialog))
                    .map(p -> validatePassword(p));
        }

        public static Boolean validatePassword(TripleHolder p) {
            // Rejects empty text and anything under six characters, e.g. "1234" (4 < 6), and shows
            // the hint as a notice.
            if (TextUtils.isEmpty((CharSequence) p.getFirst()) || ((String) p.getFirst()).length() < MIN_PASSWORD_LENGTH) {
                MessageUtils.showMessage(((EditTextDialogFragment) p.getSecond()).getString(R.string.six_numbers_letters_password_hint, MIN_PASSWORD_LENGTH), R.drawable.notice_16);
                return false;
            }
            return true;
        }
    }

    private void hideLoadingOnError(Throwable t) {
        MessageDialogFragment.Companion.dismissProgress(this);
    }

    private void showLoadingMessage(Disposable disposable) {
        MessageDialogFragment.Companion.showProgress(this, getString(R.string.progressing));
    }

    public static void showSaveError(Throwable t) {
        // The past start time from requireTrue shows "failed"; any other error, such as a network
        // failure, shows "request_failed".
        if (t instanceof ErrorCodeException && ((ErrorCodeException) t).getReason() == ERROR_START_TIME_PASSED) {
            MessageUtils.showMessage(R.string.failed, R.drawable.warning_16);
        } else {
            MessageUtils.showMessage(R.string.request_failed, R.drawable.error_16);
        }
    }

    private void saveLog(TripleHolder pair) {
        // Runs second in the edit chain, after updateLog has copied the summary into scheduledLog.
        ScheduledConfTasks.applyStatus(scheduledLog, (ConferenceSummary) pair.getFirst());
    }

    private void updateLog(TripleHolder pair) {
        // Runs first in the edit chain, with the sent summary (first of the holder) as the source,
        // not the server response.
        ScheduledConfTasks.updateFromConference(scheduledLog, (ConferenceSummary) pair.getFirst());
    }

    private ObservableSource<Boolean> deleteLog(TripleHolder pair) {
        // Despite the name, runs ScheduledConfTasks.updateAndReschedule on the updated log, with
        // the work on a background thread and the result on the main thread.
        return ScheduledConfTasks.updateAndReschedule(requireContext(), scheduledLog)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    private void popOnSuccess(Boolean b) {
        pop();
    }
}
