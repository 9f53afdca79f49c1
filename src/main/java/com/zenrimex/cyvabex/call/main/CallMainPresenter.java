/*
 * Mirrors one call's state from a CallManager onto a CallMainView and forwards the view's actions
 * back to the call. attachView stores the view, pushes the current state into it, and then
 * registers this presenter as a call listener and an EventBus subscriber; detachView removes both
 * registrations. Call callbacks and CallStatusEvent posts update the view. User actions such as
 * recording, mute, speaker, night vision and hang-up go to callModel, CallController or
 * AudioSystem. A retry counter with a weakly held reset task posts a CallResultEvent when
 * scheduleRetry is called three times in quick succession.
 */
package com.zenrimex.cyvabex.call.main;

import app.util2.NavigationUtils;
import com.zenrimex.cyvabex.model.Person;
import android.hardware.Camera.CameraInfo;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.friend.ServerFriend;

import app.ads.Callback2;
import app.ads.AdManager;

import app.group.CallController;

import app.audio2.AudioSystem;
import app.audio2.RingManager;

import app.camera.CameraAvailability;

import app.dialog2.ConfirmDialog;

import app.friend2.FriendNames;

import app.res.ResourceIdsPrimary;
import app.res.StringIds;

import app.system.MtcDelegate;

import app.event.CallResultEvent;
import app.event.CallStatusEvent;

import app.util2.DensityUtils;
import app.util2.LogUtil;

import recording.CallRecordingState;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvabex.ui.CallHelper;

public class CallMainPresenter extends JTCall.CallListener implements CallMainPresenterContract {

    /**
     * Holds the call and its flags; every state read and change in this presenter goes through it.
     */
    public final CallManager callModel = new CallManager();
    /**
     * Null until attachView runs. Apart from isAttached and onCameraChanged, the methods use it
     * without a check, so they need an attached view.
     */
    public CallMainView view;
    public int retryCount;
    /**
     * Holds the presenter weakly, so a pending handler post does not keep it reachable. When it
     * runs, it zeroes retryCount.
     */
    public final WeakPresenterTask resetTask = new WeakPresenterTask(this);
    /**
     * Computed once at construction. It is true only when both a back and a front camera are
     * available.
     */
    public final boolean hasRecordFeature = CameraAvailability.isFacingAvailable(CameraInfo.CAMERA_FACING_BACK)
            && CameraAvailability.isFacingAvailable(CameraInfo.CAMERA_FACING_FRONT);

    @Override
    public void onCallStateChanged(int callId, int status) {
        // Chooses by status alone. Below 8 hides recording, 8 switches to video mode and lets the
        // timer follow screen sharing, and above 8 leaves video mode. For example, status 3 hides
        // recording and shows the name if a remark or name exists.
        if (status < 8) {
            view.setRecordingVisible(false);
            ServerFriend friend = getServerFriend();
            view.setNameVisible(!TextUtils.isEmpty(FriendNames.getRemarkOrName(friend)));
        } else if (status == 8) {
            view.setVideoMode(true);
            ServerFriend friend = getServerFriend();
            view.setNameVisible(!TextUtils.isEmpty(FriendNames.getRemarkOrName(friend)));
            view.setTimerVisible(callModel.isScreenSharing());
        } else {
            view.setVideoMode(false);
        }
    }

    @Override
    public void onCameraChanged(boolean hasEnableCamera) {
        // The null check matters because onCallEvent also calls this method.
        if (view != null) {
            // Needs both the camera flag and hasRecordFeature. For example, an enabled camera on a
            // device with only a front camera gives false.
            boolean enableRecording = hasEnableCamera && hasRecordFeature;
            // The full control refresh runs only when the computed flag differs from what the view
            // shows. updateRecordingState runs every time.
            if (enableRecording != view.isRecordingStarted()) {
                view.updateControls(callModel.isRecording(), hasEnableCamera, enableRecording, callModel.isVideoMuted(), callModel.isSpeakerOn(), callModel.isFrontCamera(), !TextUtils.isEmpty(FriendNames.getRemarkOrName(getServerFriend())));
            }
            view.updateRecordingState(hasEnableCamera);
        }
    }

