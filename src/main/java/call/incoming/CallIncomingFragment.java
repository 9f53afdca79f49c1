/*
 * Drives the incoming-call screen: it binds the views, starts ringing, and runs a permission,
 * network and cellular check chain that either terminates the call or lets it be answered,
 * automatically when requested. User gestures from CallIncomingSlideView arrive through the
 * SlideCallback methods and go to the CallPresenter. The presenter calls back through
 * CallIncomingView to refresh the view or show the confirm dialogs. Registrations made in
 * onViewCreated (call listener, presenter view, PhoneCallManager callback, screen-on flag) are
 * undone in onDestroyView, so the two must stay paired.
 */
package call.incoming;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.ui.settings.SettingsCallNavFragment;
import com.zenrimex.cyvabex.view.CallIncomingSlideView;
import com.zenrimex.cyvabex.view.JTNameTextView;

import account.NetworkTransformers;
import account.TripleHolder;

import app.ads.AdManager;
import app.ads.Callback2;

import app.audio2.AudioInputManager;
import app.audio2.RingManager;

import app.call.fragment.BaseCallFragment;

import app.dialog2.ConfirmDialog;

import app.errors.ErrorCodeException;

import app.friend2.FriendNames;

import app.group.CallStateReceiver;
import app.group.PhoneCallManager;

import app.lifecycle.LifecycleEvent;

import app.res.StringIds;
import app.res.ViewIds;

import app.system.MtcDelegate;

import app.util2.DensityUtils;
import util.PermissionHelper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import recyclerview.insets.WindowInsetsHelper;

import task.queue.ThemeManager;

import io.reactivex.rxjava3.exceptions.Exceptions;

public class CallIncomingFragment extends BaseCallFragment implements CallIncomingView, CallIncomingSlideView.SlideCallback, CallStateReceiver {
    /**
     * Bound in onViewCreated before the presenter is attached; only rootView is null-checked
     * there, and slideView and bottomView are used unconditionally.
     */
    public View rootView;
    public JTNameTextView nameText;
    public View bottomView;
    public CallIncomingSlideView slideView;

    /**
     * Keeps the slide view's secondary button enabled only while the call reports being in a call;
     * removed again in onDestroyView.
     */
    public final JTCall.CallListener callStateListener = new JTCall.CallListener() {
        @Override
        public void onInCallChanged(boolean inCall) {
            slideView.setSubBtnEnable(inCall);
        }
    };

    public final CallController presenter = new CallPresenter();

