/*
 * Shows one conference's participants in a bottom-sheet list, keeps the list in step with live
 * changes, and offers actions on a participant or on the conference. showParticipantList packs a
 * ConfInfo into the arguments. onViewCreated swaps it for the instance ConfManager holds under the
 * same id, then bindData builds the adapter and registers two listeners, which onDestroyView
 * removes again. Participant callbacks turn row indexes into adapter notifications and refresh the
 * count label. Menu choices and the more, end and leave buttons run RxJava chains that finish in
 * ConfManager, CameraManager or AudioSystem calls.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.JTBaseForegroundService;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.conference.ConfFragment;
import com.zenrimex.cyvabex.conf.dialog.adapter.ParticipantsAdapter;
import com.zenrimex.cyvabex.conf.notification.JTConfForegroundService;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment;
import com.zenrimex.cyvabex.im.ImShareMessageSender;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

import app.audio2.AudioSystem;
import app.dialog.BaseConfirmDialogFragment;
import app.camera.CameraManager;
import app.util2.ColorUtils;
import app.group.ConfManager;
import app.group.SessionManager;
import app.databinding.AvatarNameBinding;
import com.jason.webrtc.audio.AudioDevice;
import app.dialog2.ConfirmDialog;
import app.dialog2.SingleChoiceDialogs;
import app.callui.util.PhoneNumberFormat;
import app.dialog3.FragmentDialogs;
import account.ConfScheduleApi;
import account.TripleHolder;
import account.ViewClickObservables;
import app.group3.PeopleGroup;
import app.group3.PickUserDialogLauncher;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import app.message.MainRealmHolder;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsSecondary;
import app.res.StringIds;
import app.res.ViewIds;
import app.dialog4.IconDialogLauncher;
import app.group2.ServerGroupQueries;
import app.group2.ServerGroupUtilsKt;
import app.util2.ActivityUtil;
import app.util2.DensityUtils;
import util.PermissionHelper;
import util.Toasts;
import app.util2.ViewExtKt;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the adapter's row and child-view click listener, and as the ConfInfo participant
 * listener that receives row-level insert, update and remove events.
 */
public class ConfParticipantListFragment extends BaseConfirmDialogFragment implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, ConfInfo.ConfParticipantListener {
    /**
     * Key under which showParticipantList stores the parcelled ConfInfo and onViewCreated reads it
     * back, so both sides must use this same constant.
     */
    private static final String KEY_CONF_INFO = "conf_info";

    public View contentView;
    public ImageView moreButton;
    public TextView countText;
    public ImageView backButton;
    public RecyclerView recyclerView;
    public VectorCompatTextView endConfButton;
    public VectorCompatTextView leaveConfButton;
    /**
     * Its participant list is the adapter's data, so the row indexes passed to the listener
     * callbacks refer to the list this object owns.
     */
    public ConfInfo confInfo;
    public ParticipantsAdapter adapter;
    /**
     * When the conference enters a finished state from a non-zero previous state, the more button
     * is enabled and tinted with full primary text colour. A transition from state 0 is ignored.
     * requireContext throws if the fragment is detached, which is why onDestroyView unregisters
     * this listener.
     */
    public final ConfInfo.ConfStateListener confListener = new ConfInfo.ConfStateListener() {
        @Override
        public void onInfoStateChanged(int pre, int st) {
            if (ConfInfo.isFinishedState(st) && pre != 0) {
                applyMoreButtonState(moreButton, true, ContextCompat.getColor(requireContext(), ActivityUtil.resolveAttr(ConfParticipantListFragment.this, android.R.attr.textColorPrimary)));
            }
        }
    };

    @Override
    public String getTrackFrom() {
        // Label this dialog reports to its base class as its tracking source.
        return "participantList";
    }