    @Override
    public void onModeChanged(int callId, int mode, int extra) {
        // Compares the mode with two fixed constants. The first hides the timer, the second shows
        // it, and any other mode leaves the timer as it is. resetRecording sets the first
        // constant.
        if (mode != 1668245094) {
            if (mode == 1852992876) {
                view.setTimerVisible(true);
            }
        } else {
            view.setTimerVisible(false);
        }
    }

    @Override
    public void onSendingVideoChanged(boolean isSendingVideo) {
        view.setAudioEnabled(isSendingVideo);
    }

    @Override
    public void onNotSupported() {
        view.showToast(view.getContext().getString(StringIds.feature_not_supported, ""));
    }

    @Override
    public void onPermissionRequested(boolean isVideo) {
        view.setRecordingState(isVideo, false);
    }

    @Override
    public void onRecordingStateChanged(CallRecordingState oldState, CallRecordingState newState, boolean isVideo) {
        if (oldState == CallRecordingState.CallRecordingStateStopped && newState == CallRecordingState.CallRecordingStateRequesting) {
            view.setRecordingState(isVideo, true);
        } else if (oldState == CallRecordingState.CallRecordingStateRequesting && newState == CallRecordingState.CallRecordingStateRecording) {
            // no UI change once recording starts
        } else if (oldState == CallRecordingState.CallRecordingStateRequesting && newState == CallRecordingState.CallRecordingStateStopped) {
            view.setRecordingState(isVideo, false);
            // The declined text picks the video or voice string and fills in the peer's display
            // name. The icon comes from a theme attribute.
            view.showTipDialog(view.getContext().getString(isVideo ? StringIds.video_recording_declined : StringIds.voice_recording_declined, FriendNames.getDisplayName(getServerFriend())), DensityUtils.getAttrResourceId(view.getContext(), ResourceIdsPrimary.recordingDeclinedIcon));
            // Stops the ringtone after a decline.
            RingManager.getInstance().stopRingtone();
        } else if (oldState == CallRecordingState.CallRecordingStateRecording && newState == CallRecordingState.CallRecordingStateStopped) {
            view.setRecordingState(isVideo, false);
            String text;
            // A missing call or a conference gets the text without a name. A one-to-one call names
            // the peer and adds the kind of recording in lower case.
            if (callModel.getCall() == null || callModel.getCall().isConference()) {
                text = view.getContext().getString(StringIds.recording_stopped);
            } else {
                text = view.getContext().getString(StringIds.recording_stopped_with_name, FriendNames.getDisplayName(getServerFriend()), view.getContext().getString(isVideo ? StringIds.video_recording : StringIds.voice_recording).toLowerCase());
            }
            view.showTipDialog(text, DensityUtils.getAttrResourceId(view.getContext(), ResourceIdsPrimary.recordingStoppedIcon));
            // The call is marked as recorded only when one is set.
            if (callModel.getCall() != null) {
                callModel.getCall().setRecorded(true);
            }
        } else {
            LogUtil.error("CallMainPresenter", "onRecordingStateChanged error, oldState:" + oldState + ", newState:" + newState + ", isVideo:" + isVideo);
        }
    }

    /**
     * Ignores the value it receives, because the filter in toggleRecording lets only true through.
     * It always requests the Stopped state.
     */
    private void onStopRecordingConfirmed(Boolean confirmed) {
        callModel.updateStatus(CallRecordingState.CallRecordingStateStopped, callModel.isEstablished());
    }

    /**
     * Unboxes the value, so a null Boolean throws NullPointerException.
     */
    public static boolean isTrue(Boolean b) {
        return b;
    }

