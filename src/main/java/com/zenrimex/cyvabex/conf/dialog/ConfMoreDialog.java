/*
 * Shows two round action buttons for a conference, mute and end, and keeps them in step with
 * conference events. onViewCreated registers the dialog as a participant, notify and state
 * listener on conf, and onDestroyView removes all three. The mute button appears only when both
 * camera facings exist and is enabled by the user's own video flag; clicking it releases the
 * camera and dismisses. The end button is shown only to the chairman, enabled once the conference
 * state counts as finished, and selected while sharing. Clicking it ends the conference only in an
 * active, non-waiting state.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.cyvabex.view.CircleButton;

import account.ViewClickObservables;

import app.callui.util.CircleButtonStyles;
import app.camera.CameraAvailability;
import app.camera.CameraManager;
import app.dialog3.FragmentDialogs;
import app.group.ConfManager;
import app.lifecycle.LifecycleEvent;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ViewIds;
import app.util2.ViewUtils;

import java.util.List;

public class ConfMoreDialog extends BaseConfInfoFragment implements ConfInfo.ConfParticipantListener,
        ConfInfo.ConfNotifyListener {

    public CircleButton muteButton;
    public TextView muteLabel;
    public CircleButton endButton;
    public TextView endLabel;

    public static ConfMoreDialog newInstance(FragmentActivity activity, ConfInfo conf) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("conf_info", conf);
        return (ConfMoreDialog) FragmentDialogs.showDialog(activity, ConfMoreDialog.class,
                activity.getSupportFragmentManager(), bundle);
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.dialog_conf_more;
    }

    @Override
    public void onParticipantAdded(final int index, ConfParticipant participant, boolean building) {
        // Visibility is refreshed only for single additions made outside the building phase;
        // removals and bulk changes leave the buttons unchanged.
        if (!building) {
            updateButtonsVisibility();
        }
    }

    @Override
    public void onParticipantsAdded(int start, List participants) {
    }

    @Override
    public void onParticipantRemoved(int index, ConfParticipant participant, boolean building) {
    }

    @Override
    public void onParticipantsRemoved(int start, List participants) {

    }

    @Override
    public void onParticipantsRangeUpdated(int posStart, int posEnd, int property) {

    }

    @Override
    public void onParticipantUpdated(int position, ConfParticipant participant, int property) {
        String userId = participant.getPerson().getUid();
        String me = JTProfileManager.getInstance().getUserId();
        // The button reacts only to updates of the current user's own participant whose property
        // mask has bit value 4 set. TextUtils.equals also accepts null ids.
        if (TextUtils.equals(userId, me) && (property & 4) == 4) {
            muteButton.setEnabled(participant.isVideo());
        }
    }

    /**
     * Reads the chairman flag of the user's own participant. It runs at view creation and after
     * each non-building participant addition.
     */
    public final void updateButtonsVisibility() {
        if (conf.getMyParticipant().isChairman()) {
            endButton.setVisibility(View.VISIBLE);
            endLabel.setVisibility(View.VISIBLE);
        } else {
            endButton.setVisibility(View.GONE);
            endLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The listener calls the default handling first and only ever enables the end button; it never
     * disables it again.
     */
    public final ConfInfo.ConfStateListener confListener = new ConfInfo.ConfStateListener() {
        @Override
        public void onInfoStateChanged(int preState, int state) {
            super.onInfoStateChanged(preState, state);
            if (ConfInfo.isFinishedState(state)) {
                endButton.setEnabled(true);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // The same three listeners added in onViewCreated are removed here, so conference events
        // stop reaching views that are being destroyed.
        conf.removeParticipantListener(this);
        conf.removeNotifyListener(this);
        conf.removeStateListener(confListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.adjustDialogWidth(view.findViewById(ViewIds.content));
        muteButton = view.findViewById(ViewIds.mute_button);
        muteLabel = view.findViewById(ViewIds.mute_label);
        endButton = view.findViewById(ViewIds.end_button);
        endLabel = view.findViewById(ViewIds.end_label);

        // Only shown when both cameras are available.
        boolean hasCamera = CameraAvailability.isFacingAvailable(0)
                && CameraAvailability.isFacingAvailable(1);
        muteButton.setVisibility(hasCamera ? View.VISIBLE : View.GONE);
        muteLabel.setVisibility(hasCamera ? View.VISIBLE : View.GONE);

        // Listeners are registered before the initial state is read, so changes after this point
        // reach the buttons.
        conf.addParticipantListener(this);
        conf.addNotifyListener(this);
        conf.addStateListener(confListener);
        muteButton.setEnabled(conf.getMyParticipant().isVideo());
        endButton.setEnabled(ConfInfo.isFinishedState(conf.getInfoState()));
        updateButtonsVisibility();
        // Called directly once to set the end button's initial selected state. Later calls come
        // from notify events.
        onScreenShareChanged();

        CircleButtonStyles.applyLargeStyle(muteButton, ResourceIds.ic_mute);
        CircleButtonStyles.applyLargeStyle(endButton, ResourceIds.ic_end);

        ViewClickObservables.factory.throttledClicks(muteButton)
                .doOnNext((v) -> onMuteClicked(v))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe();
        ViewClickObservables.factory.throttledClicks(endButton)
                .doOnNext((v) -> onEndClicked(v))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe();
    }

    @Override
    public void onScreenShareChanged() {
        // Non-chairmen have the end button hidden, so its selected state is left alone for them.
        if (conf.getMyParticipant().isChairman()) {
            endButton.setSelected(conf.isSharing());
        }
    }

    @Override
    public String getTrackFrom() {
        return "confMore";
    }

    private void onMuteClicked(View v) {
        leaveConference();
    }

    private void onEndClicked(View v) {
        endConference();
    }

    public final void leaveConference() {
        CameraManager.INSTANCE.release();
        dismiss();
    }

    public final void endConference() {
        int state = conf.getInfoState();
        // In any other state the click does nothing and the dialog stays open.
        if (ConfInfo.isActiveState(state) && !ConfInfo.isWaitingState(state)) {
            ConfManager.getInstance().endConference();
            dismiss();
        }
    }
}
