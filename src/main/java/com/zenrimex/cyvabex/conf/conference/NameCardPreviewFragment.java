/*
 * Drives the conference screen's controls from conference state: it receives ConfInfo callbacks
 * and turns them into calls on the TaskState held in controls, plus toasts through MessageUtils.
 * Reads and actions go through a ConfInfoWrapper over the same ConfInfo. setControls must run
 * before registerStateListener, because registration replays the current state into
 * onInfoStateChanged at once and that path uses controls. Click handlers and event waits are bound
 * to the ConfFragment's DESTROY_VIEW, and detachFromConf unregisters the listener when the screen
 * moves to the float window.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import account.EventBus;
import account.ViewClickObservables;

import app.lifecycle2.ConfEvent;

import app.group.ConfManager;

import com.trello.rxlifecycle4.android.FragmentEvent;

import app.res.ResourceIds;
import app.res.StringIds;

import app.util2.DensityUtils;
import app.util2.MessageUtils;

import app.window.ActivityWindowKt;

import java.lang.ref.WeakReference;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public class NameCardPreviewFragment extends ConfInfo.ConfStateListener {
    public ConfInfoWrapper infoWrapper;
    public TaskState controls;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates this
     * object, and the retry reset runs there.
     */
    public Handler handler = new Handler();
    public ConfInfo confInfo;
    private static final int RETRY_INTERVAL = 500;
    private static final int MAX_RETRY_COUNT = 3;
    public WeakRunnable retryRunnable;
    /**
     * Counts recent showStatisticsWithRetry calls; cleared by the delayed reset, by
     * resetRetryCount and when the statistics show.
     */
    public int retryCount;

    public boolean isSelfMutedOrSilent() {
        return infoWrapper.isSelfMuted();
    }

    public NameCardPreviewFragment(ConfInfo confInfo) {
        this.confInfo = confInfo;
        infoWrapper = new ConfInfoWrapper(confInfo);
        retryRunnable = new WeakRunnable(this);
    }

    // The statistics show only after MAX_RETRY_COUNT calls, each within RETRY_INTERVAL of the previous one.
    public void showStatisticsWithRetry() {
        // Dropping the pending reset first keeps a quick series of calls counting. Trace: calls at
        // 0 ms, 300 ms and 600 ms give counts 1, 2 and 3, and the third shows the statistics; if
        // 500 ms pass after the second call, the reset sets the count to 0 and the next call
        // starts over at 1.
        handler.removeCallbacks(retryRunnable);
        if (++retryCount < MAX_RETRY_COUNT) {
            handler.postDelayed(retryRunnable, RETRY_INTERVAL);
        } else {
            // Cleared before showing, so another full series of calls is needed for the next
            // display.
            retryCount = 0;
            controls.showStatistics(ConfManager.getInstance().getCallEngine(), infoWrapper.uid());
        }
    }

    // Resets the call counter without keeping the presenter alive.
    public static class WeakRunnable implements Runnable {
        public WeakReference<NameCardPreviewFragment> fragment;

        public WeakRunnable(NameCardPreviewFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            // If the object has already been collected, a queued reset does nothing.
            NameCardPreviewFragment f = fragment == null ? null : fragment.get();
            if (f != null) {
                f.resetRetryCount();
            }
        }
    }

    public final void resetRetryCount() {
        retryCount = 0;
    }

    public void setControls(TaskState controls) {
        this.controls = controls;
    }

    public void leaveConference() {
        infoWrapper.leaveConf();
    }

    public void checkPermissionOrFloat() {
        // On success the activity is finished; when overlay permission is missing, the permission
        // dialog shows instead.
        if (!infoWrapper.showFloatWindow(controls.getContext(), true)) {
            controls.showPermissionDialog();
        }
    }

    public void registerStateListener() {
        infoWrapper.addStateListener(this);
    }

    public void detachFromConf() {
        // The float window is requested even without overlay permission, in which case nothing is
        // shown, yet the listener is still removed and the timer stopped.
        infoWrapper.enterFloatWindow(controls.getContext());
        infoWrapper.removeStateListener(this);
        controls.stopTimer();
    }

    public void stopConference() {
        infoWrapper.stopConf();
    }

    public void updateNavigationBar() {
        applyNavigationBar(controls.getConfFragment().requireActivity());
    }

    public final void applyNavigationBar(Activity root) {
        // Hides the bar only when the device has one and it is still visible.
        if (DensityUtils.hasNavigationBar(root)) {
            if (!DensityUtils.isNavigationBarHidden(root)) {
                ActivityWindowKt.hideNavigationBar(root);
            }
        }
    }

    public void bindControls() {
        // The name is set first; each button then gets a throttled click stream that ends when the
        // fragment's view is destroyed, so no handler outlives the views it touches.
        updateNameText();
        ViewClickObservables.ViewClickFactory factory = ViewClickObservables.factory;
        ConfFragment fragment = controls.getConfFragment();

        factory.throttledClicks(controls.getVideoButton())
                .doOnNext(v -> onVideoButtonClicked(v))
                .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe();

        factory.throttledClicks(controls.getMicButton())
                .doOnNext(v -> onMicButtonClicked(v))
                .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe();

        factory.throttledClicks(controls.getAudioRouteButton())
                .doOnNext(v -> handleAudioRouteClick(v))
                .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe();

        factory.throttledClicks(controls.getHandButton())
                .doOnNext(v -> onHandButtonClicked(v))
                .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe();
    }

    private void handleAudioRouteClick(View v) {
        controls.onAudioRouteClicked(controls.getAudioRouteButton());
    }

    private void onHandButtonClicked(View v) {
        controls.onAudioClicked(controls.getHandButton());
    }

    private void onVideoButtonClicked(View v) {
        controls.onShareClicked(controls.getVideoButton());
    }

    private void onMicButtonClicked(View v) {
        controls.onMicClicked(controls.getMicButton());
    }

    public final void updateNameText() {
        controls.setNameText(infoWrapper.displayName());
    }

    public void refreshRecordingState() {
        if (confInfo.getSelfParticipant().isChairman()) {
            // For the chairman, recording is enabled only in the finished state and when there is
            // more than one participant or an engine session exists; for example a chairman alone
            // with no session id gets false. Other members get the record prompt instead.
            boolean enableRecording = infoWrapper.isFinished() &&
                    (infoWrapper.participants().size() > 1 || infoWrapper.hasActiveSession());
            controls.onRecordingStateChanged(enableRecording);
        } else {
            controls.showRecordPrompt();
        }
    }

    @Override
    public void onMuteAllChanged(boolean isMute) {
        // Four toasts: chairman or member, crossed with mute on or off; turning mute on uses the
        // positive icon, turning it off the negative one.
        if (confInfo.getSelfParticipant().isChairman()) {
            if (isMute) {
                MessageUtils.showMessage(StringIds.conf_mute_all_on_host, ResourceIds.ic_toast_positive);
            } else {
                MessageUtils.showMessage(StringIds.conf_mute_all_off_host, ResourceIds.ic_toast_negative);
            }
        } else {
            if (isMute) {
                MessageUtils.showMessage(StringIds.conf_mute_all_on, ResourceIds.ic_toast_positive);
            } else {
                MessageUtils.showMessage(StringIds.conf_mute_all_off, ResourceIds.ic_toast_negative);
            }
        }
    }

    @Override
    public void onChairmanChanged(String cookie, String chairman) {
        // Checks the new chairman against the local uid first, then cookie; when neither matches,
        // the name comes from the conference info, not from the chairman argument.
        if (TextUtils.equals(chairman, JTProfileManager.getInstance().getUid())) {
            controls.onPreviewChanged(true);
            MessageUtils.showMessage(StringIds.conf_you_are_host, ResourceIds.ic_toast_host);
        } else if (TextUtils.equals(cookie, JTProfileManager.getInstance().getUid())) {
            controls.onPreviewChanged(false);
            MessageUtils.showMessage(StringIds.conf_you_are_no_longer_host, ResourceIds.ic_toast_host);
        } else {
            MessageUtils.showMessage(infoWrapper.chairmanName() + controls.getContext().getString(StringIds.conf_is_now_host), ResourceIds.ic_toast_host);
        }
    }

    public static ObservableSource<ConfEvent> observeConfEvents(Boolean v) {
        // Emits only the first ConfEvent posted after subscription and then completes; the Boolean
        // argument is not read. If the bus completes with no event, the stream ends in an error.
        return EventBus.INSTANCE.toObservable(ConfEvent.class).firstOrError().toObservable();
    }

    private void showOverlayPanelFromSession(Boolean v) {
        // Reads the engine session without a null check, so it relies on a session being present
        // when the finished state arrives.
        controls.showOverlayPanel(ConfManager.getInstance().getEngine().getSession().getTitle(), ConfManager.getInstance().getEngine().getSession().getStartTime());
    }

    private void onConfEventClearOverlay(ConfEvent v) {
        controls.clearOverlay();
    }

    private void onConfEventRefresh(ConfEvent v) {
        refreshSharingState();
        controls.startTimer();
        updateNameText();
    }

    @Override
    public void onInfoStateChanged(int oldState, int newState) {
        // The joined toast shows only for an auto-join moving from waiting to finished: a
        // non-special uid gets the plain text, a special one the video or audio variant by
        // conference type.
        if (infoWrapper.isAutoJoin() && ConfInfo.isWaitingState(oldState) && ConfInfo.isFinishedState(newState)) {
            MessageUtils.showText(
                    controls.getContext().getString(
                        !infoWrapper.isSpecialUid() ? StringIds.conf_joined : infoWrapper.isVideo() ? StringIds.conf_joined_video : StringIds.conf_joined_audio
                        )
                    );
        }
        if (ConfInfo.isInProgressState(newState)) {
            // The camera follows hasVideo whenever the new state is in progress.
            ConfManager.getInstance().setCameraEnabled(confInfo, infoWrapper.hasVideo());
        }
        if (ConfInfo.isWaitingState(newState)) {
            if (infoWrapper.isSpecialUid()) {
                controls.showRecordingLabel();
            } else {
                controls.showConnecting();
            }
        } else if (ConfInfo.isInProgressState(newState)) {
            controls.setTimerText(StringIds.conf_in_progress);
        } else if (ConfInfo.isFinishedState(newState)) {
            // Skipped for the replay from registerStateListener, which passes 0 as the old state.
            if (oldState != 0) {
                controls.enableVideo();
            }
            // A member who has not joined and is not chairman sees the session overlay until the
            // first ConfEvent arrives, then gets the same refresh as the other branch; the wait is
            // dropped if the view is destroyed first.
            if (!confInfo.isSelfJoined() && !infoWrapper.isChairman()) {
                Observable.just(Boolean.TRUE)
                        .doOnNext(v -> showOverlayPanelFromSession(v))
                        .flatMap(v -> observeConfEvents(v))
                        .doOnNext(v -> onConfEventClearOverlay(v))
                        .doOnNext(v -> onConfEventRefresh(v))
                        .compose(controls.getConfFragment().bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe();
            } else {
                refreshSharingState();
                controls.startTimer();
                updateNameText();
            }
        } else {
            // Any other state stops the timer; state 7 also disables the controls unless the
            // conference reason is 4.
            if (newState == 7 && confInfo.getReason() != 4) {
                controls.setControlsEnabled(false);
            }
            controls.stopTimer();
        }
    }

    @Override
    public void onFlagChanged(boolean canTalk) {
        if (canTalk) {
            MessageUtils.showMessage(StringIds.conf_can_talk, ResourceIds.ic_toast_positive);
        } else {
            // With talking not allowed, the muted toast and the leave dialog are independent: a
            // muted participant without audio gets both.
            if (confInfo.getSelfParticipant().isMute()) {
                MessageUtils.showMessage(StringIds.conf_you_are_muted, ResourceIds.ic_toast_negative);
            }
            if (!confInfo.getSelfParticipant().isAudio()) {
                controls.showLeaveDialog();
            }
        }
    }

    public final void refreshSharingState() {
        // Passes whether anyone shares the screen, not whether self joined, into
        // onSelfJoinedChanged.
        boolean isSharing = !TextUtils.isEmpty(infoWrapper.screenShareUid());
        onSelfJoinedChanged(isSharing);
    }

    @Override
    public void onSelfJoinedChanged(boolean isSelfJoined) {
        if (isSelfJoined) {
            // Role 3 is set when a share is present and not by self, role 0 when none is; controls
            // get the self-share flag and whether a share exists.
            if (!infoWrapper.isScreenShareBySelf()) {
                infoWrapper.setMemberRole(3);
            }
            controls.onStateChanged(infoWrapper.isScreenShareBySelf(), true);
        } else {
            infoWrapper.setMemberRole(0);
            controls.onStateChanged(false, false);
        }
    }
}