    /**
     * The view is stored and synced from callModel before the listener and EventBus registrations
     * at the end. That way, callbacks arriving after registration find view set and initial state
     * pushed.
     */
    @Override
    public void attachView(CallMainView view) {
        this.view = view;
        boolean enableRecording = callModel.isRecording();
        // Here the second and third updateControls arguments come from isOnHold. onCameraChanged
        // fills the same slots from the camera flag.
        view.updateControls(enableRecording, callModel.isOnHold(), callModel.isOnHold() && hasRecordFeature, callModel.isVideoMuted(), callModel.isSpeakerOn(), callModel.isFrontCamera(), !TextUtils.isEmpty(FriendNames.getRemarkOrName(getServerFriend())));
        this.view.updateRecordingState(callModel.isOnHold());
        if (callModel.isRecording()) {
            this.view.setFrontCamera(callModel.isFrontCamera());
        }
        // Replays the current status through onCallStateChanged, so the view starts from the
        // call's present state.
        onCallStateChanged(callModel.getCallStatus(), callModel.getCallStatus());
        onSendingVideoChanged(callModel.isConnected());
        // Requesting and Recording both count as started.
        boolean isRecordingStarted = callModel.getCallInfo() == CallRecordingState.CallRecordingStateRequesting || callModel.getCallInfo() == CallRecordingState.CallRecordingStateRecording;
        this.view.setRecordingState(callModel.isEstablished(), isRecordingStarted);
        callModel.addListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        // Reverses both registrations from attachView. The view field stays set.
        EventBus.getDefault().unregister(this);
        callModel.removeListener(this);
    }

    @Override
    public boolean isAttached() {
        return view != null;
    }

    @Override
    public boolean isSpeakerOn() {
        return callModel.isConnected();
    }

    @Override
    public boolean isVideoEnabled() {
        return callModel.isScreenSharing();
    }

    @Override
    public boolean isScreenSharing() {
        return callModel.isVideoEnabled();
    }

    @Override
    public void setVideoEnabled(boolean enabled) {
        // The same flag goes to both the video mute and the microphone mute.
        callModel.setVideoMuted(enabled);
        callModel.setMicMute(enabled);
    }

    @Override
    public void setMuted(boolean enabled) {
        // Needs callModel to hold a call, or getCall() is null here.
        callModel.getCall().setMuted(enabled);
        callModel.setMicMute(enabled);
    }

    @Override
    public void setLoudspeaker(boolean enabled) {
        AudioSystem.INSTANCE.selectDefaultDevice(enabled);
    }

    @Override
    public void setNightVision(boolean enabled) {
        // Builds a request whose feature is night-vision start or stop and sends it as stream data
        // under "remote_action". If a JSONException occurs, nothing is sent.
        JSONObject json = new JSONObject();
        String feature = enabled ? "remote_op_json_value_feature_night_vision_start" : "remote_op_json_value_feature_night_vision_stop";
        String action = "remote_op_json_value_action_request";
        try {
            json.put("remote_op_json_key_feature", feature);
            json.put("remote_op_json_key_action", action);
        } catch (JSONException e) {
            return;
        }
        callModel.sendStreamData("remote_action", json.toString());
    }

    @Override
    public void setCallRecording(boolean isChecked) {
        callModel.getCall().setInCall(isChecked);
    }