    @Override
    public boolean isBottomSheet() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.fragment_conf_participant_list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All views are looked up and wired before bindData runs, because bindData and
        // updateFooterView write to countText, moreButton, recyclerView and both footer buttons.
        contentView = view.findViewById(ViewIds.content);
        moreButton = view.findViewById(ViewIds.more);
        moreButton.setOnClickListener(this::onMoreClick);
        countText = view.findViewById(ViewIds.count);
        backButton = view.findViewById(ViewIds.back);
        backButton.setOnClickListener(this::onBackClick);
        recyclerView = view.findViewById(ViewIds.recycler_view);
        endConfButton = view.findViewById(ViewIds.end);
        endConfButton.setOnClickListener(this::onEndClick);
        leaveConfButton = view.findViewById(ViewIds.leave);
        leaveConfButton.setOnClickListener(this::onLeaveClick);

        ViewUtils.applyInsets(contentView);
        moreButton.setImageResource(ResourceIds.ic_more);
        // Only on phones does the back arrow get tinted with the theme's primary text colour;
        // tablets keep the icon's own tint.
        if (!DensityUtils.isTablet(requireContext())) {
            backButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ActivityUtil.resolveAttr(this, android.R.attr.textColorPrimary))));
        }
        ViewExtKt.setDefaultPositiveFillButtonBackground(endConfButton);
        ViewExtKt.setDefaultPositiveFillButtonBackground(leaveConfButton);

        // The parcelled argument is a snapshot. Looking it up by id in ConfManager attaches the
        // listeners to the live object that actually receives updates. If no conference with that
        // id is found, the snapshot is used instead.
        ConfInfo confInfo = requireArguments().getParcelable(KEY_CONF_INFO);
        // Fails immediately if the arguments lack the conference, rather than failing later inside
        // bindData.
        Objects.requireNonNull(confInfo);
        this.confInfo = ConfManager.getInstance().findConfById(confInfo.getId());
        if (this.confInfo == null) this.confInfo = confInfo;
        bindData();
        // A click on the root view dismisses the sheet. The subscription is bound to DESTROY_VIEW,
        // so it ends together with the view.
        ViewClickObservables.INSTANCE.clicks(view).doOnNext(this::onCloseClick).compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW)).subscribe();
    }

    /**
     * The order of steps matters here. The adapter must exist before updateFooterView sets or
     * removes its footer. The listeners are registered only after the adapter is in place, so
     * callbacks never reach a null adapter.
     */
    private void bindData() {
        countText.setText(getString(StringIds.participant_count, String.valueOf(confInfo.getParticipants().size())));
        // The more button starts disabled, tinted at 15% alpha, unless the conference is already
        // in a finished state. confListener enables it later.
        applyMoreButtonState(moreButton, ConfInfo.isFinishedState(confInfo.getInfoState()),
                ContextCompat.getColor(requireContext(), ActivityUtil.resolveAttr(this, android.R.attr.textColorPrimary)));
        adapter = new ParticipantsAdapter(confInfo.getParticipants());
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setEmptyView(createEmptyView());
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, notifyItemChanged from frequent participant updates rebinds
        // a row in place instead of cross-fading two copies of it.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);
        confInfo.addParticipantListener(this);
        confInfo.addStateListener(confListener);
        updateFooterView();
    }

    /**
     * Undoes the two registrations made in bindData, so ConfInfo stops calling into views that are
     * gone. It also closes any camera preview dialog, found by its class name used as the tag.
     */
    @Override
    public void onDestroyView() {
        confInfo.removeStateListener(confListener);
        confInfo.removeParticipantListener(this);
        FragmentDialogs.dismissDialogByTag(requireActivity().getSupportFragmentManager(), CameraPreviewDialog.class.getName());
        super.onDestroyView();
    }

    /**
     * For a non-camera participant, the muted flag and the uid go to ConfManager.switchRoute. For
     * a camera participant, the flag is not passed on: ConfFragment.toggleParticipantMute flips
     * the state, and only while an activity is still attached.
     */
    public final void setParticipantMuted(ConfParticipant participant, boolean muted) {
        if (!participant.isCamera()) {
            ConfManager.getInstance().switchRoute(muted, participant.getPerson().getUid());
            return;
        }
        if (getActivity() == null) return;
        ConfFragment.toggleParticipantMute(this, participant);
    }

    /**
     * Enabled: the given colour is used. Disabled: the same colour at 15% alpha, so opaque primary
     * text becomes a faint icon. The tint is set on the moreButton field, and both callers pass
     * moreButton as the button.
     */
    public final void applyMoreButtonState(ImageView button, boolean enable, int enableColor) {
        int color = enable ? enableColor : ColorUtils.withAlpha(enableColor, 0.15f);
        button.setEnabled(enable);
        moreButton.setImageTintList(ColorStateList.valueOf(color));
    }

    /**
     * A tap on a row's child view opens that participant's profile. A null item at the position is
     * ignored.
     */
    public final void handleItemChildClick(BaseQuickAdapter adapter, int position) {
        ConfParticipant participant = (ConfParticipant) adapter.getItem(position);
        if (participant == null) return;
        openParticipantProfile(participant);
    }

    /**
     * The participant menu opens for any camera participant, or for a joined participant when the
     * local user is chairman. Every other tap does nothing.
     */
    public final void handleItemClick(BaseQuickAdapter adapter, int position) {
        ConfParticipant participant = (ConfParticipant) adapter.getItem(position);
        if (participant == null) return;
        if (participant.isCamera() || (participant.isJoined() && confInfo.getSelf().isChairman())) {
            showParticipantMenu(participant);
        }
    }

    @Override
    public void onParticipantsAdded(int startRow, List<ConfParticipant> participants) {
        adapter.notifyItemRangeInserted(startRow, participants.size());
        countText.setText(getString(StringIds.participant_count, String.valueOf(confInfo.getParticipants().size())));
    }

    @Override
    public void onParticipantAdded(int row, ConfParticipant participant, boolean countChanged) {
        adapter.notifyItemInserted(row);
        if (countChanged) {
            countText.setText(getString(StringIds.participant_count, String.valueOf(confInfo.getParticipants().size())));
        } else {
            updateFooterView();
        }
    }

    @Override
    public void onParticipantUpdated(int row, ConfParticipant participant, int updateKey) {
        final int KEY_CAMERA = 0x00000001;
        final int KEY_NICKNAME = 0x00000002;
        final int KEY_STATE = 0x00000004;
        final int KEY_AVATAR = 0x00000010;
        final int KEY_ROLE = 0x00000020;
        if ((updateKey & KEY_CAMERA) == KEY_CAMERA
                || (updateKey & KEY_NICKNAME) == KEY_NICKNAME
                || (updateKey & KEY_STATE) == KEY_STATE
                || (updateKey & KEY_AVATAR) == KEY_AVATAR
                || (updateKey & KEY_ROLE) == KEY_ROLE) {
            adapter.notifyItemChanged(row);
        }
    }

    @Override
    public void onParticipantsRemoved(int startRow, List<ConfParticipant> participants) {
        adapter.notifyItemRangeRemoved(startRow, participants.size());
        countText.setText(getString(StringIds.participant_count, String.valueOf(confInfo.getParticipants().size())));
    }

    @Override
    public void onParticipantRemoved(int row, ConfParticipant participant, boolean countChanged) {
        adapter.notifyItemRemoved(row);
        if (countChanged) {
            countText.setText(getString(StringIds.participant_count, String.valueOf(confInfo.getParticipants().size())));
        }
    }

    @Override
    public void onParticipantsRangeUpdated(int startRow, int count, int updateKey) {
        adapter.notifyItemRangeChanged(startRow, count);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        handleItemClick(adapter, position);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        handleItemChildClick(adapter, position);
    }

    /**
     * Centred full-width text that the adapter shows in place of rows while the participant list
     * is empty.
     */
    public final View createEmptyView() {
        TextView view = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setText(StringIds.no_participant);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Blank 60dp footer. It is added only while the end and leave buttons are visible, giving the
     * list trailing space beneath them.
     */
    public final View createFooterView() {
        View view = new View(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 60.0F));
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * The end and leave buttons and the footer spacer appear only for the chairman. Each call
     * creates a fresh footer view. The method runs from bindData and from onParticipantAdded when
     * the count is unchanged.
     */
    public final void updateFooterView() {
        if (confInfo.getSelf().isChairman()) {
            endConfButton.setVisibility(View.VISIBLE);
            leaveConfButton.setVisibility(View.VISIBLE);
            adapter.setFooterView(createFooterView());
        } else {
            endConfButton.setVisibility(View.GONE);
            leaveConfButton.setVisibility(View.GONE);
            adapter.removeAllFooterView();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a rotation or other configuration change, an open camera preview dialog is closed,
        // the same step onDestroyView takes.
        FragmentDialogs.dismissDialogByTag(requireActivity().getSupportFragmentManager(), CameraPreviewDialog.class.getName());
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onMoreClick(View view) {
        showMoreMenu();
    }

    private void onBackClick(View view) {
        dismiss();
    }

    /**
     * Returns without doing anything if the activity is gone or finishing, so the profile screen
     * is never started from a dying activity.
     */
    public final void openParticipantProfile(ConfParticipant participant) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Marks the profile as opened from a meeting. The group branch below may overwrite the
        // source.
        Person person = participant.getPerson().withFrom("Meeting").withFromPage("meeting").withPreviousPage("meeting");
        // If the conference's uid belongs to a server group stored in the main realm, the source
        // becomes Group and the group name is added. The member name starts as the local user's
        // nickname and is replaced by the local user's own member entry name when one exists.
        if (confInfo.isSpecialUid()) {
            ServerGroup group = ServerGroupQueries.INSTANCE.findServerGroup(MainRealmHolder.obtainMainRealm(), confInfo.getUid());
            if (group != null) {
                person.withFrom("Group").withGroupName(group.getName()).withGroupMemberName(JTProfileManager.getInstance().getNickName());
                ServerMember member = ServerGroupUtilsKt.findMemberByUid(group, JTProfileManager.getInstance().getUserId());
                if (member != null) {
                    person.withGroupMemberName(member.getName());
                }
            }
        }
        JTRelationDetailsSupportFragment.Companion.start(requireActivity(), person);
    }

    /**
     * Each entry uses a string resource id both as its label key and as the value returned on
     * selection. For example, an unmuted non-camera participant gets kick_out, mute and
     * remove_participant. A camera participant with video on, while the speakerphone is active,
     * gets mute or unmute, camera_off, switch_camera and speaker_off.
     */
    public final void showParticipantMenu(ConfParticipant participant) {
        List<SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData> data = new ArrayList<>();
        if (!participant.isCamera()) {
            data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(StringIds.kick_out, getString(StringIds.kick_out)));
        }
        if (participant.isMutedOrSilent()) {
            data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(StringIds.unmute, getString(StringIds.unmute)));
        } else {
            data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(StringIds.mute, getString(StringIds.mute)));
        }

        if (participant.isCamera()) {
            if (participant.isVideo()) {
                data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(StringIds.camera_off, getString(StringIds.camera_off)));
                data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(StringIds.switch_camera, getString(StringIds.switch_camera)));
            } else {
                data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(StringIds.camera_on, getString(StringIds.camera_on)));
            }
            // The speaker entry reads the audio device active right now, so it always offers to
            // turn the current route off or on.
            if (AudioSystem.INSTANCE.getActiveDevice() == AudioDevice.SPEAKER_PHONE) {
                data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(StringIds.speaker_off, getString(StringIds.speaker_off)));
            } else {
                data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(StringIds.speaker_on, getString(StringIds.speaker_on)));
            }
        }

        if (!participant.isCamera()) {
            data.add(new SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(StringIds.remove_participant, getString(StringIds.remove_participant), ContextCompat.getColor(requireContext(), ResourceIdsSecondary.color_danger)));
        }

        // The header shows the participant's avatar, display name and status. Zipping the
        // selection with the participant pairs each chosen id with its participant in a
        // TripleHolder. The chain lives until DESTROY, not DESTROY_VIEW.
        SingleChoiceDialogs.Factory.show(this, data, new SingleChoiceBottomSheetDialogFragment.SingleChoiceHeaderFunction() {
            @Override
            public View createHeaderView(SingleChoiceBottomSheetDialogFragment fragment) {
                AvatarNameBinding binding = DataBindingUtil.inflate(getLayoutInflater(), ResourceIds2.participant_menu_header, null, false);
                binding.avatar.setPerson(participant.getPerson());
                binding.nameView.setText(participant.getPerson().getDisplayName());
                binding.nameView.setStatusObject(participant);
                return binding.getRoot();
            }
        }).zipWith(Observable.just(participant), (i, p) -> new TripleHolder<>(i, p))
                .doOnNext(menuPair -> onParticipantMenuSelected(participant, menuPair))
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY))
                .subscribe();
    }

    /**
     * Dispatches on the chosen string id. camera_on runs setAllMuted(true), which requests camera
     * permission and opens a picker. camera_off runs setAllMuted(false), which stops the camera.
     * switch_camera releases CameraManager. The speaker entries call selectDefaultDevice with true
     * or false.
     */
    private void onParticipantMenuSelected(ConfParticipant participant, TripleHolder<Integer, ConfParticipant, ?> menuPair) {
        if (menuPair.getFirst() == StringIds.kick_out) {
            showRemoveParticipantDialog(menuPair.getSecond().getPerson().getUid(), participant.getPerson().getDisplayName());
        } else if (menuPair.getFirst() == StringIds.mute) {
            setParticipantMuted(menuPair.getSecond(), true);
        } else if (menuPair.getFirst() == StringIds.unmute) {
            setParticipantMuted(menuPair.getSecond(), false);
        } else if (menuPair.getFirst() == StringIds.remove_participant) {
            ConfManager.getInstance().removeParticipant(menuPair.getSecond());
        } else if (menuPair.getFirst() == StringIds.camera_off) {
            setAllMuted(false);
        } else if (menuPair.getFirst() == StringIds.camera_on) {
            setAllMuted(true);
        } else if (menuPair.getFirst() == StringIds.switch_camera) {
            CameraManager.INSTANCE.release();
        } else if (menuPair.getFirst() == StringIds.speaker_on) {
            AudioSystem.INSTANCE.selectDefaultDevice(true);
        } else if (menuPair.getFirst() == StringIds.speaker_off) {
            AudioSystem.INSTANCE.selectDefaultDevice(false);
        }
    }

    /**
     * The confirm message includes the participant's display name. Cancelling is filtered out.
     * Only on confirm is the uid passed to ConfManager.setUserName.
     */
    public final void showRemoveParticipantDialog(String userId, String userName) {
        new ConfirmDialog.Builder(this)
                .setMessage(getString(StringIds.kick_out_confirm, userName))
                .setConfirmText(getString(StringIds.ok))
                .setCancelText(getString(StringIds.cancel))
                .build()
                .observe()
                .filter(confirmed -> confirmed)
                .zipWith(Observable.just(userId), (confirmed, id) -> id)
                .doOnNext(id -> ConfManager.getInstance().setUserName(id))
                .subscribe();
    }

    /**
     * true: camera permission is requested, and only a grant continues. A new session id is set, a
     * picker is shown and its result starts the camera, and setCameraEnabled(true) follows. false:
     * the camera stops for this conference and setCameraEnabled(false) is called. A denied
     * permission emits nothing, so setCameraEnabled is not called.
     */
    public final void setAllMuted(boolean muted) {
        Observable.just(muted)
                .flatMap(this::buildConfirmObservable)
                .flatMap(this::buildKickObservable)
                .doOnNext(enabled -> ConfManager.getInstance().setCameraEnabled(enabled))
                .subscribe();
    }

    /**
     * A denied permission is dropped by the filter, so the rest of the chain never runs. On a
     * grant, the foreground notification step runs before the value is mapped to TRUE.
     */
    private ObservableSource<Boolean> buildConfirmObservable(Boolean force) {
        if (force) {
            return PermissionHelper.Companion.requestCamera(this)
                    .filter(state -> state.granted)
                    .doOnNext(this::updateForegroundNotification).map(state -> Boolean.TRUE);
        }
        return Observable.just(Boolean.FALSE);
    }

    /**
     * The TRUE branch creates a new SessionManager id and hands it to CameraManager before the
     * picker uses it. The FALSE branch stops the camera synchronously while building the source
     * and emits FALSE.
     */
    private ObservableSource<Boolean> buildKickObservable(Boolean force) {
        if (force) {
            return Observable.just(Boolean.TRUE).map(ignored -> {
                int sessionId = SessionManager.generateId();
                CameraManager.INSTANCE.setSessionId(sessionId);
                return sessionId;
            }).flatMap(this::startParticipantSelection);
        } else {
            CameraManager.INSTANCE.stop(confInfo.getId());
            return Observable.just(Boolean.FALSE);
        }
    }

    /**
     * The conference foreground service starts only when the permission was granted just now, not
     * before, and the foreground service is allowed.
     */
    private void updateForegroundNotification(PermissionHelper.PermissionState p) {
        if (!p.getGrantedBefore() && JTBaseForegroundService.isForegroundAllowed()) {
            JTConfForegroundService.requestStart(requireContext(), confInfo);
        }
    }

    /**
     * The host activity must be a ConfActivity, or the cast throws. Its half-opened flag and fold
     * offset are passed to the dialog launcher, and the dialog's integer result feeds
     * updateParticipantLimit.
     */
    private ObservableSource<Boolean> startParticipantSelection(Integer sessionId) {
        BaseActivity activity = (ConfActivity) requireActivity();
        return new IconDialogLauncher(activity, null, sessionId, activity.isHalfOpened(), activity.getFoldOffset(), 0).show()
                .doOnNext(result -> updateParticipantLimit((Integer) result)).map(result -> Boolean.TRUE);
    }

    /**
     * The picker's integer result becomes the second argument of startCamera for this conference
     * id.
     */
    private void updateParticipantLimit(Integer maxParticipant) {
        CameraManager.INSTANCE.startCamera(confInfo.getId(), maxParticipant);
    }

    /**
     * The picker emits a PeopleGroup, and its people are sent to ConfScheduleApi.invite for this
     * conference.
     */
    private ObservableSource buildParticipantObservable(Object group) {
        return ConfScheduleApi.invite(confInfo, ((PeopleGroup) group).getPeople());
    }

    /**
     * The same string serves as both message and confirm label. On confirm,
     * ConfManager.setMicOn(false) is called.
     */
    public final void showLeaveConfDialog() {
        int titleResId = StringIds.leave_conf;
        new ConfirmDialog.Builder(this)
                .setMessage(getString(titleResId))
                .setConfirmText(getString(titleResId))
                .setCancelText(getString(StringIds.cancel))
                .build()
                .observe()
                .filter(confirmed -> confirmed)
                .doOnNext(confirmed -> ConfManager.getInstance().setMicOn(false))
                .subscribe();
    }

    /**
     * Only a confirmed dialog reaches ConfManager.setMicOn(true). A cancel is filtered out.
     */
    public final void showEndConfDialog() {
        new ConfirmDialog.Builder(this)
                .setMessage(getString(StringIds.end_conf_confirm))
                .setConfirmText(getString(StringIds.end_conf))
                .setCancelText(getString(StringIds.cancel))
                .build()
                .observe()
                .filter(confirmed -> confirmed)
                .doOnNext(confirmed -> ConfManager.getInstance().setMicOn(true))
                .subscribe();
    }

    private void onLeaveClick(View view) {
        showLeaveConfDialog();
    }

    private void onEndClick(View view) {
        showEndConfDialog();
    }

    /**
     * While sharing, the message is chosen from six strings by group or not, video or voice, and
     * chairman or member. For example, a member in a group voice call gets
     * sharing_group_voice_member with OK and an empty cancel. Zipping in the chairman flag lets
     * only a chairman's confirm reach setScreenShareEnabled(false).
     */
    public final void showMoreMenu() {
        if (confInfo.isSharing()) {
            boolean shareOperateTitleResId = confInfo.getSelf().isChairman();
            int contentResId;
            if (!confInfo.isSpecialUid()) {
                contentResId = shareOperateTitleResId ? StringIds.sharing_conf_chairman : StringIds.sharing_conf_member;
            } else if (confInfo.isVideo()) {
                contentResId = shareOperateTitleResId ? StringIds.sharing_group_video_chairman : StringIds.sharing_group_video_member;
            } else {
                contentResId = shareOperateTitleResId ? StringIds.sharing_group_voice_chairman : StringIds.sharing_group_voice_member;
            }

            new ConfirmDialog.Builder(this)
                    .setMessage(getString(contentResId))
                    .setConfirmText(getString(!shareOperateTitleResId ? StringIds.ok
                            : (confInfo.isSpecialUid() ? (confInfo.isVideo() ? StringIds.sharing_group_video_action : StringIds.sharing_group_voice_action) : StringIds.sharing_conf_action)))
                    .setCancelText(shareOperateTitleResId ? getString(StringIds.cancel) : "")
                    .build()
                    .observe()
                    .zipWith(Observable.just(shareOperateTitleResId), (confirmed, chairman) -> confirmed && chairman)
                    .filter(confirmed -> confirmed)
                    .doOnNext(confirmed -> ConfManager.getInstance().setScreenShareEnabled(false))
                    .subscribe();
            // Returns here, so no invite picker opens while sharing is active.
            return;
        }
        // For a group conference, members of that group can be picked, current participants are
        // disabled, and the choices are invited through ConfScheduleApi. Otherwise a share picker
        // keyed by the conference number sends each chosen person a text message and then shows a
        // toast.
        if (confInfo.isSpecialUid()) {
            new PickUserDialogLauncher.Builder(getChildFragmentManager(), "type_members")
                    .setGroupId(confInfo.getUid())
                    .setDisabledUids(confInfo.getParticipantUids())
                    .setTitleText(getString(confInfo.isVideo() ? StringIds.invite_group_video : StringIds.invite_group_voice))
                    .setActionText(getString(StringIds.invite))
                    .build()
                    .createResultStream()
                    .flatMap(this::buildParticipantObservable)
                    .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                    .subscribe();
        } else {
            new PickUserDialogLauncher.Builder(getChildFragmentManager(), "type_share_conf")
                    .setConfNumber(confInfo.getConfNumber())
                    .setDisabledUids(confInfo.getParticipantUids())
                    .build()
                    .createResultStream()
                    .doOnNext(group -> shareConfInvite((PeopleGroup) group))
                    .doOnNext(group -> Toasts.show(StringIds.invite_sent))
                    .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                    .subscribe();
        }
    }

    /**
     * The same text goes to each person in the group as a separate message. An empty group sends
     * nothing, but the caller still shows the invite-sent toast.
     */
    private void shareConfInvite(PeopleGroup group) {
        // Three lines: the title, the label with the formatted number, and the link line from the raw number.
        String content = getString(StringIds.conf_invite_title) + "\n"
                + getString(StringIds.conf_invite_number, getString(StringIds.conf_invite_link_label), PhoneNumberFormat.format(confInfo.getConfNumber())) + "\n"
                + getString(StringIds.conf_invite_link, confInfo.getConfNumber());
        for (Object person : group.getPeople()) {
            ImShareMessageSender.sendTextMessage(content, (Person) person);
        }
    }

    /**
     * Entry point for opening the sheet. The conference travels as a parcelable under
     * KEY_CONF_INFO, and the fragment is shown with its class name as the tag.
     */
    public static void showParticipantList(FragmentManager fragmentManager, ConfInfo confInfo) {
        Bundle argument = new Bundle();
        argument.putParcelable(KEY_CONF_INFO, confInfo);
        ConfParticipantListFragment fragment = new ConfParticipantListFragment();
        fragment.setArguments(argument);
        fragment.show(fragmentManager, "ConfParticipantListFragment");
    }
}
