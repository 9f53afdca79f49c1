/*
 * Runs the conference call screen: a two-page pager (page 0 an audio grid of every participant,
 * page 1 a video grid of active participants) between a top bar and a bottom bar of call controls,
 * plus an optional full-screen overlay panel with settings checkboxes. onViewCreated binds the
 * views, creates a NameCardPreviewFragment controller that is handed this fragment as its
 * controls, and registers this fragment on the inherited confInfo (participant, notify and state
 * listeners) and on AudioSystem; onDestroyView removes those registrations. Conference events flow
 * in through those listeners and update the mic, hand, share and audio-route buttons or show short
 * messages. User actions flow out as calls on ConfManager, CameraManager, ScreenCaptureManager,
 * AudioSystem or the controller, usually behind confirmation dialogs built as RxJava streams that
 * act only on the emitted choice. The controller's lifecycle calls are tied to this fragment's
 * onStart, onResume and onStop.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import collections.ArrayUtils;

import app.audio2.AudioSystem;

import com.jason.webrtc.audio.AudioDevice;

import app.callui.util.CircleButtonStyles;
import app.callui.util.PhoneNumberFormat;

import app.camera.CameraManager;

import app.util2.ColorUtils;

import com.zenrimex.cyvabex.base.JTBaseForegroundService;
import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.dialog.CameraPreviewDialog;
import com.zenrimex.cyvabex.conf.dialog.ConfInfoDialog;
import com.zenrimex.cyvabex.conf.dialog.ConfMoreDialog;
import com.zenrimex.cyvabex.conf.dialog.ConfParticipantListFragment;
import com.zenrimex.cyvabex.conf.notification.JTConfForegroundService;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduleUtils;
import com.zenrimex.cyvabex.dialog.BasicSingleSelectDialogFragment;
import com.zenrimex.cyvabex.im.ImShareMessageSender;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.view.FixedCirclePageIndicator;
import com.zenrimex.cyvabex.view.NoScrollViewPager;
import com.zenrimex.cyvabex.view.StatisticsConf;
import com.cyvabex.view.CircleButton;

import account.ConfScheduleApi;
import account.Pair;
import account.TripleHolder;

import app.conf.ConfBaseFragment;

import app.group.ConfManager;
import app.group.SessionManager;

import app.dialog2.BasicSingleSelectDialogs;
import app.dialog2.ConfirmDialog;

import app.conference2.ConfEngine;

import app.dialog3.FragmentDialogs;

import recyclerview.insets.WindowInsetsHelper;

import java.text.DateFormat;
import java.util.List;
import java.util.Set;

import app.lifecycle.LifecycleEvent;

import app.group3.PeopleGroup;
import app.group3.PickUserDialogLauncher;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import app.res.BoolRes;
import res.DrawableIds;
import res.LayoutIds;
import app.res.ResourceIdsPrimary;
import app.res.StringIds;
import app.res.ViewIds;

import screencapture.PermissionRequester;
import screencapture.ScreenCaptureManager;

import app.dialog4.IconDialogLauncher;

import app.fragment.FragmentHolder;

import app.util2.BackgroundUtils;
import app.util2.DensityUtils;
import app.util2.DrawableUtils;
import app.util2.IntentUtils;
import app.util2.MessageUtils;
import app.util2.NotchUtils;
import util.PermissionHelper;
import app.util2.OverlayPermissionUtils;

public class ConfFragment extends ConfBaseFragment implements TaskState, ConfInfo.ConfParticipantListener, ConfInfo.ConfNotifyListener, AudioSystem.AudioSystemListener {

    /**
     * Built lazily by the first showStatistics call and set back to null in onDestroyView, so null
     * means no statistics view exists for the current view hierarchy.
     */
    public StatisticsConf statisticsView;
    /**
     * The fade currently running on controlsPanel, or null; animateControls always cancels the
     * previous one first, so at most one fade runs at a time.
     */
    public ObjectAnimator alphaAnimator;
    /**
     * Page 0 holds AudioFragment and page 1 ConfViewFragment; its scrollEnabled flag is also read
     * directly in onFullScreenChanged and onRecordClicked as the sign that the audio page is
     * reachable.
     */
    public NoScrollViewPager viewPager;
    public FixedCirclePageIndicator pageIndicator;
    public ViewGroup topContainer;
    public CircleButton backButton;
    public ImageView cameraSwitchView;
    public TextView titleView;
    public ImageView infoView;
    public ViewGroup bottomContainer;
    public CircleButton videoButton;
    public CircleButton micButton;
    public CircleButton handButton;
    public CircleButton moreButton;
    public ViewGroup statisticsContainer;
    /**
     * Set by ConfPagerAdapter.instantiateItem rather than at construction, so it is null until the
     * pager has created page 1; setLayoutState dereferences it.
     */
    public ConfViewFragment confViewFragment;
    /**
     * Set by ConfPagerAdapter.instantiateItem when page 0 is created; null before that.
     */
    public AudioFragment audioFragment;
    /**
     * A new controller is built on every onViewCreated; it receives this fragment through
     * setControls and is driven by the lifecycle callbacks below.
     */
    public NameCardPreviewFragment callController;
    public ImageView participantsView;
    public ImageView endCallView;
    public Chronometer timer;
    public ImageView recordingIcon;
    public ViewGroup controlsPanel;
    /**
     * Holds at most one inflated overlay: showOverlayPanel returns early while it is visible, and
     * clearOverlay empties and hides it.
     */
    public FrameLayout overlayContainer;
    public CircleButton audioRouteButton;
    /**
     * Kept in a field so the exact instance added in onViewCreated can be removed in
     * onDestroyView.
     */
    public final ConfInfo.ConfStateListener confStateListener = new ConfInfo.ConfStateListener() {
        @Override
        public void onFullScreenChanged(boolean full) {
            // INVISIBLE rather than GONE keeps the bars' layout space, so hiding them in full
            // screen does not reflow the pager underneath.
            topContainer.setVisibility(full ? View.INVISIBLE : View.VISIBLE);
            bottomContainer.setVisibility(!full ? View.VISIBLE : View.INVISIBLE);
            // The controls panel fades in only outside full screen and only when there is more
            // than the locked video page to control: either swiping between pages is on or at
            // least one participant id is active.
            animateControls((viewPager.scrollEnabled || hasParticipants()) && !full);
            if (full) {
                ((ConfActivity) requireActivity()).enterFullScreen(true);
            } else {
                ((ConfActivity) requireActivity()).exitFullScreen(false);
            }
        }
    };

    /**
     * Takes no arguments; all state comes from the confInfo the base class supplies.
     */
    public static ConfFragment newInstance() {
        return new ConfFragment();
    }

    @Override
    public String getTrackFrom() {
        return "conf";
    }

    @Override
    public ConfFragment getConfFragment() {
        return this;
    }

    /**
     * Chronometer counts from a base in the SystemClock.elapsedRealtime time base, so getBaseTime
     * must be in that base for the shown elapsed time to be right.
     */
    @Override
    public void startTimer() {
        timer.setBase(confInfo.getBaseTime());
        timer.start();
    }

    @Override
    public void stopTimer() {
        timer.stop();
    }

    /**
     * While the chronometer is running its next tick overwrites this text, so this label and the
     * ones set below stay visible only after stopTimer.
     */
    @Override
    public void showConnecting() {
        timer.setText(StringIds.conf_connecting);
    }

    @Override
    public void showRecordingLabel() {
        timer.setText(StringIds.conf_recording_label);
    }

    @Override
    public void setTimerText(int textId) {
        timer.setText(textId);
    }

    /**
     * The title and the info icon are shown together for a non-empty name and both hidden for a
     * null or empty one.
     */
    @Override
    public void setNameText(String name) {
        titleView.setText(name);
        titleView.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        infoView.setVisibility(!TextUtils.isEmpty(name) ? View.VISIBLE : View.GONE);
    }

    /**
     * Bulk additions need no change in this fragment's controls; AudioFragment registers its own
     * listener for them.
     */
    @Override
    public void onParticipantsAdded(int confId, List<ConfParticipant> participants) {

    }

    @Override
    public void onParticipantsRemoved(int confId, List<ConfParticipant> participants) {

    }

    /**
     * Reacts to a bit set in participantChanges for the participant that changed; only the local
     * user's own record drives the buttons.
     */
    @Override
    public void onParticipantUpdated(int confId, ConfParticipant confParticipantAfter, int participantChanges) {
        // Bit 0x20 takes precedence: when it is set, the join message is shown and the mic check
        // for bits 1 and 2 is skipped; bit 4 is tested on its own. For participantChanges 0x25 the
        // message shows, the mic button is untouched and the hand button is refreshed. The message
        // text is conf_participant_added unless isSpecialUid, then the video or voice variant by
        // isVideo.
        if ((participantChanges & 0x20) == 32) {
            // 展示文本提示
            MessageUtils.showMessage(getString(confInfo.isSpecialUid() ? confInfo.isVideo() ? StringIds.conf_participant_added_video : StringIds.conf_participant_added_voice : StringIds.conf_participant_added, confParticipantAfter.getPerson().getDisplayName()), DrawableIds.ic_participant_added);
        } else if (((participantChanges & 1) == 1
                || (participantChanges & 2) == 2)) {
            // Compared by uid against the signed-in user's id so other participants' changes never
            // move this user's mic button.
            if (TextUtils.equals(confParticipantAfter.getPerson().getUid(), JTProfileManager.getInstance().getUserId())) {
                micButton.setSelected(confParticipantAfter.isMutedOrSilent());
            }
        }
        if ((participantChanges & 4) == 4) {
            // For bit 4 the hand button's selected state mirrors the local participant's isVideo
            // flag.
            if (TextUtils.equals(confParticipantAfter.getPerson().getUid(), JTProfileManager.getInstance().getUserId())) {
                handButton.setSelected(confParticipantAfter.isVideo());
            }
        }
    }

    /**
     * A message is shown only when moreThanOnce is true; the text follows the same three-way
     * choice as elsewhere: plain unless isSpecialUid, then the video or voice variant.
     */
    @Override
    public void onParticipantAdded(int confId, ConfParticipant participant, boolean moreThanOnce) {
        if (moreThanOnce) {
            // 展示文本提示
            if (!confInfo.isSpecialUid()) {
                MessageUtils.showMessage(getString(StringIds.conf_participant_added, participant.getPerson().getDisplayName()), DrawableIds.ic_participant_added);
            } else if (confInfo.isVideo()) {
                MessageUtils.showMessage(getString(StringIds.conf_participant_added_video, participant.getPerson().getDisplayName()), DrawableIds.ic_participant_added);
            } else {
                MessageUtils.showMessage(getString(StringIds.conf_participant_added_voice, participant.getPerson().getDisplayName()), DrawableIds.ic_participant_added);
            }
        }
    }

    /**
     * Mirrors onParticipantAdded with the removal strings and icon, again only when moreThanOnce
     * is true.
     */
    @Override
    public void onParticipantRemoved(int confId, ConfParticipant participant, boolean moreThanOnce) {
        if (moreThanOnce) {
            // 展示文本提示
            if (!confInfo.isSpecialUid()) {
                MessageUtils.showMessage(getString(StringIds.conf_participant_removed, participant.getPerson().getDisplayName()), DrawableIds.ic_participant_removed);
            } else if (confInfo.isVideo()) {
                MessageUtils.showMessage(getString(StringIds.conf_participant_removed_video, participant.getPerson().getDisplayName()), DrawableIds.ic_participant_removed);
            } else {
                MessageUtils.showMessage(getString(StringIds.conf_participant_removed_voice, participant.getPerson().getDisplayName()), DrawableIds.ic_participant_removed);
            }
        }
    }

    /**
     * Refreshes the mic button only when bit 1 is set and the local participant lies in the
     * inclusive range position..position+itemCount-1.
     */
    @Override
    public void onParticipantsRangeUpdated(int position, int itemCount, int participantChanges) {
        if ((participantChanges & 1) == 1) {
            // indexOf gives -1 when the self participant is not in the list, which falls outside
            // any range that starts at 0 or later, so nothing is refreshed.
            int selfPosition = confInfo.getParticipants().indexOf(confInfo.getSelfParticipant());
            // Example: position 3 and itemCount 2 cover indices 3 and 4; a self index of 4
            // refreshes the button, 5 does not.
            if (selfPosition >= position && selfPosition <= position + itemCount - 1) {
                micButton.setSelected(confInfo.getSelfParticipant().isMutedOrSilent());
            }
        }
    }

    /**
     * Picks the audio-route button's style from the new route, but only when Bluetooth is among
     * the devices; otherwise the speaker color is used whatever the route. With devices {EARPIECE,
     * SPEAKER_PHONE} and route EARPIECE the button gets the speaker color and is not selected.
     */
    @Override
    public void onAudioDeviceChanged(AudioDevice new_route, Set<? extends AudioDevice> devices) {
        int headsetColor;
        if (devices.contains(AudioDevice.BLUETOOTH)) {
            switch (new_route) {
                case EARPIECE:
                default:
                    headsetColor = DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.earpieceButtonColor);
                    break;
                case BLUETOOTH:
                    headsetColor = DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.bluetoothButtonColor);
                    break;
                case WIRED_HEADSET:
                    headsetColor = DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.headsetButtonColor);
                    break;
                case SPEAKER_PHONE:
                    headsetColor = DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.speakerButtonColor);
                    break;
            }
        } else {
            headsetColor = DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.speakerButtonColor);
        }
        // The second argument here is the resolved theme attribute resource, where refreshControls
        // passes drawable ids to the same helper.
        CircleButtonStyles.applyLargeStyle(audioRouteButton, headsetColor);
        // Selected whenever Bluetooth is available at all, or when the route is the speaker.
        audioRouteButton.setSelected(devices.contains(AudioDevice.BLUETOOTH) || new_route == AudioDevice.SPEAKER_PHONE);
    }

    @Override
    public void onRecordingStateChanged(boolean recording) {
        // Wrapping the flag in Observable.just lets flatMap subscribe to the dialog stream
        // returned by showRecordingDialog; this subscription is not bound to the fragment
        // lifecycle.
        Observable.just(recording).flatMap(enable -> showRecordingDialog(enable)).subscribe();
    }

    /**
     * With enable true, offers a two-item choice between a stop option and an alternative option;
     * with enable false, shows a confirm dialog whose confirm button carries the
     * alternative-option text and that leaves the conference when confirmed. Each label follows
     * the plain, video or voice choice by isSpecialUid and isVideo.
     */
    private ObservableSource showRecordingDialog(Boolean enable) {
        if (enable) {
            int stopTextId = !confInfo.isSpecialUid() ? StringIds.conf_stop
                    : confInfo.isVideo() ? StringIds.conf_stop_video : StringIds.conf_stop_voice;
            int otherTextId = !confInfo.isSpecialUid() ? StringIds.conf_alt_option
                    : confInfo.isVideo() ? StringIds.conf_alt_option_video : StringIds.conf_alt_option_voice;
            // Each item's id is its own string resource id, which is what lets
            // onRecordOptionChosen compare the selected id with otherTextId.
            List<BasicSingleSelectDialogFragment.ItemData> items = ArrayUtils.toList(new BasicSingleSelectDialogFragment.ItemData[]{
                    new BasicSingleSelectDialogFragment.ItemData(stopTextId, getString(stopTextId)),
                    new BasicSingleSelectDialogFragment.ItemData(otherTextId, getString(otherTextId))
            });
            return BasicSingleSelectDialogs.INSTANCE.create(this, items)
                    .doOnNext(selectedId -> onRecordOptionChosen(otherTextId, selectedId));
        } else {
            // Holds one of the conf_alt_option strings, which becomes the confirm label.
            int stopTextId = !confInfo.isSpecialUid() ? StringIds.conf_alt_option
                    : confInfo.isVideo() ? StringIds.conf_alt_option_video : StringIds.conf_alt_option_voice;
            // filter drops a cancel, so only a confirmation reaches onRecordStopped.
            return new ConfirmDialog.Builder(this)
                    .setConfirmText(getString(stopTextId))
                    .setCancelText(getString(StringIds.cancel))
                    .build()
                    .observe()
                    .filter(confirmed -> confirmed).doOnNext(confirmed -> onRecordStopped(confirmed));
        }
    }

    /**
     * Choosing the alternative option leaves the conference; any other id, including the stop
     * option's id, stops it.
     */
    private void onRecordOptionChosen(int otherTextId, Integer selectedId) {
        if (selectedId == otherTextId) {
            callController.leaveConference();
        } else {
            callController.stopConference();
        }
    }

    private void onRecordStopped(Boolean confirmed) {
        callController.leaveConference();
    }

    @Override
    public void showRecordPrompt() {
        // Only a confirmed choice reaches stopRecordingOnConfirm, which stops the conference;
        // cancelling does nothing.
        new ConfirmDialog.Builder(this)
                .setConfirmText(getString(!confInfo.isSpecialUid() ? StringIds.conf_stop
                        : confInfo.isVideo() ? StringIds.conf_stop_video : StringIds.conf_stop_voice))
                .setCancelText(getString(StringIds.cancel)).build().observe()
                .filter(confirmed -> confirmed).doOnNext(confirmed -> stopRecordingOnConfirm(confirmed))
                .subscribe();
    }

    private void stopRecordingOnConfirm(Boolean confirmed) {
        callController.stopConference();
    }

    @Override
    public void onScreenShareChanged() {
        // The recording icon's visibility follows confInfo.isSharing, the same flag that selects
        // the end-or-leave path in showEndOrLeaveDialog.
        recordingIcon.setVisibility(confInfo.isSharing() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableVideo() {
        // Enables the end-call icon and the video button; refreshControls and setControlsEnabled
        // are the other places that set them.
        setButtonEnabled(endCallView, true);
        videoButton.setEnabled(true);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_conf;
    }

    /**
     * The pager starts on the video page with swiping off; onStateChanged is what later opens page
     * 0 and shows the indicator.
     */
    public final void setupViewPager() {
        viewPager.setAdapter(new ConfPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(1);
        viewPager.setScrollEnabled(false);
        pageIndicator.setViewPager(viewPager);
    }

    /**
     * FragmentPagerAdapter reuses fragments already attached under its tags when the view is
     * rebuilt and calls getItem only when none exists, so instantiateItem is overridden to capture
     * whichever instance is actually used.
     */
    public class ConfPagerAdapter extends FragmentPagerAdapter {

        public ConfPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two positions handled in instantiateItem and
            // getItem.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Position 0 is always an AudioFragment and any other position a ConfViewFragment,
            // matching getItem, so these casts hold.
            if (position == 0) {
                audioFragment = (AudioFragment) fragment;
            } else {
                confViewFragment = (ConfViewFragment) fragment;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return AudioFragment.newInstance();
            } else {
                return ConfViewFragment.newInstance();
            }
        }
    }

    /**
     * Applies the button styles, then derives enablement and selection from confInfo: end call and
     * video are enabled only when ConfInfo.isFinishedState holds for the current info state, and
     * mic and hand mirror the local participant's isMutedOrSilent and isVideo flags.
     */
    public final void refreshControls() {
        CircleButtonStyles.applyWarningStyle(backButton, DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.hangupButtonColor));
        CircleButtonStyles.applyLargeStyle(videoButton, DrawableIds.ic_conf_video);
        CircleButtonStyles.applyLargeStyle(micButton, DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.micButtonColor));
        CircleButtonStyles.applyLargeStyle(handButton, DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.handButtonColor));
        CircleButtonStyles.applyLargeStyle(moreButton, DrawableIds.ic_conf_more);
        setButtonEnabled(infoView, true);
        setButtonEnabled(participantsView, true);
        setButtonEnabled(endCallView, ConfInfo.isFinishedState(confInfo.getInfoState()));
        videoButton.setEnabled(ConfInfo.isFinishedState(confInfo.getInfoState()));
        micButton.setSelected(confInfo.getSelfParticipant().isMutedOrSilent());
        handButton.setSelected(confInfo.getSelfParticipant().isVideo());
        // Pads the bottom bar for the window insets so its buttons are not drawn under system
        // bars.
        WindowInsetsHelper.applyPadding(bottomContainer, true, false);
    }

    @Override
    public void onMicClicked(View v) {
        // The static helper lets the same mute logic run for any fragment and participant.
        toggleParticipantMute(this, confInfo.getSelfParticipant());
    }

    /**
     * A muted participant who is chairman gets switchRoute(false, uid) and, when not audio, the
     * camera enabled; a muted non-chairman goes through the confirm dialog; an unmuted participant
     * gets setCameraEnabled with the negation of isAudio.
     */
    public static void toggleParticipantMute(Fragment fragment, ConfParticipant participant) {
        if (participant.isMute()) {
            if (participant.isChairman()) {
                ConfManager.getInstance().switchRoute(false, participant.getPerson().getUid());
                if (!participant.isAudio()) {
                    ConfManager.getInstance().setCameraEnabled(true);
                }
            } else {
                showRemoveParticipantDialog(fragment, participant);
            }
        } else {
            ConfManager.getInstance().setCameraEnabled(!participant.isAudio());
        }
    }

    /**
     * zipWith pairs the dialog result with the participant; because nothing is filtered, both
     * confirm and cancel reach applyParticipantMute.
     */
    public static void showRemoveParticipantDialog(Fragment fragment, ConfParticipant participant) {
        new ConfirmDialog.Builder(fragment)
                .setMessage(fragment.getString(StringIds.conf_unmute_request_message))
                .setConfirmText(fragment.getString(StringIds.conf_unmute_request_confirm))
                .setCancelText(fragment.getString(StringIds.cancel)).build().observe()
                .zipWith(Observable.just(participant), (confirmed, target) -> new TripleHolder(confirmed, target))
                .doOnNext(triple -> applyParticipantMute(triple)).subscribe();
    }

    /**
     * getFirst is the dialog result and getSecond the participant. Confirmed with an audio
     * participant disables the camera; cancelled with a non-audio participant enables it; the
     * other two combinations do nothing.
     */
    public static void applyParticipantMute(TripleHolder triple) {
        if ((Boolean) triple.getFirst()) {
            if (((ConfParticipant) triple.getSecond()).isAudio()) {
                ConfManager.getInstance().setCameraEnabled(false);
            }
        } else {
            if (!((ConfParticipant) triple.getSecond()).isAudio()) {
                ConfManager.getInstance().setCameraEnabled(true);
            }
        }
    }

    /**
     * Confirming calls enableMuteAll; doOnTerminate dismisses this fragment once the dialog stream
     * completes or fails, whether or not the user confirmed.
     */
    @Override
    public void showLeaveDialog() {
        new ConfirmDialog.Builder(this)
                .setMessage(getString(StringIds.conf_leave_message))
                .setConfirmText(getString(StringIds.conf_leave_confirm))
                .setCancelText(getString(StringIds.cancel)).build().observe()
                .filter(confirmed -> confirmed).doOnNext(confirmed -> enableMuteAll(confirmed))
                .doOnTerminate(() -> finishAfterDialog(this))
                .subscribe();
    }

    /**
     * Enables the camera through ConfManager; the argument is ignored.
     */
    public static void enableMuteAll(Boolean confirmed) {
        ConfManager.getInstance().setCameraEnabled(true);
    }

    public static void finishAfterDialog(ConfFragment fragment) {
        fragment.dismissFragment();
    }

    @Override
    public View getAudioRouteButton() {
        return audioRouteButton;
    }

    @Override
    public View getVideoButton() {
        return videoButton;
    }

    @Override
    public View getMicButton() {
        return micButton;
    }

    @Override
    public View getHandButton() {
        return handButton;
    }

    @Override
    public void showPermissionDialog() {
        DialogUtils.showPermissionRationale((RxAppCompatActivity) requireActivity());
    }

    /**
     * The first call builds the view with the application context and adds it filling the
     * container (-1 is MATCH_PARENT for both sizes); later calls only toggle it and keep the
     * session and uid given the first time.
     */
    @Override
    public void showStatistics(ConfEngine confSession, String memberUid) {
        if (statisticsView == null) {
            statisticsView = new StatisticsConf(statisticsContainer.getContext().getApplicationContext(), confSession, memberUid);
            statisticsContainer.addView(statisticsView, -1, -1);
        }

        if (statisticsView.isShowing()) {
            statisticsView.hide();
        } else {
            statisticsView.show();
        }
    }

    /**
     * Called from onViewCreated, so getView() is non-null here; the record button has no field and
     * is looked up from the root each time.
     */
    private void setupListeners() {
        backButton.setOnClickListener(this::onBackClicked);
        cameraSwitchView.setOnClickListener(this::onSwitchCameraClicked);
        endCallView.setOnClickListener(this::onEndClicked);
        participantsView.setOnClickListener(this::onParticipantsClicked);
        titleView.setOnClickListener(this::onTitleClicked);
        infoView.setOnClickListener(this::onInfoClicked);
        moreButton.setOnClickListener(this::onMoreClicked);
        getView().findViewById(ViewIds.record_button).setOnClickListener(this::onRecordClicked);
    }

    private void onBackClicked(View v) {
        // The back button does not leave the call; it goes to the controller's
        // checkPermissionOrFloat.
        callController.checkPermissionOrFloat();
    }

    private void onSwitchCameraClicked(View v) {
        ConfManager.getInstance().switchCamera();
    }

    private void onEndClicked(View v) {
        showEndOrLeaveDialog();
    }

    private void onMoreClicked(View v) {
        // The more dialog receives the hosting activity and confInfo.
        ConfMoreDialog.newInstance(requireActivity(), confInfo);
    }

    private void onParticipantsClicked(View v) {
        ConfParticipantListFragment.showParticipantList(getChildFragmentManager(), confInfo);
    }

    private void onTitleClicked(View v) {
        // Tapping the title and tapping the info icon open the same dialog.
        ConfInfoDialog.newInstance(requireActivity(), confInfo);
    }

    private void onInfoClicked(View view) {
        ConfInfoDialog.newInstance(requireActivity(), confInfo);
    }

    private void onRecordClicked(View view) {
        // This overload, bound to the record button, goes to the controller; the no-argument
        // onRecordClicked below toggles full screen instead.
        callController.refreshRecordingState();
    }

    /**
     * With an active share the video page is locked in place and the indicator hidden; with
     * activity but no share, page 0 is opened with swiping on and the controls fade in unless in
     * full screen. When inactive the video page is locked, and with no active participants full
     * screen is cleared on confInfo if set, otherwise the controls fade out.
     */
    @Override
    public void onStateChanged(boolean screenShare, boolean active) {
        if (active) {
            setShareSelected(screenShare);

            if (screenShare) {
                // false skips the page transition animation so the switch is immediate.
                viewPager.setCurrentItem(1, false);
                viewPager.setScrollEnabled(false);
                pageIndicator.setVisibility(View.GONE);
            } else {
                viewPager.setCurrentItem(0, false);
                viewPager.setScrollEnabled(true);
                pageIndicator.setVisibility(View.VISIBLE);
                animateControls(!confInfo.isFullScreen());
            }
        } else {
            setShareSelected(false);
            viewPager.setCurrentItem(1, false);
            viewPager.setScrollEnabled(false);
            pageIndicator.setVisibility(View.GONE);
            if (!hasParticipants()) {
                if (confInfo.isFullScreen()) {
                    confInfo.setFullScreen(false);
                } else {
                    animateControls(false);
                }
            }
        }
    }

    @Override
    public void onAudioClicked(View view) {
        // Both this and onHandRaiseRequested go through the camera permission flow; the flag tells
        // showSharePopup whether to anchor its popup to the tapped view.
        requestPermissionThen(view, false);
    }

    public void onHandRaiseRequested() {
        requestPermissionThen(handButton, true);
    }

    /**
     * Only granted results continue: first the share flow for the view, then a foreground-service
     * start when the grant is new; a denial ends the stream with no action.
     */
    public final void requestPermissionThen(View view, boolean forHandRaise) {
        PermissionHelper.Companion.requestCamera(this).filter(state -> state.granted)
                .doOnNext(state -> updateViewState(view, forHandRaise, state))
                .doOnNext(state -> startForegroundIfNeeded(state))
                .subscribe();
    }

    /**
     * Forwards the view and flag to requestSharePermission; the permission state is not used.
     */
    private void updateViewState(View participantView, boolean forHandRaise, PermissionHelper.PermissionState state) {
        requestSharePermission(participantView, forHandRaise);
    }

    /**
     * Runs only when permission was not granted before this request and the base foreground
     * service is already running, so a service started without camera access is started again with
     * confInfo.
     */
    private void startForegroundIfNeeded(PermissionHelper.PermissionState state) {
        if (!state.getGrantedBefore() && JTBaseForegroundService.isRunning()) {
            JTConfForegroundService.start(requireContext(), confInfo);
        }
    }

    /**
     * Checking requires camera permission and happens only on grant; unchecking is immediate with
     * no request. A denial leaves the box unchecked and setTempHidden unchanged.
     */
    public final void toggleAudioWithPermission(CheckBox checkBox) {
        if (!checkBox.isChecked()) {
            PermissionHelper.Companion.requestCamera(this).filter(state -> state.granted).doOnNext(state -> enableCameraOption(checkBox, state)).subscribe();
            return;
        }
        checkBox.setChecked(false);
        confInfo.setTempHidden(false);
    }

    /**
     * Checks the box and sets confInfo's temp-hidden flag only after the grant, then applies the
     * same foreground-service rule as startForegroundIfNeeded.
     */
    private void enableCameraOption(CheckBox checkBox, PermissionHelper.PermissionState state) {
        checkBox.setChecked(true);
        confInfo.setTempHidden(true);
        if (!state.getGrantedBefore() && JTBaseForegroundService.isRunning()) {
            JTConfForegroundService.start(requireContext(), confInfo);
        }
    }

    /**
     * The Pair carries the view and the camera flag; the Boolean coming out of
     * onScreenShareToggled goes straight to setSpeakerMode, and the stream is disposed when the
     * view is destroyed.
     */
    public final void requestSharePermission(View shareView, boolean isCamera) {
        Observable.just(new Pair(shareView, isCamera)).flatMap(v -> onScreenShareToggled(v))
                .doOnNext(v -> setSpeakerMode((Boolean) v)).compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe();
    }

    /**
     * A view that is not selected starts the flow: a new id is started in CameraManager, then the
     * popup opens. A selected view stops the camera for the conference id and emits FALSE, so
     * setSpeakerMode(false) follows.
     */
    private ObservableSource onScreenShareToggled(Pair pair) {
        View shareView = (View) pair.getFirst();
        if (!shareView.isSelected()) {
            Observable ob = Observable.just(pair);
            return ob.map(v -> prepareAudioState((Pair) v))
                    .flatMap(v -> showSharePopup((Pair) v));
        } else {
            CameraManager.INSTANCE.stop(confInfo.getConfId());
            return Observable.just(Boolean.FALSE);
        }
    }

    // pair holds the (view, opened from hand button) pair and the generated camera id
    private ObservableSource showSharePopup(Pair pair) {
        // The outer pair's first element is the original view and flag pair built in
        // requestSharePermission.
        Pair sharePair = (Pair) pair.getFirst();
        boolean clickCamera = (Boolean) sharePair.getSecond();
        int yOffset = 0;
        View anchorView;
        // From the audio button the popup is anchored to that view and pushed below it by its
        // height plus 24dp; for example a 48px view at density 2 gives 48 + 48 = 96px. From the
        // hand button there is no anchor and no offset.
        if (!clickCamera) {
            anchorView = (View) sharePair.getFirst();
            yOffset = anchorView.getHeight() + DensityUtils.dpToPx(anchorView.getContext(), 24.0F);
        } else {
            anchorView = null;
        }
        // The popup emits an Integer passed to CameraManager.startCamera as the quality, then
        // mapped to TRUE so setSpeakerMode(true) follows each choice.
        return new IconDialogLauncher(requireActivity(), anchorView, (Integer) pair.getSecond(), isFullScreen, viewMode, yOffset).show().doOnNext(v -> setVideoQuality((Integer) v)).map(v -> alwaysTrue((Integer) v));
    }

    public static Boolean alwaysTrue(Integer v) {
        return Boolean.TRUE;
    }

    private void setVideoQuality(Integer quality) {
        CameraManager.INSTANCE.startCamera(confInfo.getConfId(), quality);
    }

    /**
     * Generates a session id, starts CameraManager with it and nests the incoming pair inside a
     * new Pair with that id, which is why showSharePopup unwraps two levels.
     */
    public static Pair prepareAudioState(Pair pair) {
        int id = SessionManager.generateId();
        CameraManager.INSTANCE.start(id);
        return new Pair(pair, id);
    }

    /**
     * With one device or none there is nothing to switch. With Bluetooth present a menu lists
     * every device; otherwise the button's selected state is flipped and passed to
     * selectDefaultDevice. For {EARPIECE, SPEAKER_PHONE} with the button unselected it becomes
     * selected and selectDefaultDevice(true) is called.
     */
    @Override
    public void onAudioRouteClicked(View v) {
        AudioSystem audioSystem = AudioSystem.INSTANCE;
        Set<AudioDevice> devices = audioSystem.getDevices();
        if (devices.size() <= 1) {
            return;
        }
        if (devices.contains(AudioDevice.BLUETOOTH)) {
            showAudioRouteMenu(v);
        } else {
            boolean nextIsSpeaker = !v.isSelected();
            v.setSelected(nextIsSpeaker);
            audioSystem.selectDefaultDevice(nextIsSpeaker);
        }
    }

    /**
     * Adds one item per device in getDevices iteration order; the item ids 0 to 3 are the contract
     * read back by onAudioRouteSelected.
     */
    public final void showAudioRouteMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.setGravity(Gravity.START);
        popupMenu.setForceShowIcon(true);
        Menu menu = popupMenu.getMenu();

        // Large icons are used unless the small_screen resource is true; in a right-to-left layout
        // every item is added without an icon.
        boolean hasBigScreen = !getResources().getBoolean(BoolRes.small_screen);
        boolean isRtl = IntentUtils.isRtlLayout(v.getContext());
        int index = 0;
        for (AudioDevice audioDevice : AudioSystem.INSTANCE.getDevices()) {
            String title;
            int titleIcon;
            int itemId;
            switch (audioDevice) {
                case WIRED_HEADSET:
                    title = getString(StringIds.audio_route_headset);
                    itemId = 2;
                    titleIcon = hasBigScreen ? DrawableIds.ic_route_headset : DrawableIds.ic_route_headset_small;
                    break;
                case BLUETOOTH:
                    title = getString(StringIds.audio_route_bluetooth);
                    itemId = 3;
                    titleIcon = hasBigScreen ? DrawableIds.ic_route_bluetooth : DrawableIds.ic_route_bluetooth_small;
                    break;
                case SPEAKER_PHONE:
                    title = getString(StringIds.audio_route_speaker);
                    itemId = 1;
                    titleIcon = hasBigScreen ? DrawableIds.ic_route_speaker : DrawableIds.ic_route_speaker_small;
                    break;
                case EARPIECE:
                default:
                    title = getString(StringIds.audio_route_earpiece);
                    itemId = 0;
                    titleIcon = hasBigScreen ? DrawableIds.ic_route_earpiece : DrawableIds.ic_route_earpiece_small;
                    break;
            }
            MenuItem menuItem;
            // index++ gives items ascending order values in the device iteration order, so the
            // menu keeps that order.
            menuItem = menu.add(0, itemId, index++, title);
            menuItem.setIcon(isRtl ? null : AppCompatResources.getDrawable(v.getContext(),
                    titleIcon));
        }
        popupMenu.setOnMenuItemClickListener(item -> onAudioRouteSelected(item));
        popupMenu.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The camera preview dialog is dismissed on every configuration change, such as a
        // rotation.
        FragmentDialogs.dismissDialogByTag(requireActivity()
                .getSupportFragmentManager(), CameraPreviewDialog.class.getName());
    }

    /**
     * An enabled icon is tinted opaque white and a disabled one white at 15% alpha; the tint goes
     * onto the icon's current drawable, so calling again re-tints it.
     */
    public final void setButtonEnabled(ImageView iconView, boolean enable) {
        int color = enable ? 0xffffffff : ColorUtils.withAlpha(0xffffffff, 0.15f);
        iconView.setImageDrawable(DrawableUtils.tintDrawable(iconView.getDrawable(), color));
        iconView.setEnabled(enable);
    }

    /**
     * Switches every control in both bars together; the overlay panel and recording icon are not
     * affected.
     */
    @Override
    public void setControlsEnabled(boolean enable) {
        backButton.setEnabled(enable);
        cameraSwitchView.setEnabled(enable);
        setButtonEnabled(participantsView, enable);
        setButtonEnabled(endCallView, enable);
        setButtonEnabled(infoView, enable);
        titleView.setEnabled(enable);
        videoButton.setEnabled(enable);
        micButton.setEnabled(enable);
        audioRouteButton.setEnabled(enable);
        handButton.setEnabled(enable);
        moreButton.setEnabled(enable);
    }

    public final void updateTopMargin() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topContainer.getLayoutParams();
        // In full screen the top bar sits viewMode plus 20dp from the top, otherwise layoutMode;
        // for example viewMode 60 at density 2 gives 60 + 40 = 100px.
        layoutParams.topMargin = isFullScreen ? viewMode + DensityUtils.dpToPx(requireContext(), 20.0F) : layoutMode;
        topContainer.setLayoutParams(layoutParams);
    }

    /**
     * Leaves the conference through ConfManager; the argument only satisfies the stream signature.
     */
    public static void releaseMediaSession(Boolean confirmed) {
        ConfManager.getInstance().leaveConf();
    }

    @Override
    public void showOverlayPanel(String callTitle, long time) {
        // Returns early while an overlay is shown, so repeated calls never stack panels.
        if (overlayContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        View overlay = View.inflate(getContext(), LayoutIds.conf_overlay, null);
        Toolbar toolbar = overlay.findViewById(ViewIds.toolbar);
        TextView titleView = overlay.findViewById(ViewIds.overlay_title);
        TextView timeView = overlay.findViewById(ViewIds.overlay_time);
        ViewGroup muteSettingView = overlay.findViewById(ViewIds.overlay_mute_setting);
        CheckBox autoMuteChecker = overlay.findViewById(ViewIds.overlay_mute_check);
        ViewGroup disableSettingView = overlay.findViewById(ViewIds.overlay_disable_setting);
        CheckBox autoDisableChecker = overlay.findViewById(ViewIds.overlay_disable_check);
        ViewGroup disableAudioSettingView = overlay.findViewById(ViewIds.overlay_audio_setting);
        CheckBox autoDisableAudioChecker = overlay.findViewById(ViewIds.overlay_audio_check);
        ProgressBar progressBar = overlay.findViewById(ViewIds.overlay_progress);
        // The three checkboxes start from confInfo's joinable, alive and temp-hidden flags; each
        // row click writes its box's new state back to the matching flag.
        autoMuteChecker.setChecked(confInfo.isJoinable());
        autoDisableChecker.setChecked(confInfo.isAlive());
        autoDisableAudioChecker.setChecked(confInfo.isTempHidden());
        // Item id 1 is not checked by the listener; any toolbar item click goes to
        // onEndMenuItemSelected.
        toolbar.getMenu().add(0, 1, 0, StringIds.conf_end_menu)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(item -> onEndMenuItemSelected(item));
        muteSettingView.setOnClickListener(v -> onAutoMuteClicked( autoMuteChecker, v));
        disableSettingView.setOnClickListener(v -> onAutoVideoClicked(autoDisableChecker, v));
        disableAudioSettingView.setOnClickListener(v -> onAudioOptionClicked(autoDisableAudioChecker, v));
        // This titleView is the overlay's local view and hides the fragment field of the same
        // name.
        titleView.setOnClickListener(v -> showNameDialog(callTitle, v));
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        // Pushes the toolbar below the status bar or notch so it stays tappable.
        titleParams.topMargin = NotchUtils.getStatusBarOrNotchHeight(requireActivity());
        toolbar.setLayoutParams(titleParams);
        progressBar.setIndeterminateDrawable(DrawableUtils.tintDrawable(progressBar.getIndeterminateDrawable(), Color.GRAY));
        BackgroundUtils.setPrimaryBackground(muteSettingView);
        BackgroundUtils.setPrimaryBackground(disableSettingView);
        BackgroundUtils.setPrimaryBackground(disableAudioSettingView);
        toolbar.setTitle(callTitle);
        titleView.setText(callTitle);
        // Medium date style with short time style, as formatted by ConfScheduleUtils.
        String dateTime = ConfScheduleUtils.formatDateTimeWithStyles(time, DateFormat.MEDIUM, DateFormat.SHORT);
        timeView.setText(dateTime);
        overlayContainer.addView(overlay);
        overlayContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true to mark the click consumed; the conference ends only after the user confirms.
     */
    private boolean onEndMenuItemSelected(MenuItem item) {
        new ConfirmDialog.Builder(this)
                .setMessage(getString(StringIds.conf_end_message))
                .setConfirmText(getString(StringIds.conf_stop))
                .setCancelText(getString(StringIds.cancel)).build().observe().filter(confirmed -> confirmed)
                .doOnNext(confirmed -> leaveConference(confirmed)).subscribe();
        return true;
    }

    private void leaveConference(Boolean confirmed) {
        ConfManager.getInstance().endConf(confInfo);
    }

    /**
     * Removing all children lets the next showOverlayPanel pass its visibility check and inflate a
     * fresh panel.
     */
    @Override
    public void clearOverlay() {
        overlayContainer.removeAllViews();
        overlayContainer.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes while its views are recreated, so
        // onViewCreated runs again and rebinds every view field, listener and a new controller.
        setRetainInstance(true);
    }

    /**
     * Views are bound first because setupListeners, the controller and refreshControls touch them;
     * the last three calls replay the current share, margin and full-screen state so the new views
     * match confInfo at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statisticsContainer = view.findViewById(ViewIds.statistics_container);
        viewPager = view.findViewById(ViewIds.view_pager);
        pageIndicator = view.findViewById(ViewIds.page_indicator);
        topContainer = view.findViewById(ViewIds.top_container);
        backButton = view.findViewById(ViewIds.back_button);
        cameraSwitchView = view.findViewById(ViewIds.switch_camera);
        endCallView = view.findViewById(ViewIds.end_call);
        participantsView = view.findViewById(ViewIds.participants);
        titleView = view.findViewById(ViewIds.title);
        timer = view.findViewById(ViewIds.timer);
        recordingIcon = view.findViewById(ViewIds.recording_icon);
        infoView = view.findViewById(ViewIds.info);
        bottomContainer = view.findViewById(ViewIds.bottom_container);
        videoButton = view.findViewById(ViewIds.video_button);
        micButton = view.findViewById(ViewIds.mic_button);
        audioRouteButton = view.findViewById(ViewIds.audio_route_button);
        handButton = view.findViewById(ViewIds.hand_button);
        moreButton = view.findViewById(ViewIds.more_button);
        controlsPanel = view.findViewById(ViewIds.controls_panel);
        overlayContainer = view.findViewById(ViewIds.overlay_container);
        setupListeners();
        callController = new NameCardPreviewFragment(confInfo);
        callController.setControls(this);
        // setControls must come before bindControls so the controller already has this fragment
        // when binding.
        callController.bindControls();
        confInfo.addParticipantListener(this);
        confInfo.addNotifyListener(this);
        confInfo.addStateListener(confStateListener);
        refreshControls();
        setupViewPager();
        onScreenShareChanged();
        updateTopMargin();
        confStateListener.onFullScreenChanged(confInfo.isFullScreen());
        AudioSystem.INSTANCE.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, including returning from another screen.
        callController.updateNavigationBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with detachFromConf in onStop, so the controller's state listener is active only
        // while the fragment is started.
        callController.registerStateListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        callController.detachFromConf();
    }

    private void showNameDialog(String name, View nameView) {
        // Opens a FragmentHolder tagged with the call title; no result is used.
        new FragmentHolder.Builder(this).setTag(name).build().observeFragment().subscribe();
    }

    /**
     * Flips the box first and then stores its new state, keeping the box and confInfo's joinable
     * flag equal.
     */
    private void onAutoMuteClicked(CheckBox autoMuteChecker, View v) {
        autoMuteChecker.setChecked(!autoMuteChecker.isChecked());
        confInfo.setJoinable(autoMuteChecker.isChecked());
    }

    /**
     * Same flip-then-store pattern for confInfo's alive flag.
     */
    private void onAutoVideoClicked(CheckBox autoDisableChecker, View v) {
        autoDisableChecker.setChecked(!autoDisableChecker.isChecked());
        confInfo.setAlive(autoDisableChecker.isChecked());
    }

    private void onAudioOptionClicked(CheckBox autoDisableChecker, View v) {
        // Uses the permission-gated path, so checking this box can wait on the camera permission
        // dialog.
        toggleAudioWithPermission(autoDisableChecker);
    }

    public int getBottomHeight() {
        // Reports 0 before the bottom bar has been laid out.
        return bottomContainer.getHeight();
    }

    /**
     * A selected video button stops: it is deselected unless this user is the one sharing, and
     * setMicEnabled(false) is called. Otherwise, if ConfManager reports a current uid that is
     * non-empty and not this user, the busy dialog is shown; an empty uid or this user's own uid
     * goes on to the permission flow.
     */
    @Override
    public void onShareClicked(View v) {
        if (videoButton.isSelected()) {
            if (!confInfo.isScreenShareBySelf()) {
                videoButton.setSelected(false);
            }
            ConfManager.getInstance().setMicEnabled(false);
        } else {
            // 如果是其他人正在开启共享
            if (!TextUtils.isEmpty(ConfManager.getInstance().getCurrentUid())
                    && !TextUtils.equals(ConfManager.getInstance().getCurrentUid(), JTProfileManager.getInstance().getUserId())) {
                showControlledDialog();
            } else {
                checkPermissionAndOpen();
            }
        }
    }

    public final void showControlledDialog() {
        // Falls back to an empty name when the sharing participant is not found, so the message
        // still formats.
        ConfParticipant participant = confInfo.findParticipant(confInfo.getScreenShareUid());
        String name = participant != null ? participant.getPerson().getDisplayName() : "";
        // Informational only: a single OK button and the result is not used.
        new ConfirmDialog.Builder(this)
                .setMessage(getString(StringIds.conf_share_busy, name))
                .setConfirmText(getString(StringIds.ok))
                .build()
                .observe()
                .subscribe();
    }

    /**
     * The overlay permission is checked first; without it the rationale is shown and no capture
     * permission is requested.
     */
    public final void checkPermissionAndOpen() {
        if (!checkOverlayPermission()) {
            return;
        }
        new PermissionRequester(this)
                .request()
                .map(v -> handleShareStart((Boolean) v))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe();
    }

    /**
     * Maps the ids written by showAudioRouteMenu back to devices; any unknown id falls to
     * EARPIECE. Returns true to consume the click.
     */
    public static boolean onAudioRouteSelected(MenuItem item) {
        AudioDevice device;
        switch (item.getItemId()) {
            case 1:
                device = AudioDevice.SPEAKER_PHONE;
                break;
            case 2:
                device = AudioDevice.WIRED_HEADSET;
                break;
            case 3:
                device = AudioDevice.BLUETOOTH;
                break;
            default:
                device = AudioDevice.EARPIECE;
                break;
        }
        AudioSystem.INSTANCE.selectDevice(device);
        return true;
    }

    /**
     * Ignored until ConfInfo.isFinishedState holds for the current info state; then full screen
     * toggles only when swiping is on or someone is active, the same condition that lets the
     * controls show.
     */
    public void onRecordClicked() {
        if (!ConfInfo.isFinishedState(confInfo.getInfoState())) {
            return;
        }
        if (hasParticipants() || viewPager.scrollEnabled) {
            confInfo.setFullScreen(!confInfo.isFullScreen());
        }
    }

    public static void setSpeakerMode(Boolean confirmed) {
        ConfManager.getInstance().setSpeakerEnabled(confirmed);
    }

    /**
     * Capture is acquired and the mic enabled only when permission was granted and
     * ConfInfo.isActiveState holds; any other outcome releases capture for this conference id. The
     * grant result is passed on unchanged.
     */
    private Boolean handleShareStart(Boolean granted) {
        if (granted && ConfInfo.isActiveState(confInfo.getInfoState())) {
            videoButton.setSelected(true);
            ScreenCaptureManager.getInstance().acquire(confInfo.getConfId());
            ConfManager.getInstance().setMicEnabled(true);
        } else {
            ScreenCaptureManager.getInstance().release(confInfo.getConfId());
        }
        return granted;
    }

    public final boolean checkOverlayPermission() {
        // Returning false tells checkPermissionAndOpen to stop; the rationale dialog is the only
        // follow-up.
        if (OverlayPermissionUtils.canDrawOverlays(getContext())) {
            return true;
        } else {
            DialogUtils.showPermissionRationale((RxAppCompatActivity) requireActivity());
            return false;
        }
    }

    public final void setShareSelected(boolean screenShare) {
        videoButton.setSelected(screenShare);
    }

    public final boolean isSharing() {
        return confInfo.isSharing();
    }

    public final boolean hasParticipants() {
        // True when at least one participant id is in the active set, the set ConfViewFragment
        // shows.
        return confInfo.getActiveParticipantIds().size() > 0;
    }

    /**
     * Every registration from onViewCreated is removed here, before the views go away.
     */
    @Override
    public void onDestroyView() {
        AudioSystem.INSTANCE.removeListener(this);
        confInfo.removeParticipantListener(this);
        confInfo.removeNotifyListener(this);
        confInfo.removeStateListener(confStateListener);
        // The statistics view is hidden, detached from its parent and dropped so the next
        // showStatistics builds one in the new container; the retained instance would otherwise
        // keep the old one.
        if (statisticsView != null) {
            if (statisticsView.isShowing()) {
                statisticsView.hide();
            }
            if (statisticsView.getParent() != null) {
                ((ViewGroup) statisticsView.getParent()).removeView(statisticsView);
            }
            statisticsView = null;
        }
        // Dialogs are found by their class names as tags, the same scheme onConfigurationChanged
        // uses.
        FragmentDialogs.dismissDialogByTag(requireActivity().getSupportFragmentManager(), ConfInfoDialog.class.getName());
        FragmentDialogs.dismissDialogByTag(requireActivity().getSupportFragmentManager(), ConfMoreDialog.class.getName());
        FragmentDialogs.dismissDialogByTag(requireActivity().getSupportFragmentManager(), CameraPreviewDialog.class.getName());
        // Cancelled before super so no fade keeps animating a view that is being destroyed.
        cancelAnimation();
        super.onDestroyView();
    }

    @Override
    public boolean isBackHandled() {
        // Back is consumed only to close a showing statistics view; otherwise the caller handles
        // it.
        if (statisticsView != null && statisticsView.isShowing()) {
            statisticsView.hide();
            return true;
        }
        return false;
    }

    @Override
    public void onPreviewChanged(boolean show) {

    }

    /**
     * Forwards the state to both pages, so both page fields must already be set by the pager, then
     * recomputes the top margin from the new full-screen flag.
     */
    @Override
    public void setLayoutState(boolean fullScreen, int statusBarHeight) {
        super.setLayoutState(fullScreen, statusBarHeight);
        this.audioFragment.setLayoutState(fullScreen, statusBarHeight);
        confViewFragment.setLayoutState(fullScreen, statusBarHeight);
        updateTopMargin();
    }

    /**
     * Reads the current alpha before cancelling so an interrupted fade continues from where it
     * stopped; for example at alpha 0.4 a show request animates 0.4 to 1 over 200 ms. No animator
     * is built when the panel is already at the target.
     */
    public void animateControls(boolean show) {
        float alpha = controlsPanel.getAlpha();
        cancelAnimation();
        if (show && alpha != 1f) {
            alphaAnimator = ObjectAnimator.ofFloat(controlsPanel, "alpha", alpha, 1f).setDuration(200);
        } else if (!show && alpha != 0f) {
            alphaAnimator = ObjectAnimator.ofFloat(controlsPanel, "alpha", alpha, 0f).setDuration(200);
        }
        // cancelAnimation has just nulled the field, so this starts only an animator built in this
        // call.
        if (alphaAnimator != null) {
            alphaAnimator.start();
        }
    }

    public final void cancelAnimation() {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
    }

    public final void showEndOrLeaveDialog() {

        // While sharing, the end-call button shows an end or leave confirm whose text depends on
        // chairman, isSpecialUid and isVideo; otherwise it opens a member picker.
        if (confInfo.isSharing()) {
            boolean chairman = confInfo.getSelfParticipant().isChairman();
            int titleId;
            if (!confInfo.isSpecialUid()) {
                titleId = chairman ? StringIds.conf_end_call_host : StringIds.conf_end_call;
            } else {
                titleId = confInfo.isVideo() ? chairman ? StringIds.conf_end_call_host_video : StringIds.conf_end_call_video
                        : chairman ? StringIds.conf_end_call_host_voice : StringIds.conf_end_call_voice;
            }
            new ConfirmDialog.Builder(this)
                    .setMessage(getString(titleId))
                    .setConfirmText(getString(chairman ? !confInfo.isSpecialUid() ? StringIds.conf_end_call_confirm : confInfo.isVideo() ? StringIds.conf_end_call_confirm_video : StringIds.conf_end_call_confirm_voice : StringIds.ok))
                    .setCancelText(chairman ? getString(StringIds.cancel) : "").build().observe()
                    .zipWith(Observable.just(chairman), (confirmed, isChairman) -> logicalAnd(confirmed, isChairman))
                    .filter(allowed -> unboxBoolean((boolean) allowed))
                    .doOnNext(allowed -> releaseMediaSession(allowed)).subscribe();
        } else {
            if (confInfo.isSpecialUid()) {
                // For a special-uid conference the picker lists members of the group given by
                // confInfo.getUid, with current participants disabled, and the chosen people are
                // sent to inviteMembers.
                new PickUserDialogLauncher.Builder(getChildFragmentManager(), "type_members")
                        .setGroupId(confInfo.getUid())
                        .setDisabledUids(confInfo.getParticipantUids())
                        .setTitleText(getString(confInfo.isVideo() ? StringIds.conf_add_members_video : StringIds.conf_add_members_voice))
                        .setActionText(getString(StringIds.conf_add_members_action)).build().createResultStream()
                        .flatMap(v -> buildMemberObservable((PeopleGroup) v))
                        .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe();
            } else {
                // Otherwise the picker shares the conference number: each chosen person gets an
                // invitation text message, then one notice is shown.
                new PickUserDialogLauncher.Builder(getChildFragmentManager(), "type_share_conf")
                        .setConfNumber(confInfo.getConfNumber())
                        .setDisabledUids(confInfo.getParticipantUids()).build().createResultStream()
                        .doOnNext(v -> sendConfInvitation((PeopleGroup) v))
                        .doOnNext(v -> showSentNotice((PeopleGroup) v))
                        .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe();
            }
        }
    }

    /**
     * Non-null Booleans are required; unboxing a null here would throw.
     */
    public static Boolean logicalAnd(Boolean a, Boolean b) {
        return a && b;
    }

    private static boolean unboxBoolean(boolean a) {
        return a;
    }

    /**
     * Returns the invite call's stream, which flatMap subscribes to.
     */
    private ObservableSource buildMemberObservable(PeopleGroup v) {
        return ConfScheduleApi.inviteMembers(confInfo, v.getPeople());
    }

    private void sendConfInvitation(PeopleGroup peopleGroup) {
        // Three lines: the intro, the app name with the formatted conference number, and a link
        // string built from the raw conference number.
        String inviteText = getString(StringIds.conf_invite_intro) + "\n"
                + getString(StringIds.conf_invite_number, getString(StringIds.app_name), PhoneNumberFormat.format(confInfo.getConfNumber())) + "\n"
                + getString(StringIds.conf_invite_link, confInfo.getConfNumber());
        // One message is sent per chosen person; an empty pick sends nothing.
        for (Person person : (List<Person>) peopleGroup.getPeople()) {
            ImShareMessageSender.sendTextMessage(inviteText, person);
        }
    }

    public static void showSentNotice(PeopleGroup v) {
        // Shown once per pick result after the sends are issued, whatever the number of people.
        MessageUtils.showInfoMessage(StringIds.conf_invite_sent);
    }

    /**
     * The audio page: every participant as a tile of avatar, name and status, in as many columns
     * as the screen takes (at most four). Kept current while the page has a view.
     */
    public static class AudioFragment extends ConfBaseFragment implements ConfInfo.ConfParticipantListener {
        /**
         * Built over confInfo.getParticipants(), so the positions passed to the notify calls below
         * must index that same list.
         */
        public ConfGridRvAdapter adapter;

        public static AudioFragment newInstance() {
            return new AudioFragment();
        }

        @Override
        public int getLayoutId() {
            return LayoutIds.fragment_conf_page;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            RecyclerView list = view.findViewById(ViewIds.conf_page_list);
            list.setLayoutManager(new GridLayoutManager(requireContext(), clampColumns(4)));
            adapter = new ConfGridRvAdapter(confInfo.getParticipants(), false);
            list.setAdapter(adapter);
            // Registered only after the adapter exists, so no callback can reach a null adapter.
            confInfo.addParticipantListener(this);
        }

        @Override
        public void onDestroyView() {
            // Removed before super so no callback arrives for a destroyed list.
            confInfo.removeParticipantListener(this);
            super.onDestroyView();
        }

        @Override
        public void onParticipantsAdded(int position, List<ConfParticipant> confParticipants) {
            // Inserts as many rows as the reported list holds, starting at position.
            adapter.notifyItemRangeInserted(position, confParticipants.size());
        }

        @Override
        public void onParticipantAdded(int position, ConfParticipant confParticipant, boolean hasBindSurface) {
            adapter.notifyItemInserted(position);
        }

        @Override
        public void onParticipantsRemoved(int position, List<ConfParticipant> confParticipants) {
            adapter.notifyItemRangeRemoved(position, confParticipants.size());
        }

        @Override
        public void onParticipantRemoved(int position, ConfParticipant confParticipant, boolean keepBindSurface) {
            adapter.notifyItemRemoved(position);
        }

        @Override
        public void onParticipantsRangeUpdated(int position, int count, int flag) {
            // Any range update redraws those rows whatever the flag.
            adapter.notifyItemRangeChanged(position, count);
        }

        @Override
        public void onParticipantUpdated(int position, ConfParticipant confParticipant, int typeChanged) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * The video page: the participants with video on (the conference's active ids, in participant
     * order), each as a video tile with its name, refreshed when that set changes.
     */
    public static class ConfViewFragment extends ConfBaseFragment {
        public ConfVideoAdapter adapter;
        /**
         * Rebuilds the video list from scratch whenever the active set changes; the null check
         * covers a call before onViewCreated set the adapter.
         */
        public final ConfInfo.ConfStateListener activeListener = new ConfInfo.ConfStateListener() {
            @Override
            public void onActiveParticipantsChanged() {
                if (adapter != null) {
                    adapter.refreshData(videoParticipants(), Integer.MAX_VALUE, true, false);
                }
            }
        };

        public static ConfViewFragment newInstance() {
            return new ConfViewFragment();
        }

        @Override
        public int getLayoutId() {
            return LayoutIds.fragment_conf_page;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            RecyclerView list = view.findViewById(ViewIds.conf_page_list);
            list.setLayoutManager(new GridLayoutManager(requireContext(), clampColumns(2)));
            // Starts from the active participants at creation; later changes arrive through
            // activeListener.
            adapter = new ConfVideoAdapter(LayoutIds.item_conf_video, videoParticipants(), false, true);
            list.setAdapter(adapter);
            // Added after the adapter is set so the first refresh finds it.
            confInfo.addStateListener(activeListener);
        }

        @Override
        public void onDestroyView() {
            // Removed before super so no refresh targets a destroyed list.
            confInfo.removeStateListener(activeListener);
            super.onDestroyView();
        }

        /**
         * Keeps participant order and filters by uid membership in the active ids: participants
         * [A, B, C] with active ids {C, A} give [A, C]. A new list is built on each call.
         */
        public final List<ConfParticipant> videoParticipants() {
            List<ConfParticipant> videos = new java.util.ArrayList<>();
            for (ConfParticipant participant : confInfo.getParticipants()) {
                if (confInfo.getActiveParticipantIds().contains(participant.getPerson().getUid())) {
                    videos.add(participant);
                }
            }
            return videos;
        }
    }
}