    /**
     * The "extra_auto_answer" flag stored here is read back in handleAnswerCheck to decide whether
     * the call is answered without a gesture.
     */
    public static CallIncomingFragment newInstance(JTCall jtCall, boolean autoAnswer) {
        Bundle args = new Bundle();
        args.putParcelable(("extra_call_item"), jtCall);
        args.putBoolean(("extra_auto_answer"), autoAnswer);
        CallIncomingFragment fragment = new CallIncomingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return ProHelper.getInstance().getCallIncomingFragmentLayoutId(requireContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wakes the screen for the ringing call; onDestroyView clears this flag again.
        requireActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        rootView = view.findViewById(ViewIds.root_layout);
        nameText = view.findViewById(ViewIds.tv_name);
        slideView = view.findViewById(ViewIds.slide_view);
        bottomView = view.findViewById(ViewIds.bottom_layout);

        // attachView immediately calls updateView, which dereferences slideView, so the
        // findViewById calls above must run first.
        presenter.attachView(this);
        presenter.getCall().addCallListener(callStateListener);
        slideView.setCallback(this);

        if (rootView != null) {
            WindowInsetsHelper.applyPadding(rootView,
                    true, true, true, false);
        }
        WindowInsetsHelper.applyPadding(bottomView, true, false);

        JTCall call = presenter.getCall();
        // Only a call still in state 0 gets ringing and the answer checks; moving it to state 5
        // keeps a recreated view for the same call from repeating this block.
        if (call.getCallState() == 0) {
            call.setCallState(5);
            JTCall.handleIncomingCall(requireContext(), call.getServerCallId());
            RingManager ring = RingManager.getInstance();
            ring.startRinging(call);
            Observable<JTCall> chain = Observable.just(call);
            LifecycleEvent startEvent = LifecycleEvent.START;
            // The check chain waits until the fragment reaches START and passes the connection
            // transformer before any permission request is made.
            chain = chain.compose(waitForLifecycle(startEvent));
            chain = chain.compose(NetworkTransformers.connectionTransformer());
            // Any error terminates the call in onAnswerError and is then swallowed as an empty
            // stream, so handleAnswerCheck runs only when every check passed.
            chain.flatMap(call2 -> prepareCallAnswer(call2))
                    .doOnError(err -> onAnswerError((Throwable) err))
                    .onErrorResumeWith(Observable.empty())
                    .doOnNext(allowed -> handleAnswerCheck((Boolean) allowed))
                    .subscribe();
        }

        PhoneCallManager.instance.addCallback(this);
    }

    /**
     * Pairs the permission result with the call so checkCallStatus can see both the boolean and
     * whether the call is video.
     */
    private ObservableSource prepareCallAnswer(JTCall call) {
        return checkCallPermission(call)
                .zipWith(Observable.just(call), TripleHolder::new)
                .flatMap(triple -> checkCallStatus((TripleHolder) triple));
    }

    /**
     * Video calls request video permissions and other calls request audio permissions. The
     * resulting PermissionState is then paired with the call for checkNetworkState.
     */
    public final Observable checkCallPermission(JTCall call) {
        Observable<Boolean> hasVideo = Observable.just(call.isVideoCall());
        return hasVideo
                .flatMap(hasVideo2 -> requestAudioPermission(hasVideo2))
                .zipWith(Observable.just(call), TripleHolder::new)
                .flatMap(triple -> checkNetworkState((TripleHolder) triple));
    }

    private ObservableSource requestAudioPermission(Boolean hasVideo) {
        if (hasVideo) {
            return PermissionHelper.Companion.requestVideoPermissions(this);
        } else {
            return PermissionHelper.Companion.requestAudioPermissions(this);
        }
    }

    /**
     * Emits TRUE when everything requested was granted. Example: on a video call where the camera
     * is denied but the microphone is granted, this goes to checkRecordAudio and emits FALSE, so
     * the call continues as audio.
     */
    private ObservableSource checkNetworkState(TripleHolder triple) {
        JTCall call = (JTCall) triple.getSecond();
        PermissionHelper.PermissionState permState = (PermissionHelper.PermissionState) triple.getFirst();
        if (permState.granted) {
            return Observable.just(Boolean.TRUE);
        } else {
            return Observable.just(call).flatMap(call2 -> checkRecordAudio(call2));
        }
    }

    /**
     * Without the microphone the call cannot proceed: error -104 is thrown, and onAnswerError maps
     * it to termination reason -211.
     */
    private ObservableSource checkRecordAudio(JTCall call) {
        if (PermissionHelper.Companion.hasPermission(requireContext(), "android.permission.RECORD_AUDIO")) {
            return Observable.just(Boolean.FALSE);
        } else {
            ErrorCodeException err = new ErrorCodeException(-104);
            throw Exceptions.propagate(err);
        }
    }

    /**
     * Only a fully granted video call enables the camera and goes through the metered-network
     * prompt. A FALSE result (audio-only fallback) and audio calls both yield TRUE with the camera
     * untouched.
     */
    private ObservableSource checkCallStatus(TripleHolder triple) {
        Boolean granted = (Boolean) triple.getFirst();
        if (granted && ((JTCall) triple.getSecond()).isVideoCall()) {
            Observable<JTCall> result = Observable.just((JTCall) triple.getSecond());
            result = result.doOnNext(call -> enableCall(call));
            return result.flatMap(call2 -> showVideoPermissionDialog(call2));
        } else {
            return Observable.just(Boolean.TRUE);
        }
    }

    public static void enableCall(JTCall call) {
        call.setCameraEnabled(true);
    }

    /**
     * The prompt is shown only when the mobile-network setting is on and the network is metered;
     * confirming emits TRUE, and cancelling fails the chain through checkCellularAllowed.
     */
    private ObservableSource showVideoPermissionDialog(JTCall call) {
        boolean needWarning = SettingsCallNavFragment.Companion.isMobileNetPromptEnabled()
                && MtcDelegate.isNetworkMetered();
        if (needWarning) {
            ConfirmDialog dialog = new ConfirmDialog.Builder(this)
                    .setMessage(getString(StringIds.cellular_answer_warning))
                    .setConfirmText(getString(StringIds.cellular_answer_continue))
                    .setCancelText(getString(StringIds.cellular_answer_cancel))
                    .setCancelable(false)
                    .build();
            return dialog.observe().map(enabled -> checkCellularAllowed(enabled));
        }
        return Observable.just(Boolean.TRUE);
    }

    /**
     * Turns a declined cellular prompt into an error, which ends the call with reason -10 via
     * onAnswerError.
     */
    public static Boolean checkCellularAllowed(Boolean enabled) {
        if (!enabled) {
            throw Exceptions.propagate(new ErrorCodeException("disable on cellular net"));
        }
        return Boolean.TRUE;
    }

    /**
     * Reason -104 (missing microphone) terminates with -211, and every other failure terminates
     * with -10, both attributed to "self".
     */
    private void onAnswerError(Throwable e) {
        ErrorCodeException ex = (ErrorCodeException) e;
        if (ex.getReason() == -104) {
            JTCall call = presenter.getCall();
            app.group.CallController.getInstance().terminate(call, -211, "self");
        } else {
            JTCall call = presenter.getCall();
            app.group.CallController.getInstance().terminate(call, -10, "self");
        }
    }

    /**
     * The emitted value is ignored. Answering is blocked while PhoneCallManager reports state 2 or
     * another app holds audio input, and otherwise the call is answered only when auto-answer was
     * requested.
     */
    private void handleAnswerCheck(Boolean allowed) {
        if (PhoneCallManager.instance.getCallState2() == 2) {
            showUnableToAnswerDialog(getString(StringIds.unable_to_answer_in_phone_call));
        } else if (AudioInputManager.INSTANCE.isOccupiedByOther()) {
            showUnableToAnswerDialog(getString(StringIds.unable_to_answer_audio_occupied));
        } else {
            Bundle args = requireArguments();
            if (args.getBoolean("extra_auto_answer", false)) {
                onConfirm();
            }
        }
    }

    /**
     * Informational dialog with only an OK button; its result is subscribed to but not acted on.
     */
    public final void showUnableToAnswerDialog(String message) {
        ConfirmDialog dialog = new ConfirmDialog.Builder(this)
                .setTag("DialogFragmentUnableToAnswer")
                .setTitle(getString(StringIds.unable_to_answer_title))
                .setMessage(message)
                .setConfirmText(getString(StringIds.ok))
                .setCancelable(false)
                .build();
        dialog.observe().subscribe();
    }

    @Override
    public void showAnswerDialog(boolean hasConf, boolean isVideo) {
        CallIncomingFragment frag = this;
        int msgRes;
        if (!hasConf) {
            msgRes = StringIds.answer_leave_conf_message;
        } else if (isVideo) {
            msgRes = StringIds.answer_end_video_conf_message;
        } else {
            msgRes = StringIds.answer_end_conf_message;
        }

        ConfirmDialog dialog = new ConfirmDialog.Builder(frag)
                .setTag("DialogFragmentAnswer")
                .setMessage(getString(msgRes))
                .setConfirmText(getString(StringIds.answer_conf_confirm))
                .setCancelText(getString(StringIds.cancel))
                .build();
        // doOnTerminate minimizes the activity once the dialog stream completes or errors, but not
        // if it is disposed first.
        dialog.observe()
                .doOnNext(enabled -> handleSlideState(enabled))
                .doOnTerminate(() -> dismissAnswerDialog(frag))
                .subscribe();
    }

    /**
     * Confirming releases the call through the holder; cancelling leaves the screen in place and
     * asks the slide view for a length update, guarded against a cleared view.
     */
    private void handleSlideState(Boolean enabled) {
        if (enabled) {
            presenter.releaseCall();
        } else {
            CallIncomingSlideView sv = slideView;
            if (sv != null) {
                CallIncomingSlideView view = slideView;
                view.scheduleLengthUpdate();
            }
        }
    }

    public static void dismissAnswerDialog(CallIncomingFragment fragment) {
        fragment.minimizeCallActivity();
    }

    @Override
    public void showConfirmDialog() {
        CallIncomingFragment frag = this;
        ConfirmDialog dialog = new ConfirmDialog.Builder(frag)
                .setTag("DialogFragmentAnswer")
                .setMessage(getString(StringIds.answer_end_call_message))
                .setConfirmText(getString(StringIds.answer_end_call_confirm))
                .setCancelText(getString(StringIds.cancel))
                .build();
        // doFinally also covers disposal, so the activity is minimized however this dialog stream
        // ends.
        dialog.observe()
                .doOnNext(enabled -> onCallEnableChanged(enabled))
                .doFinally(() -> dismissConfirmDialog(frag))
                .subscribe();
    }

    private void onCallEnableChanged(Boolean enabled) {
        if (enabled) {
            presenter.releaseCall();
        } else {
            CallIncomingSlideView sv = slideView;
            if (sv != null) {
                CallIncomingSlideView view = slideView;
                view.scheduleLengthUpdate();
            }
        }
    }

    public static void dismissConfirmDialog(CallIncomingFragment fragment) {
        fragment.minimizeCallActivity();
    }

    @Override
    public void updateView(boolean connected) {
        // The caller name and status are set only when the layout provides a name view, while
        // slideView is required to exist.
        JTNameTextView tv = nameText;
        if (tv != null) {
            String name = FriendNames.getDisplayName(presenter.getCall().getFriend());
            nameText.setText(name);
            JTCall call = presenter.getCall();
            nameText.setStatusObject(call);
        }
        slideView.setSubBtnEnable(connected);
        // The alternate background is used when connected or when the classic red theme is active,
        // whatever the connection state.
        slideView.setBackgroundStyle(connected || ThemeManager.getInstance().isClassicRed(requireContext()));
    }

    @Override
    public void onConfirm() {
        // Presses after detachView are ignored; answerCall(false) reaches holder.releaseCall when
        // no other call or conference is active.
        if (!presenter.isAttached()) return;
        presenter.answerCall(false);
    }

    @Override
    public void onSubConfirm() {
        // Passes true, which makes the presenter use holder.endCall instead of releaseCall when
        // nothing else is active.
        presenter.answerCall(true);
    }

    @Override
    public void onCancel() {
        if (!presenter.isAttached()) return;
        CallActivity activity = (CallActivity) requireActivity();
        AdManager.Companion ad = AdManager.Companion;
        // An interstitial is attempted only if call ads are enabled and none has been shown yet.
        // The callback sets the shown flag, so later rejections skip the ad.
        boolean canShow = ad.isCallInterstitialAdsEnabled()
                && !ad.isInterstitialShown()
                && ad.showInterstitial(activity, "call", new Callback2() {
                    @Override
                    public void run() {
                        ad.setInterstitialShown(true);
                    }
                });
        if (canShow) {
            // When an ad is being shown the activity must not finish on its own as the call ends
            // below.
            activity.setAutoFinish(false);
        }
        JTCall call = presenter.getCall();
        // The call is terminated with reason 1002 whether or not an ad was shown.
        app.group.CallController.getInstance().terminate(call, 1002, "self");
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Switching to landscape resets the slide gesture so a half-finished slide is not kept.
        if (DensityUtils.isLandscape(requireContext())) {
            slideView.reset();
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the onViewCreated registrations before the view goes away, so no callback reaches
        // released views.
        PhoneCallManager.instance.removeCallback(this);
        slideView.release();
        JTCall call = presenter.getCall();
        call.removeCallListener(callStateListener);
        presenter.detachView();
        requireActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onDestroyView();
    }

    @Override
    public String getLogTag() {
        return "CallInComingFragment";
    }

    @Override
    public JTCall getCallItem() {
        return presenter.getCall();
    }

    @Override
    public void onCallDataLoaded(JTCall call) {
        // Delegates to the presenter, which may substitute the instance already tracked by the
        // global call controller.
        presenter.setCall(call);
    }

    @Override
    public void onCallState(int newState) {
        // State 2 is the same value handleAnswerCheck treats as blocking, so a phone call starting
        // during ringing shows the same dialog.
        if (newState == 2) {
            showUnableToAnswerDialog(getString(StringIds.unable_to_answer_in_phone_call));
        }
    }
}