    @Override
    public void toggleRecording(boolean isVideo) {
        // Recording asks for confirmation before stopping. Stopped starts a request. Requesting
        // ignores the tap.
        switch (callModel.getCallInfo()) {
            case CallRecordingStateRecording: {
                // The confirm text color comes from the video or voice attribute. Only a
                // confirmation reaches onStopRecordingConfirmed.
                new ConfirmDialog.Builder(view.getFragment())
                        .setTitle(view.getContext().getString(StringIds.stop_recording_title))
                        .setConfirmText(view.getContext().getString(StringIds.stop_recording))
                        .setCancelText(view.getContext().getString(StringIds.stop_recording_cancel))
                        .setConfirmTextColor(DensityUtils.getAttrResourceId(view.getContext(), isVideo ? ResourceIdsPrimary.recordVideoColor : ResourceIdsPrimary.recordVoiceColor))
                        .build()
                        .observe()
                        .filter(confirmed -> isTrue(confirmed))
                        .doOnNext(confirmed -> onStopRecordingConfirmed(confirmed))
                        .subscribe();
                break;
            }
            case CallRecordingStateStopped:
                // isVideo is passed as updateStatus's second argument.
                callModel.updateStatus(CallRecordingState.CallRecordingStateRequesting, isVideo);
                view.showRecordingMessage(isVideo ? StringIds.video_recording_requesting : StringIds.voice_recording_requesting);
                break;
            default:
                break;
        }
    }

    @Override
    public void promptVoiceRecord(boolean askPermi) {
        // Shows the voice record dialog when its preference key holds a value. Otherwise it starts
        // the recording request directly.
        if (callModel.isNotEmpty("key_voice_record_dialog_showed")) {
            view.showRecordDialog(false);
        } else {
            toggleRecording(false);
        }
    }

    @Override
    public void requestRecordPermission(String feature) {
        // Hangs up with 1000 and "self" only when dialPhone returns true.
        if (CallHelper.Companion.dialPhone(view.getContext(), feature)) {
            CallController.getInstance().hangUp(callModel.getCall(), 1000, "self");
        }
    }

    @Override
    public void markRecordDialogShown(boolean isChecked) {
        // true writes the video key and false writes the voice key. These are the keys that
        // promptVideoRecord and promptVoiceRecord check.
        if (isChecked) {
            callModel.setPreference("key_video_record_dialog_showed");
        } else {
            callModel.setPreference("key_voice_record_dialog_showed");
        }
    }

    @Override
    public void promptVideoRecord(boolean askPermi) {
        if (callModel.isNotEmpty("key_video_record_dialog_showed")) {
            view.showRecordDialog(true);
        } else {
            toggleRecording(true);
        }
    }

    @Override
    public void resetRecording() {
        // Turns the speaker off and sets the mode that hides the timer in onModeChanged before
        // ending the call.
        callModel.setSpeakerOn(false);
        callModel.setMode(1668245094);
        callModel.endCall();
    }

    @Override
    public void finishCall() {
        view.finishActivity();
    }

    @Override
    public JTCall getCall() {
        return callModel.getCall();
    }

    @Override
    public void updateCall(final JTCall call) {
        // Prefers the controller's live call with the same id and falls back to the object passed
        // in.
        JTCall activeCall = CallController.getInstance().findCall(call.getId());
        if (activeCall == null) {
            activeCall = call;
        }
        callModel.setCall(activeCall);
    }

    @Override
    public boolean isRecordingActive() {
        return callModel.isRecording();
    }

    @Override
    public void refreshTitle() {
        ServerFriend friend = getServerFriend();
        // Needs the call to have a friend, because getUid is called on it.
        view.showTitle(friend.getUid(), callModel.isRecording());
    }

    @Override
    public ServerFriend getServerFriend() {
        return callModel.getCall().getFriend();
    }

    @Override
    public void onInviteClick() {
        // requireActivity throws if the fragment is detached, and the cast needs a CallActivity
        // host.
        CallActivity activity = (CallActivity) view.getFragment().requireActivity();
        AdManager.Companion adManager = AdManager.Companion;
        // The interstitial shows at most once: it needs ads enabled and no earlier showing, and
        // its callback records the showing. When showInterstitial returns true, auto-finish is
        // switched off so the activity stays for the ad. The hang-up happens in every case.
        if (adManager.isCallInterstitialAdsEnabled() && !adManager.isInterstitialShown()) {
            if (adManager.showInterstitial(activity, "call", new Callback2() {
                @Override
                public void run() {
                    AdManager.Companion.setInterstitialShown(true);
                }
            })) {
                activity.setAutoFinish(false);
            }
        }
        CallController.getInstance().hangUp(callModel.getCall(), 1000, "self");
    }

    @Subscribe
    public void onCallEvent(final CallStatusEvent event) {
        // Status 9 sets the front camera and screen sharing from the same flag. Status 14 goes to
        // onCameraChanged. Other statuses are ignored.
        switch (event.getStatus()) {
            case 9:
                view.setFrontCamera(event.isEnabled());
                callModel.setScreenSharing(event.isEnabled());
                break;
            case 14:
                onCameraChanged(event.isEnabled());
                break;
        }
    }

    public static class WeakPresenterTask implements Runnable {

        public final WeakReference presenterRef;

        public WeakPresenterTask(CallMainPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            // If the presenter has already been collected, the task does nothing.
            CallMainPresenter presenter = (CallMainPresenter) this.presenterRef.get();
            if (presenter != null) {
                CallMainPresenter.resetPresenterRetry(presenter);
            }
        }
    }

    public static void resetPresenterRetry(CallMainPresenter presenter) {
        presenter.clearRetryCount();
    }

    @Override
    public void scheduleRetry() {
        // Removing the pending reset first makes each call restart the 500 ms window.
        MtcDelegate.mainHandler.removeCallbacks(resetTask);
        // Trace: the first call sets the count to 1 and posts the reset. A second call within 500
        // ms sets it to 2. A third call within 500 ms reaches 3, zeroes the count and posts the
        // result. A 500 ms gap lets the reset zero the count.
        if (++retryCount < 3) {
            MtcDelegate.mainHandler.postDelayed(resetTask, 500L);
        } else {
            retryCount = 0;
            EventBus.getDefault().post(new CallResultEvent(callModel.getCallId(), callModel.isRecording()));
        }
    }

    public final void clearRetryCount() {
        this.retryCount = 0;
    }

    @Override
    public void onInCallChanged(boolean inCall) {
        if (inCall) {
            enableRecordingUi();
        } else {
            disableRecordingUi();
        }
    }

    public final void enableRecordingUi() {
        // Identical to disableRecordingUi except that the first flag is true.
        view.updateControls(true, callModel.isOnHold(), callModel.isOnHold() && hasRecordFeature, callModel.isVideoMuted(), callModel.isSpeakerOn(), callModel.isFrontCamera(), !TextUtils.isEmpty(FriendNames.getRemarkOrName(getServerFriend())));
        onCallStateChanged(callModel.getCallStatus(), callModel.getCallStatus());
    }

    public final void disableRecordingUi() {
        view.updateControls(false, callModel.isOnHold(), callModel.isOnHold() && hasRecordFeature, callModel.isVideoMuted(), callModel.isSpeakerOn(), callModel.isFrontCamera(), !TextUtils.isEmpty(FriendNames.getRemarkOrName(getServerFriend())));
        onCallStateChanged(callModel.getCallStatus(), callModel.getCallStatus());
        // After the control refresh, the view is reset and statuses 10 and 13 (disabled) are
        // posted. onCallEvent here handles neither of them.
        view.resetView();
        EventBus.getDefault().post(new CallStatusEvent(10));
        EventBus.getDefault().post(new CallStatusEvent(13).setEnabled(false));
    }

    @Override
    public void startChat(String name) {
        // Builds a Person from the peer and overrides its display name with the given name.
        NavigationUtils.openChat(view.getContext(), Person.fromServerFriend(getServerFriend()).setDisplayName(name));
    }

    @Override
    public void openMoreOptions() {
        view.getFragment().showOperationPanel();
    }

    @Override
    public void openVoiceActions() {
        // Opens the same operation panel as openMoreOptions.
        view.getFragment().showOperationPanel();
    }
}
