/*
 * Drives the in-call screen for one call: it builds the control buttons, starts a fresh call
 * through a chain of permission, network and metered-data checks, and mirrors call, audio-device
 * and network changes onto the views. A CallMainPresenter, attached in onViewCreated and detached
 * in onDestroyView, owns the call and calls back into the CallMainView methods here. Four panels
 * (videoLayout, the toolbar, the operation panel and the bottom layout-picker bar) and an Android
 * 12+ phone-state permission banner are shown or hidden through updateOperationVisibility. That
 * method cancels any pending fade before starting new ones. The committed layout index lives in a
 * static field shared by every instance, while browsing the picker posts UnreadCountEvent
 * positions on the app's EventBus.
 */
package com.zenrimex.cyvabex.call.main;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.Subscribe;

import app.audio2.AudioInputManager;
import app.audio2.AudioSystem;
import app.audio2.SessionLifecycle;

import app.call.fragment.BaseCallFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.CallCommonFragment;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.ui.pick.PickUserButtonClickFunction;
import com.zenrimex.cyvabex.ui.settings.SettingsCallNavFragment;
import com.zenrimex.cyvabex.view.NoScrollViewPager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.cyvabex.ui.CallHelper;
import com.cyvabex.view.CircleButton;

import app.system.AppUtils;
import app.system.MtcDelegate;

import com.jason.webrtc.audio.AudioDevice;

import app.dialog2.ConfirmDialog;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import app.errors.ErrorCodeException;

import app.event.CallStatusEvent;
import app.event.NetworkStateEvent;
import app.event.UnreadCountEvent;

import recyclerview.insets.WindowInsetsHelper;

import interaction.InteractionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.dialog.MessageDialogFragment;

import org.greenrobot.eventbus.ThreadMode;

import app.friend2.FriendNames;

import app.group3.PeopleGroup;
import app.group3.PickUserDialogLauncher;
import app.group3.PickUserFragment;

import account.store.AppSettings;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import app.res.BoolRes;
import app.res.DimenRes;
import res.DrawableRes;
import res.LayoutIds;
import app.res.ResourceIdsPrimary;
import app.res.ResourceIdsSecondary;
import app.res.StringIds;
import app.res.ViewIds;

import account.NetworkTransformers;
import account.EventBus;
import account.TripleHolder;
import account.ValuePair;
import account.ViewClickObservables;

import app.group.CallController;
import app.group.PhoneCallManager;

import app.callui.util.CircleButtonStyles;

import app.analytics.events.PayTracker;
import app.analytics.events.VideoLayoutTracker;

import io.reactivex.rxjava3.disposables.Disposable;

import util.CallFeatures;
import app.util2.DensityUtils;
import app.util2.GroupMemberOps;
import app.util2.LogUtil;
import app.util2.IntentUtils;
import app.util2.MessageUtils;
import app.util2.NavigationUtils;
import util.PermissionHelper;
import app.util2.SdkVersion;
import app.util2.ViewExtKt;
import app.util2.ViewUtils;

import app.vip.BenefitGuideLauncher;
import app.vip.ResultCode;
import app.vip.VipGate;

import recording.CallRecordingState;

import io.reactivex.rxjava3.exceptions.Exceptions;

/**
 * Registered as the layout selector's item-changed listener and the layout adapter's click
 * listener in initLayoutSelector. It is also added as an AudioSystem listener in onViewCreated,
 * unless the call is ended there.
 */
public class CallMainFragment extends BaseCallFragment implements CallMainView, DiscreteScrollView.OnItemChangedListener,
        BaseQuickAdapter.OnItemClickListener, AudioSystem.AudioSystemListener {

    /**
     * Committed layout index, static so a new instance of this fragment sees the value the last
     * one left. It is seeded from the call's session type in initLayoutSelector unless
     * extra_update_current_layout_index is false. confirmLayoutSwitch, setLayoutIndex and
     * setGameEnabled rewrite it, and each picker position is compared with it to decide whether
     * the confirm button is enabled.
     */
    public static int currentLayoutIndex;

    public ConstraintLayout operationLayout;
    public CircleButton flipCameraButton;
    public TextView flipCameraLabel;
    public CircleButton hangupButton;
    public TextView hangupLabel;
    public CircleButton cameraToggleButton;
    public CircleButton muteToggleButton;
    public TextView muteLabel;
    public CircleButton audioRouteButton;
    public TextView speakerLabel;

    public ViewGroup toolbarLayout;

    /**
     * Pager holding the pages of operation items built by setupOperationPages; its touch listener
     * forwards every event to handleTouchEvent.
     */
    public NoScrollViewPager layoutPager;
    public LinearLayout indicatorContainer;
    /**
     * Indicator dots reused across rebuilds: the list only grows, and setupOperationPages places
     * just the first pages.size() of them into indicatorContainer.
     */
    public final List<ImageView> pageIndicators = new ArrayList<>();

    public ConstraintLayout bottomLayout;
    public DiscreteScrollView layoutSelector;
    public CircleButton cancelLayoutButton;
    public CircleButton confirmLayoutButton;
    public AppCompatImageView layoutSelectorIcon;

    public View guideContainer;

    /**
     * Pairs of an inflated call_operation_item view and its button, arranged into pager pages by
     * setupOperationPages. Labels and click handlers do not follow the field names: speakerView is
     * labelled add member and refreshes the title, and cameraView opens a chat with the peer.
     * gameView opens the layout picker, and noiseView carries night vision.
     */
    public View inviteView;
    public CircleButton inviteButton;
    public View muteView;
    public CircleButton muteButton;
    public View speakerView;
    public CircleButton speakerButton;
    public View cameraView;
    public CircleButton cameraButton;
    public View chatView;
    public CircleButton chatButton;
    public View raiseHandView;
    public CircleButton raiseHandButton;
    public View noiseView;
    public CircleButton nightVisionButton;
    public View moreView;
    public CircleButton moreButton;
    public View gameView;
    public CircleButton rtcStartButton;

    /**
     * Found only in the compact layout and stays null on large screens, so every method here that
     * touches it checks for null first.
     */
    public ConstraintLayout videoLayout;
    public CallPagerAdapter pagerAdapter;

    /**
     * On compact screens these three buttons come from the fragment's own layout. On large screens
     * they sit inside the inflated voiceMuteView, voiceSpeakerView and audioRouteView, which form
     * the extra first pager page, and the three View fields stay null on compact screens.
     */
    public CircleButton voiceMuteButton;
    public CircleButton voiceSpeakerButton;
    public CircleButton audioRouteButton2;
    public View voiceMuteView;
    public View voiceSpeakerView;
    public View audioRouteView;
    /**
     * Adapter of the three-option layout picker; setSelectedPosition moves its highlight without
     * committing anything.
     */
    public VideoLayoutAdapter videoLayoutAdapter;

    /**
     * The phone-state permission banner, added to the activity's call_root rather than to this
     * fragment's view. All three fields are null whenever the banner is not attached, and
     * removePhoneStateGuide clears them together.
     */
    public View phoneStateGuideView;
    public TextView phoneStateGuideText;
    public ImageView phoneStateGuideImage;
    /**
     * Link mode the banner text was last built with: true for the settings link shown after a
     * permanent denial, false for the grant link. showPhoneStateGuide rebuilds the text only when
     * this differs from the current state.
     */
    public boolean videoRecordMode;
    /**
     * One fade animator per panel, and updateOperationVisibility cancels all five before starting
     * new fades. Fade-outs and the picker's fade-in clear their field when they end, while the
     * other fade-ins stay referenced until the next cancel.
     */
    public ObjectAnimator layoutAnimator;
    public ObjectAnimator toolbarAnimator;
    public ObjectAnimator operationAnimator;
    public ObjectAnimator bottomAnimator;
    public ObjectAnimator guideAnimator;

    /**
     * Gesture state for handleTouchEvent, written on ACTION_DOWN and read on the later events of
     * the same gesture.
     */
    public float touchDownX;
    public float touchDownY;
    public long touchDownTime;
    public boolean touchMoved;
    /**
     * True when DensityUtils does not report a large screen. It is set first in onViewCreated
     * because initControlButtons, setupOperationPages and showPhoneStateGuide all branch on it.
     */
    public boolean isCompactLayout;

    /**
     * Presenter created with the fragment and kept across view recreation; it is attached to each
     * new view in onViewCreated and detached in onDestroyView.
     */
    public final CallMainPresenterContract callManager = new CallMainPresenter();

    /**
     * The call is stored under extra_call_item. extra_has_show_game_list makes initViews start
     * with every panel hidden. extra_update_current_layout_index set to false keeps the static
     * currentLayoutIndex instead of reseeding it from the call's session type.
     */
    public static CallMainFragment newInstance(JTCall jtCall, boolean hasShowGameList, boolean updateCurrentLayoutIndex) {
        CallMainFragment fragment = new CallMainFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_call_item", jtCall);
        args.putBoolean("extra_has_show_game_list", hasShowGameList);
        args.putBoolean("extra_update_current_layout_index", updateCurrentLayoutIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public static int getCurrentLayoutIndex() {
        return currentLayoutIndex;
    }

    /**
     * A short tap on the button pager is forwarded to the call activity; a drag is not.
     */
    public final boolean handleTouchEvent(MotionEvent event) {
        // Remembers where and when the gesture began and clears the drag flag, so each new touch
        // starts as a possible tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            touchDownTime = SystemClock.elapsedRealtime();
            touchMoved = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - touchDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2
                || Math.abs(event.getY() - touchDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2) {
            touchMoved = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && SystemClock.elapsedRealtime() - touchDownTime < ViewConfiguration.getTapTimeout() * 2
                && !touchMoved && getActivity() instanceof CallActivity) {
            ((CallActivity) getActivity()).toggleFullScreen();
            // A tap counts only within twice the platform tap timeout, with no drag seen, and only
            // when the host is a CallActivity. Returning true consumes the up event; every other
            // path returns false so the ViewPager still handles swipes.
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be computed before initViews, since initControlButtons picks where the voice
        // buttons come from by this flag.
        isCompactLayout = !DensityUtils.isLargeScreen(requireContext());
        initViews();
        // The presenter is attached before callManager.getCall() is read below, so the call it
        // holds is available here.
        callManager.attachView(this);
        // Registers for onCallEvent; onDestroyView unregisters, so each view lifetime registers
        // exactly once.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        JTCall jtCall = callManager.getCall();
        // A call still in state 0 or STATE_ANSWERING ends at once with reason -210 when a cellular
        // call is off-hook or another app holds the audio input. On that path neither the start
        // chain nor the audio listener is set up.
        if ((jtCall.getCallState() == 0 || jtCall.getCallState() == CallController.STATE_ANSWERING)
                && (PhoneCallManager.INSTANCE.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                || AudioInputManager.INSTANCE.isOccupiedByOther())) {
            CallController.getInstance().terminateCall(jtCall, -210, "auto");
        } else {
            // Only state 0 starts the chain. The call moves to STATE_CALLING first, so a recreated
            // view for the same call doesn't start it again.
            if (jtCall.getCallState() == 0) {
                jtCall.setCallState(CallController.STATE_CALLING);
                // Start chain: it waits for the START lifecycle event and passes the network
                // transformer. It then gets the video or voice permission state from
                // PermissionHelper and aborts with reason -211 if that state is not granted. Video
                // calls get the camera enabled, metered data may need a confirmation, and the
                // session is activated last. For example, a voice call with permission granted
                // skips the cellular prompt and reaches checkCallPermission directly.
                Observable.just(jtCall)
                        .compose(waitForLifecycle(com.trello.rxlifecycle4.android.FragmentEvent.START))
                        .compose(NetworkTransformers.connectionTransformer())
                        .flatMap(item -> createCallDialog(item))
                        .doOnNext(state -> checkPermissionGranted((PermissionHelper.PermissionState) state))
                        .zipWith(Observable.just(jtCall), (state, item) -> returnCall((PermissionHelper.PermissionState) state, (JTCall) item))
                        .doOnNext(item -> answerCallIfNeeded((JTCall) item))
                        .flatMap(item -> confirmCellularCall((JTCall) item))
                        .doOnError(new ValuePair(jtCall) {
                            @Override
                            public void accept(Object o) {
                                onCallFailed((Throwable) o);
                            }

                            // Turns a failure anywhere upstream into termination of the call held
                            // by this ValuePair. It uses the reason carried by the
                            // ErrorCodeException, such as -211 from checkPermissionGranted or -10
                            // from checkCellularAndAnswer.
                            public void onCallFailed(Throwable throwable) {
                                ErrorCodeException codeException = (ErrorCodeException) throwable;
                                int reason = codeException.getReason();
                                CallController.getInstance().terminateCall((JTCall) getFirst(), reason, "self");
                            }
                        })
                        .onErrorResumeWith(Observable.empty())
                        .doOnNext(item -> checkCallPermission((JTCall) item))
                        .subscribe();
            }
            // Added on every path except the immediate termination above, including a recreated
            // view for a call already past state 0; onDestroyView removes it.
            AudioSystem.INSTANCE.addListener(this);
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_call_main;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from the settings screen or a permission dialog
        // re-checks READ_PHONE_STATE and removes or rebuilds the banner.
        showPhoneStateGuide();
    }

    /**
     * Shows, updates or removes the banner asking for READ_PHONE_STATE. It does nothing below
     * Android 12, on large screens or on devices without telephony.
     */
    public final void showPhoneStateGuide() {
        if (SdkVersion.isAtLeastAndroid12() && isCompactLayout) {
            FragmentActivity activity = requireActivity();
            if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                return;
            }
            // With the permission held the banner is not needed. PhoneCallManager is initialized
            // for this call here only when a banner was showing, so a grant made while it was up
            // takes effect on the next start.
            if (PermissionHelper.Companion.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                if (phoneStateGuideView != null) {
                    removePhoneStateGuide();
                    PhoneCallManager.INSTANCE.initialize(callManager.getCall().getCallId());
                }
                return;
            }
            // lockEnabled is cleared when the user closes the banner, which keeps it from coming
            // back on later starts for this call.
            if (!callManager.getCall().lockEnabled) {
                return;
            }
            // shouldShowRequestPermissionRationale is also false before the very first request.
            // The stored requested flag therefore separates a permanent denial (settings link)
            // from a permission never asked for (grant link).
            boolean permissionDeniedForever = !activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)
                    && AppSettings.isPhoneStatePermissionRequested();
            if (phoneStateGuideView == null) {
                // Inflated without attaching so it can be added to the activity's call_root,
                // outside this fragment's view tree, and taken out again by removePhoneStateGuide.
                ViewGroup rootGroup = requireActivity().findViewById(ViewIds.call_root);
                phoneStateGuideView = LayoutInflater.from(requireContext()).inflate(LayoutIds.phone_state_guide, rootGroup, false);
                ProHelper.getInstance().setPhoneStateGuideViewBackground(phoneStateGuideView, callManager.isRecordingActive());
                phoneStateGuideText = phoneStateGuideView.findViewById(ViewIds.guide_text);
                phoneStateGuideText.setMovementMethod(LinkMovementMethod.getInstance());
                updateGuideTextMode(permissionDeniedForever);
                phoneStateGuideImage = phoneStateGuideView.findViewById(ViewIds.guide_close);
                ViewExtKt.setDefaultTouchArea(phoneStateGuideImage);
                // The close button's clicks are bound to DESTROY_VIEW, the same lifetime the
                // banner has, since onDestroyView removes it.
                ViewClickObservables.INSTANCE.clicks(phoneStateGuideImage).doOnNext(clicked -> onCallDismissed(clicked))
                        .compose(this.bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                        .subscribe();
                rootGroup.addView(phoneStateGuideView);
                // Starts transparent and invisible when the activity is not active, the speaker
                // flag is on, or screen sharing is on; showGuideView later fades it in from alpha
                // 0.
                if (!isCallActivityActive() || callManager.isSpeakerOn() || callManager.isScreenSharing()) {
                    phoneStateGuideView.setAlpha(0.0F);
                    phoneStateGuideView.setVisibility(View.INVISIBLE);
                }
            } else if (videoRecordMode != permissionDeniedForever) {
                updateGuideTextMode(permissionDeniedForever);
            }
        }
    }

    /**
     * Places the chosen link phrase into the tip template and makes that phrase clickable. indexOf
     * finds its first occurrence, so a 5-character phrase at index 12 gets a span over [12, 17).
     * The flag also goes to the span: true makes a click open app settings, false requests the
     * permission. Requires phoneStateGuideText to be set.
     */
    public final void updateGuideTextMode(boolean videoRecordModeFlag) {
        videoRecordMode = videoRecordModeFlag;
        String recordText = getString(videoRecordModeFlag ? StringIds.go_to_settings : StringIds.grant_permission);
        String completeText = getString(StringIds.phone_state_permission_tip, recordText, getString(StringIds.phone_state_permission_purpose));
        int partIndex = completeText.indexOf(recordText);
        SpannableString spanString = new SpannableString(completeText);
        spanString.setSpan(new PhoneStateGuideSpan(this, videoRecordModeFlag), partIndex, recordText.length() + partIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneStateGuideText.setText(spanString);
    }

    /**
     * Closing the banner clears lockEnabled on the call, so showPhoneStateGuide skips the banner
     * from then on.
     */
    private void onCallDismissed(View ignored) {
        callManager.getCall().lockEnabled = false;
        removePhoneStateGuide();
    }

    /**
     * Returns at once when no banner is attached, so repeated calls do nothing. The fade is
     * cancelled before the fields are cleared because Animator.cancel runs the fade-out's end
     * listener, which reads phoneStateGuideView.
     */
    public final void removePhoneStateGuide() {
        if (phoneStateGuideView == null) {
            return;
        }
        cancelGuideAnimation();
        ViewUtils.removeFromParent(phoneStateGuideView);
        phoneStateGuideView = null;
        phoneStateGuideText = null;
        phoneStateGuideImage = null;
    }

    /**
     * Throws through Exceptions.propagate so the error travels down the start chain to its
     * doOnError, which ends the call with reason -211.
     */
    public static void checkPermissionGranted(PermissionHelper.PermissionState state) {
        if (!state.granted) {
            ErrorCodeException errorCodeException = new ErrorCodeException(-211, "permission not granted");
            throw Exceptions.propagate(errorCodeException);
        }
    }

    /**
     * Zip combiner that discards the permission state and passes the call on.
     */
    public static JTCall returnCall(PermissionHelper.PermissionState ignored, JTCall call) {
        return call;
    }

    /**
     * Only video calls get the camera turned on; voice calls pass through unchanged.
     */
    public static void answerCallIfNeeded(JTCall call) {
        if (call.isVideoCall()) {
            call.setCameraEnabled(true);
        }
    }

    /**
     * Picks the permission request by call type; the PermissionState it emits feeds
     * checkPermissionGranted.
     */
    private ObservableSource createCallDialog(JTCall call) {
        return call.isVideoCall() ? PermissionHelper.Companion.requestVideoCallPermission(this)
                : PermissionHelper.Companion.requestVoiceCallPermission(this);
    }

    /**
     * Asks before a video call over a metered network, but only when the mobile-data prompt
     * setting is on. The dialog cannot be cancelled, so the user must pick allow or cancel; in
     * every other case the call is emitted straight away.
     */
    private ObservableSource confirmCellularCall(JTCall call) {
        if (call.isVideoCall() && SettingsCallNavFragment.Companion.isMobileNetPromptEnabled() && MtcDelegate.isNetworkMetered()) {
            return new ConfirmDialog.Builder(this)
                    .setMessage(getString(StringIds.cellular_video_call_message))
                    .setConfirmText(getString(StringIds.allow))
                    .setCancelText(getString(StringIds.cancel))
                    .setCancelable(false)
                    .build().observe()
                    .zipWith(Observable.just(call), (allow, item) -> new TripleHolder(allow, item))
                    .flatMap(pair -> checkCellularAndAnswer(pair));
        } else {
            return Observable.just(call);
        }
    }

    /**
     * Allow passes the call on; cancel throws reason -10, which the start chain's doOnError turns
     * into termination of the call.
     */
    public static ObservableSource checkCellularAndAnswer(TripleHolder result) {
        boolean allow = (Boolean) result.getFirst();
        JTCall call = (JTCall) result.getSecond();
        if (allow) {
            return Observable.just(call);
        }
        throw Exceptions.propagate(new ErrorCodeException(-10, "disable cellular net"));
    }

    /**
     * Last step of the start chain; SessionLifecycle reports through the callback whether the
     * session could be activated.
     */
    public static void checkCallPermission(JTCall call) {
        SessionLifecycle.activateSession(call, granted -> hangupOrReject(call, granted));
    }

    /**
     * On success the call starts. On failure the reason is -210 when a cellular call is off-hook
     * or another app holds the audio input, the same test onViewCreated uses, and -209 otherwise.
     * Returns null in place of Kotlin's Unit.
     */
    public static Unit hangupOrReject(JTCall call, Boolean granted) {
        if (granted) {
            CallController.getInstance().startCall(call);
        } else {
            int rejectCode = PhoneCallManager.INSTANCE.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                    || AudioInputManager.INSTANCE.isOccupiedByOther()
                    ? -210
                    : -209;
            CallController.getInstance().terminateCall(call, rejectCode, "auto");
        }
        return null;
    }

    /**
     * Binds views and listeners in a fixed order: view lookups, then initControlButtons, then
     * initLayoutSelector, then the initial panel visibility. initControlButtons must come before
     * the voice button calls below because it assigns those buttons.
     */
    public final void initViews() {
        View root = requireView();
        operationLayout = root.findViewById(ViewIds.operation_layout);
        flipCameraButton = root.findViewById(ViewIds.flip_camera_button);
        flipCameraLabel = root.findViewById(ViewIds.flip_camera_label);
        hangupButton = root.findViewById(ViewIds.hangup_button);
        hangupLabel = root.findViewById(ViewIds.hangup_label);
        cameraToggleButton = root.findViewById(ViewIds.camera_toggle_button);
        muteToggleButton = root.findViewById(ViewIds.mute_toggle_button);
        muteLabel = root.findViewById(ViewIds.mute_label);
        audioRouteButton = root.findViewById(ViewIds.audio_button);
        speakerLabel = root.findViewById(ViewIds.speaker_label);
        toolbarLayout = root.findViewById(ViewIds.toolbar_layout);
        layoutPager = root.findViewById(ViewIds.layout_pager);
        layoutPager.setOnTouchListener((v, event) -> onLayoutTouch(v, event));
        indicatorContainer = root.findViewById(ViewIds.indicator_container);
        bottomLayout = root.findViewById(ViewIds.bottom_layout);
        layoutSelector = root.findViewById(ViewIds.layout_selector);
        cancelLayoutButton = root.findViewById(ViewIds.cancel_layout_button);
        cancelLayoutButton.setOnClickListener(this::onLayoutCancelClicked);
        confirmLayoutButton = root.findViewById(ViewIds.confirm_layout_button);
        confirmLayoutButton.setOnClickListener(this::onLayoutConfirmClicked);
        layoutSelectorIcon = root.findViewById(ViewIds.layout_selector_icon);
        guideContainer = root.findViewById(ViewIds.guide_container);

        initControlButtons();
        CircleButtonStyles.setToggleIcon(voiceSpeakerButton, DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callVoiceSpeakerIcon));
        voiceMuteButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callVoiceMuteIcon));
        flipCameraButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callFlipCameraIcon));
        hangupButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callHangupIcon));
        cameraToggleButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callRecordVoiceIcon));
        muteToggleButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callRecordVideoIcon));
        ProHelper.getInstance().colorNormalVideoCircleButtonNew(muteToggleButton);
        audioRouteButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callAudioIcon));

        voiceMuteButton.setOnClickListener(this::onVoiceMuteClicked);
        voiceSpeakerButton.setOnClickListener(this::onVoiceSpeakerClicked);
        audioRouteButton2.setOnClickListener(this::onAudioRouteClicked);
        flipCameraButton.setOnClickListener(this::onFlipCameraClicked);
        hangupButton.setOnClickListener(this::onHangupClicked);
        cameraToggleButton.setOnClickListener(this::onCameraToggled);
        muteToggleButton.setOnClickListener(this::onMuteToggled);
        audioRouteButton.setOnClickListener(this::onAudioRouteButtonClicked);

        initLayoutSelector();

        // A game list already shown, or the speaker flag on, starts the screen with every panel
        // hidden.
        if ((getArguments() != null && getArguments().getBoolean("extra_has_show_game_list")) || callManager.isSpeakerOn()) {
            setOperationViewVisibility(false, "initView");
        }
        // Without the speaker flag, screen sharing shows the operation panel in place of
        // videoLayout and the toolbar; otherwise videoLayout and the toolbar show and the panel
        // stays hidden.
        if (!callManager.isSpeakerOn()) {
            boolean screenSharing = callManager.isScreenSharing();
            View layout = videoLayout;
            if (layout != null) {
                layout.setVisibility(screenSharing ? View.INVISIBLE : View.VISIBLE);
            }
            toolbarLayout.setVisibility(screenSharing ? View.INVISIBLE : View.VISIBLE);
            operationLayout.setVisibility(screenSharing ? View.VISIBLE : View.INVISIBLE);
        }

        flipCameraLabel.setSelected(true);
        hangupLabel.setSelected(true);
        muteLabel.setSelected(true);
        speakerLabel.setSelected(true);

        // On large screens the operation panel's width is the screen width times
        // operationWidthPercent, clamped between the min and max dimensions. For example, 2000 px
        // times 0.4 gives 800, which a 720 px maximum cuts to 720.
        if (!isCompactLayout) {
            int maxWidth = requireContext().getResources().getDimensionPixelSize(DimenRes.operation_layout_max_width);
            int minWidth = requireContext().getResources().getDimensionPixelSize(DimenRes.operation_layout_min_width);
            int screenWidth = AppUtils.getScreenWidth(requireContext());
            float widthPercent = DensityUtils.getAttrFloat(requireContext(), ResourceIdsPrimary.operationWidthPercent);
            ViewGroup.LayoutParams layoutParams = operationLayout.getLayoutParams();
            layoutParams.width = Math.min(maxWidth, Math.max(minWidth, (int) (screenWidth * widthPercent)));
            operationLayout.setLayoutParams(layoutParams);
        }

        WindowInsetsHelper.applyPadding(guideContainer, true, false);
    }

    /**
     * Inflates every pager item from the same call_operation_item layout and sets its label, icon
     * and click handler, lower-casing labels with the default locale. It also decides where the
     * three voice buttons come from, so it must run before anything touches voiceMuteButton,
     * voiceSpeakerButton or audioRouteButton2.
     */
    public final void initControlButtons() {
        Context context = requireContext();
        inviteView = View.inflate(context, LayoutIds.call_operation_item, null);
        TextView inviteLabel = inviteView.findViewById(ViewIds.item_label);
        inviteLabel.setText(context.getString(StringIds.invite).toLowerCase());
        inviteLabel.setSelected(true);
        inviteButton = inviteView.findViewById(ViewIds.item_button);
        inviteButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callInviteIcon));
        inviteButton.setOnClickListener(this::onShareClicked);

        muteView = View.inflate(context, LayoutIds.call_operation_item, null);
        TextView muteItemLabel = muteView.findViewById(ViewIds.item_label);
        muteItemLabel.setText(context.getString(StringIds.mute).toLowerCase());
        muteItemLabel.setSelected(true);
        muteButton = muteView.findViewById(ViewIds.item_button);
        muteButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callMuteIcon));
        muteButton.setOnClickListener(this::onMuteClicked);

        speakerView = View.inflate(context, LayoutIds.call_operation_item, null);
        TextView speakerItemLabel = speakerView.findViewById(ViewIds.item_label);
        speakerItemLabel.setText(context.getString(StringIds.add_member).toLowerCase());
        speakerItemLabel.setSelected(true);
        speakerButton = speakerView.findViewById(ViewIds.item_button);
        speakerButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callAddMemberIcon));
        speakerButton.setOnClickListener(this::onSpeakerClicked);

        cameraView = View.inflate(context, LayoutIds.call_operation_item, null);
        TextView cameraLabel = cameraView.findViewById(ViewIds.item_label);
        cameraLabel.setText(context.getString(StringIds.camera).toLowerCase());
        cameraLabel.setSelected(true);
        cameraButton = cameraView.findViewById(ViewIds.item_button);
        cameraButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callCameraIcon));
        cameraButton.setOnClickListener(this::onVoiceInviteClicked);

        chatView = View.inflate(context, LayoutIds.call_operation_item, null);
        TextView chatLabel = chatView.findViewById(ViewIds.item_label);
        chatLabel.setText(context.getString(StringIds.chat).toLowerCase());
        chatLabel.setSelected(true);
        chatButton = chatView.findViewById(ViewIds.item_button);
        chatButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callChatIcon));
        chatButton.setOnClickListener(this::onChatClicked);

        raiseHandView = View.inflate(context, LayoutIds.call_operation_item, null);
        TextView handLabel = raiseHandView.findViewById(ViewIds.item_label);
        handLabel.setText(context.getString(StringIds.raise_hand).toLowerCase());
        handLabel.setSelected(true);
        raiseHandButton = raiseHandView.findViewById(ViewIds.item_button);
        raiseHandButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callRaiseHandIcon));
        ProHelper.getInstance().colorNormalVideoCircleButtonNew(raiseHandButton);
        // Raise hand is wired through a click observable bound to DESTROY_VIEW rather than a plain
        // click listener like the other items.
        ViewClickObservables.INSTANCE.clicks(raiseHandButton).doOnNext(view -> onRaiseHandClicked(view))
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe();

        moreView = View.inflate(context, LayoutIds.call_operation_item, null);
        TextView moreLabel = moreView.findViewById(ViewIds.item_label);
        moreLabel.setText(context.getString(StringIds.more).toLowerCase());
        moreLabel.setSelected(true);
        moreButton = moreView.findViewById(ViewIds.item_button);
        moreButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callMoreIcon));
        ProHelper.getInstance().colorNormalVideoCircleButtonNew(moreButton);
        moreButton.setOnClickListener(this::onMoreClicked);

        noiseView = View.inflate(context, LayoutIds.call_operation_item, null);
        TextView noiseLabel = noiseView.findViewById(ViewIds.item_label);
        noiseLabel.setText(context.getString(StringIds.night_vision).toLowerCase());
        noiseLabel.setSelected(true);
        nightVisionButton = noiseView.findViewById(ViewIds.item_button);
        nightVisionButton.setImageResource(DrawableRes.ic_night_vision);
        CircleButtonStyles.applyToggleStyle(nightVisionButton);
        nightVisionButton.setOnClickListener(this::onNightVisionClicked);

        gameView = View.inflate(context, LayoutIds.call_operation_item, null);
        TextView gameLabel = gameView.findViewById(ViewIds.item_label);
        gameLabel.setText(context.getString(StringIds.game).toLowerCase());
        gameLabel.setSelected(true);
        rtcStartButton = gameView.findViewById(ViewIds.item_button);
        rtcStartButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callGameIcon));
        ProHelper.getInstance().colorNormalVideoCircleButtonNew(rtcStartButton);
        rtcStartButton.setOnClickListener(this::onGameClicked);

        // Compact screens take the voice buttons from the fragment's layout and wire the voice
        // action area. Large screens inflate them as pager items with their labels hidden.
        if (isCompactLayout) {
            View root = requireView();
            videoLayout = root.findViewById(ViewIds.video_layout);
            voiceMuteButton = root.findViewById(ViewIds.voice_mute_button);
            voiceSpeakerButton = root.findViewById(ViewIds.voice_speaker_button);
            audioRouteButton2 = root.findViewById(ViewIds.audio_route_button);
            root.findViewById(ViewIds.voice_action_area).setOnClickListener(this::onVoiceActionClicked);
        } else {
            voiceMuteView = View.inflate(context, LayoutIds.call_operation_item, null);
            voiceMuteButton = voiceMuteView.findViewById(ViewIds.item_button);
            TextView voiceMuteLabel = voiceMuteView.findViewById(ViewIds.item_label);
            voiceMuteLabel.setText(context.getString(StringIds.stop_video));
            voiceMuteLabel.setVisibility(View.INVISIBLE);

            voiceSpeakerView = View.inflate(context, LayoutIds.call_operation_item, null);
            voiceSpeakerButton = voiceSpeakerView.findViewById(ViewIds.item_button);
            TextView voiceSpeakerLabel = voiceSpeakerView.findViewById(ViewIds.item_label);
            voiceSpeakerLabel.setText(context.getString(StringIds.cancel));
            voiceSpeakerLabel.setVisibility(View.INVISIBLE);

            audioRouteView = View.inflate(context, LayoutIds.call_operation_item, null);
            audioRouteButton2 = audioRouteView.findViewById(ViewIds.item_button);
            TextView audioRouteLabel = audioRouteView.findViewById(ViewIds.item_label);
            audioRouteLabel.setText(context.getString(StringIds.speaker));
            audioRouteLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets up the three-option layout picker. The call's session type is both the starting scroll
     * position and, when the call is minimized, an index into the three options, so it is expected
     * to be 0, 1 or 2.
     */
    public final void initLayoutSelector() {
        int sessionType = callManager.getCall().getSessionType();
        // A missing bundle or a missing key counts as true, so the static index is reseeded by
        // default.
        if (getArguments() == null || getArguments().getBoolean("extra_update_current_layout_index", true)) {
            currentLayoutIndex = sessionType;
        }
        ProHelper.getInstance().colorChangeLayoutConfirmButton(confirmLayoutButton);
        cancelLayoutButton.setImageResource(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callLayoutCancelIcon));
        ProHelper.getInstance().colorNormalVideoCircleButtonNew(cancelLayoutButton);
        List<ColumnSpec> columnSpecs = new ArrayList<>();
        columnSpecs.add(new ColumnSpec(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.layoutOptionFirstIcon)));
        columnSpecs.add(new ColumnSpec(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.layoutOptionSecondIcon)));
        columnSpecs.add(new ColumnSpec(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.layoutOptionThirdIcon)));
        int initialIndex = -1;
        // When the picker is open at creation, the current session type is preselected, and the
        // confirm button is enabled only if it differs from the committed index. Otherwise the
        // adapter starts with index -1.
        if (callManager.getCall().isMinimized()) {
            initialIndex = sessionType;
            columnSpecs.get(sessionType).setVisible(true);
            updateLayoutButton(sessionType != currentLayoutIndex);
        }
        videoLayoutAdapter = new VideoLayoutAdapter(columnSpecs, initialIndex);
        videoLayoutAdapter.bindToRecyclerView(layoutSelector);
        videoLayoutAdapter.setOnItemClickListener(this);
        // A fling past the 1500 threshold slides the selector, items switch in 100 ms without a
        // RecyclerView item animator, and side items shrink to 89% of full size.
        layoutSelector.setSlideOnFling(true);
        layoutSelector.setSlideOnFlingThreshold(1500);
        layoutSelector.scrollToPosition(sessionType);
        // Registers this fragment for the selector's item-changed callback, onCurrentItemChanged.
        layoutSelector.addOnItemChangedListener(this);
        layoutSelector.setItemAnimator(null);
        layoutSelector.setItemTransitionTimeMillis(100);
        layoutSelector.setItemTransformer(new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder().setMinScale(0.89F).build());
        layoutSelectorIcon.setColorFilter(DensityUtils.getAttrColor(requireContext(), ResourceIdsPrimary.layoutSelectorTint));
    }

    private boolean onLayoutTouch(View v, MotionEvent event) {
        return handleTouchEvent(event);
    }

    /**
     * Sets the presenter's call-recording flag, then opens the operation panel for true or returns
     * to videoLayout and the toolbar for false.
     */
    public final void applyCameraState(boolean active) {
        callManager.setCallRecording(active);
        updateOperationVisibility(true, active, false);
    }

    /**
     * The click handlers below only forward to public actions. Trace each one by the method it
     * calls, since several button names do not match their effect.
     */
    private void onShareClicked(View view) {
        showOperationPanel();
    }

    private void onMuteClicked(View view) {
        toggleMute(view.isSelected());
    }

    private void onFlipCameraClicked(View view) {
        flipCamera();
    }

    private void onHangupClicked(View view) {
        endVoiceCall();
    }

    private void onAudioRouteClicked(View view) {
        toggleAudioRoute(view, view.isSelected());
    }

    private void onVoiceMuteClicked(View view) {
        toggleVoiceMute(view.isSelected());
    }

    private void onVoiceSpeakerClicked(View view) {
        inviteFriends();
    }

    private void onAudioRouteButtonClicked(View view) {
        postAudioEvent();
    }

    private void onVoiceActionClicked(View view) {
        callManager.openVoiceActions();
    }

    /**
     * Reached from the speaker item's button; it only asks the presenter to refresh the title.
     */
    public void toggleSpeaker() {
        callManager.refreshTitle();
    }

    /**
     * Posts CallStatusEvent(1) on the default EventBus for its subscribers to act on;
     * postAudioEvent and finishActivity do the same with codes 3 and 17.
     */
    public void flipCamera() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new CallStatusEvent(1));
    }

    private void onSpeakerClicked(View view) {
        toggleSpeaker();
    }

    private void onVoiceInviteClicked(View view) {
        NavigationUtils.openChat(view.getContext(), Person.fromServerFriend(callManager.getServerFriend()));
    }

    private void onChatClicked(View view) {
        openChat();
    }

    private void onRaiseHandClicked(View view) {
        onRaiseHand();
    }

    private void onMoreClicked(View view) {
        showCallControls();
    }

    private void onNightVisionClicked(View view) {
        toggleCameraState(view.isSelected());
    }

    private void onGameClicked(View view) {
        showCallStatus();
    }

    /**
     * Opens the layout picker by marking the call minimized through applyVideoSwitch.
     */
    public final void showCallStatus() {
        applyVideoSwitch(true);
    }

    public void showOperationPanel() {
        applyCameraState(true);
    }

    /**
     * Starts the chat under the peer's name as FriendNames resolves it.
     */
    public void openChat() {
        String name = FriendNames.getName(callManager.getServerFriend());
        callManager.startChat(name);
    }

    public void onRaiseHand() {
        InteractionManager.INSTANCE.raiseHand();
    }

    public void endVoiceCall() {
        callManager.hangup();
    }

    public void showCallControls() {
        callManager.openMoreOptions();
    }

    /**
     * Does nothing until the presenter's view is ready. Otherwise it disables the call controls
     * through setVideoMode(false) before handing over to the presenter's invite handling.
     */
    public void inviteFriends() {
        if (!callManager.isViewReady()) {
            return;
        }
        setVideoMode(false);
        callManager.onInviteClick();
    }

    public void postAudioEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new CallStatusEvent(3));
    }

    @Override
    public void finishActivity() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new CallStatusEvent(17));
    }

    /**
     * The argument is the button's selected state before the click, so it is inverted: an
     * unselected button becomes selected and the call is muted. toggleVoiceMute follows the same
     * rule for the voice mute button.
     */
    public void toggleMute(boolean selected) {
        boolean muted = !selected;
        muteButton.setSelected(muted);
        callManager.setMuted(muted);
    }

    public void toggleVoiceMute(boolean selected) {
        boolean muted = !selected;
        voiceMuteButton.setSelected(muted);
        callManager.setVoiceMuted(muted);
    }

    /**
     * The first use shows an explanatory dialog that applies the new state only on OK; once that
     * dialog has been shown, later toggles apply at once.
     */
    public void toggleCameraState(boolean selected) {
        boolean enabled = !selected;
        if (!AppSettings.isNightVisionDialogShown()) {
            showNightVisionDialog(enabled);
        } else {
            callManager.setNightVision(enabled);
        }
    }

    /**
     * With one or no audio device there is nothing to switch to. With Bluetooth present a menu
     * lists every device; otherwise the button turns the speaker on or off, inverting its selected
     * state as toggleMute does.
     */
    public void toggleAudioRoute(View view, boolean selected) {
        Set devices = AudioSystem.INSTANCE.getDevices();
        if (devices.size() <= 1) {
            return;
        }
        if (devices.contains(AudioDevice.BLUETOOTH)) {
            showAudioRouteMenu(view);
        } else {
            boolean speakerOn = !selected;
            audioRouteButton2.setSelected(speakerOn);
            callManager.setSpeakerOn(speakerOn);
        }
    }

    @Override
    public void showRecordingMessage(int resId) {
        MessageUtils.showMessage(getString(resId));
    }

    @Override
    public void showToast(String message) {
        MessageUtils.showNotice(message);
    }

    @Override
    public void showTipDialog(String message, int value) {
        MessageUtils.showMessage(message, value);
    }

    /**
     * The dialog is recorded as shown as soon as it is subscribed, so pressing later also keeps it
     * from appearing again. Only OK passes the filter and applies the saved state;
     * minimizeCallActivity runs when the dialog stream ends either way.
     */
    public final void showNightVisionDialog(boolean active) {
        Observable dialogResult = new ConfirmDialog.Builder(this)
                .setTag("DialogFragmentNightVision")
                .setTitle(getString(StringIds.night_vision))
                .setMessage(getString(StringIds.night_vision_message))
                .setConfirmText(getString(StringIds.ok))
                .setCancelText(getString(StringIds.later))
                .build()
                .observe()
                .filter(agreed -> agreed)
                .zipWith(Observable.just(active), (ignored, state) -> state);
        dialogResult.doOnNext(state -> callManager.setNightVision((Boolean) state))
                .doOnSubscribe(disposable -> onCallEnded((Disposable) disposable))
                .doOnTerminate(this::minimizeCallActivity)
                .subscribe();
    }

    /**
     * Subscribe hook of the night vision dialog: records that the dialog has been shown.
     */
    public static void onCallEnded(Disposable ignored) {
        AppSettings.markNightVisionDialogShown();
    }

    /**
     * cameraToggleButton carries the voice-record icon. Turning recording on first checks the
     * recording privilege for voice (false); without it an upgrade dialog appears and nothing is
     * prompted.
     */
    public final void onCameraToggled(View view) {
        boolean cameraEnabled = !view.isSelected();
        if (cameraEnabled && !checkCallPrivilege(false)) {
            return;
        }
        callManager.promptVoiceRecord(cameraEnabled);
    }

    /**
     * Recording introduction for voice or video; handleRecordResult toggles recording only when OK
     * is pressed, and the activity is minimized when the dialog ends.
     */
    @Override
    public void showRecordDialog(boolean videoRecord) {
        new ConfirmDialog.Builder(this)
                .setTag("DialogFragmentRecordIntroduction")
                .setTitle(getString(videoRecord ? StringIds.record_video : StringIds.record_voice))
                .setMessage(getString(videoRecord ? StringIds.record_video_intro : StringIds.record_voice_intro))
                .setConfirmText(getString(StringIds.ok))
                .setCancelText(getString(StringIds.later))
                .setTopIconRes(DensityUtils.getAttrResId(requireContext(), videoRecord ? ResourceIdsPrimary.recordVideoIcon : ResourceIdsPrimary.recordVoiceIcon))
                .build().observe()
                .zipWith(Observable.just(videoRecord), (agreed, video) -> new TripleHolder(agreed, video))
                .doOnNext(result -> handleRecordResult(result))
                .doOnTerminate(this::minimizeCallActivity)
                .subscribe();
    }

    /**
     * OK toggles recording of the chosen kind; either answer marks the introduction as shown for
     * that kind.
     */
    private void handleRecordResult(TripleHolder result) {
        boolean agreed = (Boolean) result.getFirst();
        if (agreed) {
            boolean videoRecord = (Boolean) result.getSecond();
            callManager.toggleRecording(videoRecord);
        }
        boolean videoRecord = (Boolean) result.getSecond();
        callManager.markRecordDialogShown(videoRecord);
    }

    /**
     * muteToggleButton carries the video-record icon, so this is the video counterpart of
     * onCameraToggled and checks the privilege with true.
     */
    public final void onMuteToggled(View view) {
        boolean videoRecord = !view.isSelected();
        if (videoRecord && !checkCallPrivilege(true)) {
            return;
        }
        callManager.promptVideoRecord(videoRecord);
    }

    /**
     * Returns at once: true when recording is allowed, and false otherwise, with the upgrade
     * dialog running on its own afterwards. On the false path the introduction is marked shown
     * first. Declining just closes the dialog; confirming starts the benefit guide flow tagged
     * with the recording kind.
     */
    public final boolean checkCallPrivilege(boolean videoRecord) {
        if (!VipGate.canRecordCall()) {
            callManager.markRecordDialogShown(videoRecord);
            new ConfirmDialog.Builder(this)
                    .setTitle(getString(videoRecord ? StringIds.record_video : StringIds.record_voice))
                    .setMessage(getString(StringIds.vip_feature_message, getString(StringIds.call_recording)))
                    .setConfirmText(getString(StringIds.upgrade))
                    .setCancelText(getString(StringIds.not_now))
                    .setTopIconRes(DensityUtils.getAttrResId(requireContext(), videoRecord ? ResourceIdsPrimary.recordVideoIcon : ResourceIdsPrimary.recordVoiceIcon))
                    .setCancelable(false)
                    .build().observe()
                    .filter(confirmed -> confirmed)
                    .zipWith(Observable.just(videoRecord), (confirmed, video) -> selectSecondValue(confirmed, video))
                    .flatMap(video -> buildRecordDialog(video))
                    .doOnTerminate(this::minimizeCallActivity)
                    .subscribe();
            return false;
        } else {
            return true;
        }
    }

    public static Boolean selectSecondValue(Boolean ignored, Boolean videoRecord) {
        return videoRecord;
    }

    /**
     * Joins the recording kind with call to form the origin passed to BenefitGuideLauncher.
     */
    private ObservableSource buildRecordDialog(Boolean videoRecord) {
        String originFrom = PayTracker.joinParts(videoRecord.booleanValue() ? "videoRecord" : "voiceRecord", "call");
        return new BenefitGuideLauncher(requireActivity())
                .createFlow(originFrom);
    }

    private void onLayoutCancelClicked(View v) {
        dismissLayoutPicker();
    }

    private void onLayoutConfirmClicked(View v) {
        confirmLayoutSwitch();
    }

    /**
     * Closes the layout picker only when the call is marked minimized, the state that keeps the
     * picker open.
     */
    @Override
    public void resetView() {
        if (callManager.getCall().isMinimized()) {
            dismissLayoutPicker();
        }
    }

    @Override
    public String getLogTag() {
        return "CallMainFragment";
    }

    /**
     * Closes the picker without committing. It re-posts the committed index, replacing the
     * positions onCurrentItemChanged posted while the user browsed.
     */
    public final void dismissLayoutPicker() {
        applyVideoSwitch(false);
        EventBus.INSTANCE.post(new UnreadCountEvent(currentLayoutIndex));
    }

    /**
     * Commits the call's current session type as the layout. It records the choice and stores it
     * in the static index before the picker closes, then marks the call as sending video.
     */
    public final void confirmLayoutSwitch() {
        VideoLayoutTracker.layoutSelected(callManager.getCall().getSessionType());
        currentLayoutIndex = callManager.getCall().getSessionType();
        applyVideoSwitch(false);
        callManager.getCall().setSendingVideo(true);
    }

    /**
     * true opens the layout picker and false returns to videoLayout and the toolbar. The confirm
     * button is disabled first in both cases, until a browsed position differs from the committed
     * one.
     */
    public final void applyVideoSwitch(boolean minimized) {
        updateLayoutButton(false);
        callManager.getCall().setMinimized(minimized);
        updateOperationVisibility(true, false, minimized);
    }

    /**
     * Returns true when the back press is consumed. Before the view is ready it is always
     * consumed, and an open operation panel is closed. An open layout picker consumes the press
     * without closing. With the speaker flag on, or nothing open, the press passes on.
     */
    public boolean handleBackPressed() {
        if (!callManager.isViewReady()) {
            return true;
        }
        if (!callManager.isSpeakerOn()) {
            if (operationLayout.getVisibility() == View.VISIBLE) {
                applyCameraState(false);
                return true;
            }
            return bottomLayout.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public void setMuteState(boolean mute) {
        muteButton.setSelected(mute);
    }

    @Override
    public void setFrontCamera(boolean front) {
        flipCameraButton.setSelected(front);
    }

    /**
     * Enables or disables the toolbar, the operation panel and the main pager buttons together;
     * videoLayout is included only where it exists.
     */
    @Override
    public void setVideoMode(boolean video) {
        ConstraintLayout layout = videoLayout;
        if (layout == null) {
            AppUtils.setViewsEnabled(video, toolbarLayout, operationLayout, inviteButton, muteButton, rtcStartButton, nightVisionButton, chatButton);
            return;
        }
        AppUtils.setViewsEnabled(video, layout, toolbarLayout, operationLayout, inviteButton, muteButton, rtcStartButton, nightVisionButton, chatButton);
    }

    /**
     * Only while the operation panel is visible, swaps which record button shows: the video-record
     * button while the timer is visible, the voice-record button otherwise.
     */
    @Override
    public void setTimerVisible(boolean visible) {
        if (operationLayout.getVisibility() == View.VISIBLE) {
            cameraToggleButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
            muteToggleButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Same as setVideoMode but leaves the toolbar and videoLayout untouched.
     */
    public void setTimerVisibleOrRecording(boolean disable) {
        AppUtils.setViewsEnabled(disable, operationLayout, inviteButton, muteButton, rtcStartButton, nightVisionButton, chatButton);
    }

    /**
     * The record buttons, shown by the rule showOperationLayout applies when the panel opens.
     */
    @Override
    public void setRecordingVisible(boolean show) {
        cameraToggleButton.setVisibility(show && !callManager.isTimerVisible() ? View.VISIBLE : View.INVISIBLE);
        muteToggleButton.setVisibility(show && callManager.isTimerVisible() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void updateRecordingState(boolean recording) {
        nightVisionButton.setSelected(recording);
    }

    public void updateOperationButtons(boolean video, boolean muted, boolean showRaiseHand, boolean voiceMuted,
                                       boolean hasNightVision, boolean nightVisionOn, boolean showChat) {
        setupOperationPages(video, muted, showRaiseHand, voiceMuted, hasNightVision, nightVisionOn, showChat);
        updateCircleButtonColors(video);
    }

    /**
     * The presenter's isFrontCamera is the call's muted flag (CallManager.isFrontCamera), and its
     * enableRecord the camera, which updateRecordingState also marks on the night-vision button.
     */
    @Override
    public void updateControls(boolean isRecording, boolean enableRecord, boolean needDelay, boolean isVideoMuted,
                               boolean isSpeakerOn, boolean isFrontCamera, boolean isRemark) {
        // The parameters are remapped by position. isRecording becomes video, isFrontCamera muted,
        // needDelay showRaiseHand and isVideoMuted voiceMuted. isSpeakerOn becomes hasNightVision,
        // enableRecord nightVisionOn and isRemark showChat.
        updateOperationButtons(isRecording, isFrontCamera, needDelay, isVideoMuted, isSpeakerOn, enableRecord, isRemark);
    }

    /**
     * Rebuilds the pager pages from scratch each time the control set changes. Both call types get
     * invite, mute, camera, speaker (only with multi-call) and chat (when enabled). Video calls
     * also get raise hand (when shown), game and more.
     */
    public final void setupOperationPages(boolean video, boolean muted, boolean showRaiseHand, boolean voiceMuted,
                                          boolean hasNightVision, boolean nightVisionOn, boolean showChat) {
        Context context = requireContext();
        List<View> buttonViews = new ArrayList<>();
        if (video) {
            buttonViews.add(inviteView);
            if (showRaiseHand) {
                buttonViews.add(raiseHandView);
            }
            buttonViews.add(gameView);
            buttonViews.add(muteView);
            buttonViews.add(moreView);
            if (CallFeatures.isMultiCallEnabled()) {
                buttonViews.add(speakerView);
            }
            buttonViews.add(cameraView);
            if (showChat) {
                buttonViews.add(chatView);
            }
        } else {
            buttonViews.add(inviteView);
            buttonViews.add(muteView);
            if (CallFeatures.isMultiCallEnabled()) {
                buttonViews.add(speakerView);
            }
            buttonViews.add(cameraView);
            if (showChat) {
                buttonViews.add(chatView);
            }
        }
        List<CallViewGroup> pages = new ArrayList<>();
        // Pages hold 3 items on compact screens and 4 on large ones. For example, a video call
        // with raise hand, multi-call and chat has 8 items, giving pages of 3, 3 and 2, or on a
        // large screen the voice page plus pages of 4 and 4.
        int columns = isCompactLayout ? 3 : 4;
        // The wide layout shows the voice controls as an extra first page
        if (!isCompactLayout) {
            pages.add(new CallViewGroup(3, CollectionsKt.listOf(new View[]{voiceMuteView, voiceSpeakerView, audioRouteView})));
        }
        List<View> pageViews = null;
        for (int index = 0; index < buttonViews.size(); index++) {
            // A new page list starts at each multiple of columns and is closed when full or at the
            // last item, so only the final page can be short.
            if (index % columns == 0) {
                pageViews = new ArrayList<>();
            }
            pageViews.add(buttonViews.get(index));
            if ((index + 1) % columns == 0 || index == buttonViews.size() - 1) {
                pages.add(new CallViewGroup(columns, pageViews));
            }
        }
        // States are set on the shared button views directly, so they hold on whichever page each
        // view lands; night vision is touched only when the feature is present.
        voiceMuteButton.setSelected(voiceMuted);
        muteButton.setSelected(muted);
        if (hasNightVision) {
            nightVisionButton.setSelected(nightVisionOn);
        }
        // The adapter and page listener are created once. Later rebuilds return to page 0 and drop
        // the pager's child views before updating the adapter, so the indicator reset below
        // matches the shown page.
        if (pagerAdapter == null) {
            pagerAdapter = new CallPagerAdapter(context, pages, video, isCompactLayout);
            layoutPager.setAdapter(pagerAdapter);
            layoutPager.setScrollEnabled(true);
            layoutPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Highlights only the dot for the selected page.
                    for (int i = 0; i < pageIndicators.size(); i++) {
                        if (i == position) {
                            pageIndicators.get(i).setImageResource(DrawableRes.indicator_selected);
                        } else {
                            pageIndicators.get(i).setImageResource(DrawableRes.indicator_normal);
                        }
                    }
                }
            });
        } else {
            layoutPager.setCurrentItem(0);
            layoutPager.removeAllViews();
            pagerAdapter.update(context, pages, video);
        }
        // Dots are reset to match the page count, with the first highlighted because the pager
        // starts or returns to page 0.
        int size = pages.size();
        ensurePageIndicators(size);
        indicatorContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                pageIndicators.get(i).setImageResource(DrawableRes.indicator_selected);
            } else {
                pageIndicators.get(i).setImageResource(DrawableRes.indicator_normal);
            }
            indicatorContainer.addView(pageIndicators.get(i));
        }
    }

    /**
     * When fewer than count dots exist, it appends count new 6 dp dots with 4 dp margins on both
     * sides; dots beyond those placed stay in the list unused.
     */
    public final void ensurePageIndicators(int count) {
        if (pageIndicators.size() < count) {
            for (int i = 0; i < count; i++) {
                ImageView indicator = new ImageView(requireContext());
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(requireContext(), 6.0F),
                        DensityUtils.dpToPx(requireContext(), 6.0F));
                params.setMarginStart(DensityUtils.dpToPx(requireContext(), 4.0F));
                params.setMarginEnd(DensityUtils.dpToPx(requireContext(), 4.0F));
                indicator.setLayoutParams(params);
                pageIndicators.add(indicator);
            }
        }
    }

    /**
     * Recolours the call buttons in the video or voice scheme and gives the banner the matching
     * background. onCallEvent also calls it with the network's connected flag.
     */
    public final void updateCircleButtonColors(boolean video) {
        if (video) {
            ProHelper.getInstance().colorNormalVideoCircleButtonNew(voiceMuteButton);
            ProHelper.getInstance().colorNormalVideoCircleButtonNew(audioRouteButton2);
            ProHelper.getInstance().colorNormalVideoCircleButtonNew(inviteButton);
            ProHelper.getInstance().colorNormalVideoCircleButtonNew(muteButton);
            ProHelper.getInstance().colorNormalVideoCircleButtonNew(speakerButton);
            ProHelper.getInstance().colorNormalVideoCircleButtonNew(cameraButton);
            ProHelper.getInstance().colorNormalVideoCircleButtonNew(chatButton);
            ProHelper.getInstance().colorNormalVideoCircleButtonNew(flipCameraButton);
            ProHelper.getInstance().colorNormalVideoCircleButtonNew(hangupButton);
            ProHelper.getInstance().colorNormalVideoCircleButtonNew(audioRouteButton);
            ProHelper.getInstance().colorNormalVideoCircleButtonNew(cameraToggleButton);
        } else {
            ProHelper.getInstance().colorNormalVoiceCircleButtonNew(voiceMuteButton);
            ProHelper.getInstance().colorNormalVoiceCircleButtonNew(audioRouteButton2);
            ProHelper.getInstance().colorNormalVoiceCircleButtonNew(inviteButton);
            ProHelper.getInstance().colorNormalVoiceCircleButtonNew(muteButton);
            ProHelper.getInstance().colorNormalVoiceCircleButtonNew(speakerButton);
            ProHelper.getInstance().colorNormalVoiceCircleButtonNew(cameraButton);
            ProHelper.getInstance().colorNormalVoiceCircleButtonNew(chatButton);
            ProHelper.getInstance().colorNormalVoiceCircleButtonNew(flipCameraButton);
            ProHelper.getInstance().colorNormalVoiceCircleButtonNew(hangupButton);
            ProHelper.getInstance().colorNormalVoiceCircleButtonNew(audioRouteButton);
            ProHelper.getInstance().colorNormalVoiceCircleButtonNew(cameraToggleButton);
        }
        if (phoneStateGuideView != null) {
            ProHelper.getInstance().setPhoneStateGuideViewBackground(phoneStateGuideView, video);
        }
    }

    /**
     * The icon follows the selected device only when Bluetooth is available, the same condition
     * under which toggleAudioRoute opens the menu. Otherwise the speaker icon shows and selection
     * means speaker on. For example, with Bluetooth present and the earpiece chosen, the button
     * shows the earpiece icon and stays selected.
     */
    @Override
    public void onAudioDeviceChanged(AudioDevice selectedDevice, Set availableDevice) {
        boolean bluetooth = availableDevice.contains(AudioDevice.BLUETOOTH);
        int iconRes;
        if (bluetooth) {
            switch (selectedDevice) {
                case SPEAKER_PHONE:
                    iconRes = DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.audioSpeakerIcon);
                    break;
                case WIRED_HEADSET:
                    iconRes = DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.audioHeadsetIcon);
                    break;
                case BLUETOOTH:
                    iconRes = DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.audioBluetoothIcon);
                    break;
                default:
                    iconRes = DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.audioEarpieceIcon);
                    break;
            }
        } else {
            iconRes = DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.audioSpeakerIcon);
        }
        audioRouteButton2.setImageResource(iconRes);
        audioRouteButton2.setSelected(bluetooth || selectedDevice == AudioDevice.SPEAKER_PHONE);
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        // enabled hides the activity's call view and every panel; disabled shows the panels again
        // when the activity allows it.
        if (enabled) {
            hideCallViewInActivity();
        } else {
            showCallViewIfInCall();
        }
    }

    public final void hideCallViewInActivity() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof CallActivity)) {
            return;
        }
        ((CallActivity) activity).hideCallView();
        setOperationViewVisibility(false, "hideCallView");
    }

    public final void showCallViewIfInCall() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof CallActivity)) {
            return;
        }
        CallActivity callActivity = (CallActivity) activity;
        if (!callActivity.canShowCallView()) {
            return;
        }
        // Panels come back only if the activity does not currently hide its call view.
        setOperationViewVisibility(!callActivity.isCallViewHidden(), "showCallView");
    }

    /**
     * The hide methods for the operation panel, banner, videoLayout and toolbar fade only when
     * this is true, and otherwise hide at once.
     */
    public final boolean isCallActivityActive() {
        CallActivity activity = (CallActivity) getActivity();
        return activity != null && activity.isForeground() && !activity.isCallViewHidden();
    }

    /**
     * Item ids 0 to 3 must match onAudioRouteSelected. Items follow the iteration order of the
     * device set. Icons are left off in right-to-left layouts, and night variants are used in
     * night mode.
     */
    public final void showAudioRouteMenu(View view) {
        PopupMenu menu = new PopupMenu(view.getContext(), view);
        menu.setGravity(Gravity.START);
        menu.setForceShowIcon(true);
        Menu items = menu.getMenu();
        boolean dayMode = !getResources().getBoolean(BoolRes.is_night_mode);
        boolean hideIcons = IntentUtils.isRtlLayout(view.getContext());
        int order = 0;
        for (AudioDevice device : AudioSystem.INSTANCE.getDevices()) {
            int itemId;
            String title;
            int iconRes;
            switch (device) {
                case SPEAKER_PHONE:
                    title = getString(StringIds.speaker);
                    iconRes = dayMode ? DrawableRes.ic_menu_speaker : DrawableRes.ic_menu_speaker_night;
                    itemId = 1;
                    break;
                case WIRED_HEADSET:
                    itemId = 2;
                    title = getString(StringIds.wired_headset);
                    iconRes = dayMode ? DrawableRes.ic_menu_headset : DrawableRes.ic_menu_headset_night;
                    break;
                case BLUETOOTH:
                    itemId = 3;
                    title = getString(StringIds.bluetooth);
                    iconRes = dayMode ? DrawableRes.ic_menu_bluetooth : DrawableRes.ic_menu_bluetooth_night;
                    break;
                default:
                    title = getString(StringIds.earpiece);
                    iconRes = dayMode ? DrawableRes.ic_menu_earpiece : DrawableRes.ic_menu_earpiece_night;
                    itemId = 0;
                    break;
            }
            items.add(0, itemId, order, title).setIcon(hideIcons ? null : AppCompatResources.getDrawable(view.getContext(), iconRes));
            order++;
        }
        menu.setOnMenuItemClickListener(CallMainFragment::onAudioRouteSelected);
        menu.show();
    }

    /**
     * Maps menu ids back to devices; any id other than 1 to 3 selects the earpiece. Returning true
     * marks the click as handled.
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
        }
        AudioSystem.INSTANCE.selectDevice(device);
        return true;
    }

    /**
     * Clicking an option only scrolls to it; the change itself arrives through
     * onCurrentItemChanged.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        layoutSelector.smoothScrollToPosition(position);
    }

    @Override
    public void onCurrentItemChanged(androidx.recyclerview.widget.RecyclerView.ViewHolder view, int adapterPosition) {
        // Ignored when the fragment is not added, since updateLayoutButton calls requireContext,
        // which throws outside that state.
        if (!isAdded()) {
            return;
        }
        // Confirm is enabled only for a position other than the committed one, and each browsed
        // position is posted on the app EventBus.
        updateLayoutButton(adapterPosition != currentLayoutIndex);
        videoLayoutAdapter.setSelectedPosition(adapterPosition);
        EventBus.INSTANCE.post(new UnreadCountEvent(adapterPosition));
    }

    /**
     * External layout change: the picker's highlight and confirm button follow only while the
     * picker is open, but the static index is updated in every case.
     */
    public void setLayoutIndex(int index) {
        View layout = bottomLayout;
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            updateLayoutButton(index != currentLayoutIndex);
            videoLayoutAdapter.setSelectedPosition(index);
        }
        currentLayoutIndex = index;
    }

    /**
     * Enables the confirm button when the browsed layout differs from the committed one and tints
     * its icon with the confirm colour; otherwise it is disabled and tinted with the disabled
     * colour.
     */
    public final void updateLayoutButton(boolean sendable) {
        confirmLayoutButton.setEnabled(sendable);
        Drawable backgroundDrawable = AppCompatResources.getDrawable(requireContext(), DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.callLayoutConfirmIcon));
        if (sendable) {
            backgroundDrawable = ProHelper.getInstance().callIconTintColor(requireContext(), backgroundDrawable,
                    DensityUtils.getAttrColor(requireContext(), ResourceIdsPrimary.callLayoutConfirmColor));
        } else {
            backgroundDrawable = ProHelper.getInstance().callIconTintColor(requireContext(), backgroundDrawable,
                    ContextCompat.getColor(requireContext(), ResourceIdsSecondary.callIconDisabled));
        }
        confirmLayoutButton.setImageDrawable(backgroundDrawable);
    }

    /**
     * Delivered on the main thread; a connected network switches the buttons to the video colours
     * and a lost one to the voice colours.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(NetworkStateEvent event) {
        if (event == null) {
            return;
        }
        updateCircleButtonColors(event.isConnected());
    }

    /**
     * Teardown order matters. Listeners go first so no callback reaches half-released views, and
     * fades are cancelled because their end listeners touch views. The banner is then taken out of
     * call_root, and the presenter is detached before the base class releases the view.
     */
    @Override
    public void onDestroyView() {
        AudioSystem.INSTANCE.removeListener(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        cancelLayoutAnimation();
        cancelToolbarAnimation();
        cancelOperationAnimation();
        cancelBottomAnimation();
        cancelGuideAnimation();
        removePhoneStateGuide();
        callManager.detachView();
        super.onDestroyView();
    }

    /**
     * Each cancel helper stops its fade, which runs any attached end listener, and then clears the
     * field.
     */
    public final void cancelLayoutAnimation() {
        Animator animator = layoutAnimator;
        if (animator != null) {
            animator.cancel();
            layoutAnimator = null;
        }
    }

    public final void cancelToolbarAnimation() {
        Animator animator = toolbarAnimator;
        if (animator != null) {
            animator.cancel();
            toolbarAnimator = null;
        }
    }

    public final void cancelOperationAnimation() {
        Animator animator = operationAnimator;
        if (animator != null) {
            animator.cancel();
            operationAnimator = null;
        }
    }

    public final void cancelBottomAnimation() {
        Animator animator = bottomAnimator;
        if (animator != null) {
            animator.cancel();
            bottomAnimator = null;
        }
    }

    public final void cancelGuideAnimation() {
        Animator animator = guideAnimator;
        if (animator != null) {
            animator.cancel();
            guideAnimator = null;
        }
    }

    /**
     * Shows one arrangement: nothing (visible false), the operation panel, the layout picker, or
     * the default videoLayout, toolbar and banner. Every running fade is cancelled first so the
     * new ones start from the panels' current alpha. Does nothing until the presenter's view is
     * ready.
     */
    public final void updateOperationVisibility(boolean visible, boolean showOperation, boolean showBottom) {
        if (!callManager.isViewReady()) {
            return;
        }
        cancelLayoutAnimation();
        cancelToolbarAnimation();
        cancelOperationAnimation();
        cancelBottomAnimation();
        cancelGuideAnimation();
        if (!visible) {
            showVideoLayout(false, 0L);
            showToolbarLayout(false, 0L);
            showGuideView(false, 0L);
            showOperationLayout(false, 0L);
            showBottomLayout(false, 0L);
        } else {
            // An incoming panel waits 150 ms only while an outgoing one is still visible, so it
            // starts fading in after the 200 ms fade-out is under way; with nothing to replace, it
            // starts at once.
            long delay = 150L;
            if (showOperation) {
                View layout = videoLayout;
                // On large screens videoLayout is null, so the operation panel and picker open
                // with no delay.
                showOperationLayout(true, layout == null || layout.getVisibility() != View.VISIBLE ? 0L : delay);
                showVideoLayout(false, 0L);
                showToolbarLayout(false, 0L);
                showGuideView(false, 0L);
                showBottomLayout(false, 0L);
            } else if (showBottom) {
                View layout = videoLayout;
                showBottomLayout(true, layout == null || layout.getVisibility() != View.VISIBLE ? 0L : delay);
                showOperationLayout(false, 0L);
                showVideoLayout(false, 0L);
                showToolbarLayout(false, 0L);
                showGuideView(false, 0L);
            } else {
                showVideoLayout(true, operationLayout.getVisibility() != View.VISIBLE && bottomLayout.getVisibility() != View.VISIBLE ? 0L : 150L);
                showToolbarLayout(true, operationLayout.getVisibility() != View.VISIBLE && bottomLayout.getVisibility() != View.VISIBLE ? 0L : 150L);
                showGuideView(true, operationLayout.getVisibility() != View.VISIBLE && bottomLayout.getVisibility() != View.VISIBLE ? 0L : delay);
                showOperationLayout(false, 0L);
                showBottomLayout(false, 0L);
            }
        }
    }

    /**
     * Showing resets the record buttons from the timer flag and fades from the current alpha only
     * if not already opaque. Hiding fades out while the activity is active and otherwise snaps. An
     * already hidden panel just gets alpha 0, so the next show fades in from 0.
     */
    public final void showOperationLayout(boolean visible, long delay) {
        if (visible) {
            operationLayout.setVisibility(View.VISIBLE);
            cameraToggleButton.setVisibility(callManager.isTimerVisible() ? View.INVISIBLE : View.VISIBLE);
            muteToggleButton.setVisibility(callManager.isTimerVisible() ? View.VISIBLE : View.INVISIBLE);
            float alpha = operationLayout.getAlpha();
            if (alpha != 1.0F) {
                operationAnimator = ObjectAnimator.ofFloat(operationLayout, "alpha", alpha, 1.0F).setDuration(200L);
                operationAnimator.setStartDelay(delay);
            }
        } else if (operationLayout.getVisibility() == View.VISIBLE) {
            if (isCallActivityActive()) {
                float alpha = operationLayout.getAlpha();
                operationAnimator = ObjectAnimator.ofFloat(operationLayout, "alpha", alpha, 0.0F).setDuration(200L);
                operationAnimator.setStartDelay(delay);
                operationAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        operationLayout.setVisibility(View.INVISIBLE);
                        operationAnimator.removeListener(this);
                        operationAnimator = null;
                    }
                });
            } else {
                operationLayout.setAlpha(0.0F);
                operationLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            operationLayout.setAlpha(0.0F);
        }
        ObjectAnimator animator = operationAnimator;
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Same scheme as showOperationLayout for the phone-state banner; it returns early when no
     * banner is attached.
     */
    public final void showGuideView(boolean visible, long delay) {
        View view = phoneStateGuideView;
        if (view == null) {
            return;
        }
        if (visible) {
            view.setVisibility(View.VISIBLE);
            float alpha = phoneStateGuideView.getAlpha();
            if (alpha != 1.0F) {
                guideAnimator = ObjectAnimator.ofFloat(phoneStateGuideView, "alpha", alpha, 1.0F).setDuration(200L);
                guideAnimator.setStartDelay(delay);
            }
        } else if (view.getVisibility() == View.VISIBLE) {
            if (isCallActivityActive()) {
                float alpha = phoneStateGuideView.getAlpha();
                guideAnimator = ObjectAnimator.ofFloat(phoneStateGuideView, "alpha", alpha, 0.0F).setDuration(200L);
                guideAnimator.setStartDelay(delay);
                guideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        phoneStateGuideView.setVisibility(View.INVISIBLE);
                        guideAnimator.removeListener(this);
                        guideAnimator = null;
                    }
                });
            } else {
                phoneStateGuideView.setAlpha(0.0F);
                phoneStateGuideView.setVisibility(View.INVISIBLE);
            }
        } else {
            phoneStateGuideView.setAlpha(0.0F);
        }
        ObjectAnimator animator = guideAnimator;
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Unlike the other panels, the picker fades out even when the activity is not active. Its
     * fade-in and fade-out both end by scrolling the selector back to the committed index, so
     * positions browsed but not confirmed are dropped.
     */
    public final void showBottomLayout(boolean visible, long delay) {
        if (visible) {
            bottomLayout.setVisibility(View.VISIBLE);
            float alpha = bottomLayout.getAlpha();
            if (alpha != 1.0F) {
                bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", alpha, 1.0F).setDuration(200L);
                bottomAnimator.setStartDelay(delay);
                bottomAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        layoutSelector.scrollToPosition(currentLayoutIndex);
                        videoLayoutAdapter.setSelectedPosition(currentLayoutIndex);
                        bottomAnimator.removeListener(this);
                        bottomAnimator = null;
                    }
                });
            }
        } else if (bottomLayout.getVisibility() == View.VISIBLE) {
            float alpha = bottomLayout.getAlpha();
            bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", alpha, 0.0F).setDuration(200L);
            bottomAnimator.setStartDelay(delay);
            bottomAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    layoutSelector.scrollToPosition(currentLayoutIndex);
                    videoLayoutAdapter.setSelectedPosition(currentLayoutIndex);
                    bottomAnimator.removeListener(this);
                    bottomAnimator = null;
                }
            });
        } else {
            bottomLayout.setAlpha(0.0F);
        }
        ObjectAnimator animator = bottomAnimator;
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Fades videoLayout with the showOperationLayout scheme; does nothing on large screens, where
     * videoLayout is null.
     */
    public final void showVideoLayout(boolean visible, long delay) {
        View layout = videoLayout;
        if (layout == null) {
            return;
        }
        if (visible) {
            layout.setVisibility(View.VISIBLE);
            float alpha = videoLayout.getAlpha();
            if (alpha != 1.0F) {
                layoutAnimator = ObjectAnimator.ofFloat(videoLayout, "alpha", alpha, 1.0F).setDuration(200L);
                layoutAnimator.setStartDelay(delay);
            }
        } else if (layout.getVisibility() == View.VISIBLE) {
            if (isCallActivityActive()) {
                float alpha = videoLayout.getAlpha();
                layoutAnimator = ObjectAnimator.ofFloat(videoLayout, "alpha", alpha, 0.0F).setDuration(200L);
                layoutAnimator.setStartDelay(delay);
                layoutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        videoLayout.setVisibility(View.INVISIBLE);
                        layoutAnimator.removeListener(this);
                        layoutAnimator = null;
                    }
                });
            } else {
                videoLayout.setAlpha(0.0F);
                videoLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            videoLayout.setAlpha(0.0F);
        }
        ObjectAnimator animator = layoutAnimator;
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Fades the toolbar with the same scheme as showOperationLayout, minus the record buttons.
     */
    public final void showToolbarLayout(boolean visible, long delay) {
        if (visible) {
            toolbarLayout.setVisibility(View.VISIBLE);
            float alpha = toolbarLayout.getAlpha();
            if (alpha != 1.0F) {
                toolbarAnimator = ObjectAnimator.ofFloat(toolbarLayout, "alpha", alpha, 1.0F).setDuration(200L);
                toolbarAnimator.setStartDelay(delay);
            }
        } else if (toolbarLayout.getVisibility() == View.VISIBLE) {
            if (isCallActivityActive()) {
                float alpha = toolbarLayout.getAlpha();
                toolbarAnimator = ObjectAnimator.ofFloat(toolbarLayout, "alpha", alpha, 0.0F).setDuration(200L);
                toolbarAnimator.setStartDelay(delay);
                toolbarAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        toolbarLayout.setVisibility(View.INVISIBLE);
                        toolbarAnimator.removeListener(this);
                        toolbarAnimator = null;
                    }
                });
            } else {
                toolbarLayout.setAlpha(0.0F);
                toolbarLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            toolbarLayout.setAlpha(0.0F);
        }
        ObjectAnimator animator = toolbarAnimator;
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * audio true updates muteToggleButton and false updates cameraToggleButton.
     */
    @Override
    public void setRecordingState(boolean audio, boolean recording) {
        if (audio) {
            muteToggleButton.setSelected(recording);
        } else {
            cameraToggleButton.setSelected(recording);
        }
    }

    @Override
    public CallMainFragment getFragment() {
        return this;
    }

    @Override
    public JTCall getCallItem() {
        return callManager.getCall();
    }

    @Override
    public void onCallDataLoaded(JTCall call) {
        // Hands a newer call object to the presenter.
        callManager.updateCall(call);
    }

    /**
     * The name row: the peer's name as the app names friends, and under it the call's state, which
     * becomes the talk time once the call is connected (state 8), as the call's float window shows
     * it. The flag (a phone or contact-book name, empty for an app friend) hides no name.
     */
    @Override
    public void setNameVisible(boolean visible) {
        // Chronometer counts from its base on the elapsedRealtime clock, so getConnectTime must be
        // on that clock for the talk time to read correctly.
        TextView nameView = requireView().findViewById(ViewIds.name);
        nameView.setText(FriendNames.getDisplayName(callManager.getServerFriend()));
        Chronometer timer = requireView().findViewById(ViewIds.callTimer);
        if (callManager.getCall().getCallState() == CallController.STATE_TALKING) {
            timer.setBase(callManager.getCall().getConnectTime());
            timer.start();
        } else {
            timer.setText(CallCommonFragment.getCallStateText());
        }
    }

    public void setChatEnabled(boolean enabled) {
        chatButton.setEnabled(enabled);
    }

    /**
     * True only once the pager exists and its current pages include the raise hand item.
     */
    public boolean isRaiseHandShown() {
        CallPagerAdapter adapter = pagerAdapter;
        return adapter != null && adapter.contains(raiseHandView);
    }

    /**
     * Requesting counts as started, as the presenter's attachView counts it.
     */
    @Override
    public boolean isRecordingStarted() {
        CallRecordingState state = callManager.getCall().getRecordingState();
        return state == CallRecordingState.CallRecordingStateRequesting || state == CallRecordingState.CallRecordingStateRecording;
    }

    /**
     * The game item is enabled only while the call is talking. It also reseeds the static index
     * from the session type and closes a picker left open by a minimized call.
     */
    public void setGameEnabled(boolean enabled) {
        if (callManager.getCall() == null) {
            return;
        }
        rtcStartButton.setEnabled(enabled && callManager.getCall().getCallState() == CallController.STATE_TALKING);
        currentLayoutIndex = callManager.getCall().getSessionType();
        resetView();
    }

    /**
     * Logs the request, then maps it. Visible with screen sharing opens the operation panel,
     * visible with a minimized call opens the picker, and other visible requests show the default
     * panels. The operation panel wins when both hold.
     */
    public void setOperationViewVisibility(boolean visible, String from) {
        LogUtil.info(getLogTag(), hashCode() + " setOperationViewVisibility visible:" + visible + ", from:" + from
                + ", jtCall:" + callManager.getCall());
        updateOperationVisibility(visible, visible && callManager.isScreenSharing(), visible && callManager.getCall().isMinimized());
    }

    /**
     * Opens the add-member picker.
     */
    @Override
    public void showTitle(String title, boolean group) {
        showFriendPicker();
    }

    /**
     * Add-member flow: the peer is disabled in the friends picker, and confirmed picks get the
     * peer prepended and become a new group with an empty name. The presenter's invite handling,
     * the group call start and finish then follow in that order.
     */
    public final void showFriendPicker() {
        new PickUserDialogLauncher.Builder(getChildFragmentManager(), "type_friends", 2)
                .setTitleText(getString(StringIds.add_member))
                .setDisabledUids(new ArrayList<>(CollectionsKt.listOf(new String[]{callManager.getServerFriend().getUid()})))
                .setButtonClickFunction(new PickUserForAllButtonClickFunction())
                .build()
                .createResultStream()
                .map(group -> addSelfToPickedUsers((PeopleGroup) group))
                .flatMap(people -> createGroupCall((List) people))
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    /**
     * Inserts the peer at position 0 of the picked list itself, so the group keeps the change, and
     * returns that list.
     */
    private List addSelfToPickedUsers(PeopleGroup group) {
        ((List) group.getPeople()).add(0, Person.fromServerFriend(callManager.getServerFriend()));
        return group.getPeople();
    }

    private ObservableSource createGroupCall(List people) {
        // Errors from group creation are swallowed by onErrorResumeWith, so no group call starts
        // and the picker stream keeps running. MessageDialogFragment is shown while the group is
        // created and dismissed when that ends either way.
        return GroupMemberOps.createGroupCall(requireContext(), "", people, true)
                .doOnNext(group -> hangUpCall((ServerGroup) group))
                .doOnNext(group -> showPersonDialog((ServerGroup) group))
                .doOnNext(group -> finishFromGroup((ServerGroup) group))
                .onErrorResumeWith(Observable.empty())
                .doOnSubscribe(d -> openContactPicker((Disposable) d))
                .doFinally(this::showCallOptions);
    }

    private void hangUpCall(ServerGroup serverGroup) {
        callManager.onInviteClick();
    }

    private void showPersonDialog(ServerGroup serverGroup) {
        CallHelper.companion.startGroupCall(requireContext(), Person.create("", serverGroup.getGroupId(), serverGroup.getName()), false, serverGroup.getMembers());
    }

    private void finishFromGroup(ServerGroup serverGroup) {
        finish();
    }

    private void openContactPicker(Disposable d) {
        MessageDialogFragment.Companion.show(this);
    }

    private void showCallOptions() {
        MessageDialogFragment.Companion.dismiss(this);
    }

    /**
     * Only results with code -1 pass the final filter in confirmLargeMeeting.
     */
    private static Boolean isUnknownResult(ResultCode resultCode) {
        return resultCode.getCode() == -1;
    }

    private static boolean toBoolean(Boolean confirmed) {
        return confirmed;
    }

    private static boolean toBooleanValue(Boolean value) {
        return value;
    }

    private ObservableSource createLargeMeetingFlow(Boolean confirmed) {
        String originFrom = PayTracker.joinParts("largeMeeting", "group");
        return new BenefitGuideLauncher(requireActivity())
                .createFlow(originFrom);
    }

    /**
     * Calls within the size limit emit true at once. Large calls show an upgrade dialog on the
     * picker: declining emits nothing, and confirming runs the benefit guide, passing only results
     * that isUnknownResult accepts.
     */
    private ObservableSource confirmLargeMeeting(PickUserFragment pickUserFragment, Boolean largeMeeting) {
        if (largeMeeting) {
            return new ConfirmDialog.Builder(pickUserFragment)
                    .setMessage(getString(StringIds.large_meeting_message))
                    .setConfirmText(getString(StringIds.upgrade))
                    .setCancelText(getString(StringIds.not_now))
                    .build().observe()
                    .filter(confirmed -> toBoolean(confirmed))
                    .flatMap(confirmed -> createLargeMeetingFlow(confirmed))
                    .map(result -> isUnknownResult((ResultCode) result))
                    .filter(value -> toBooleanValue((Boolean) value));
        } else {
            return Observable.just(Boolean.TRUE);
        }
    }

    public class PickUserForAllButtonClickFunction extends PickUserButtonClickFunction {

        @Override
        public Observable onButtonClick(PeopleGroup peopleGroup, PickUserFragment pickUserFragment) {
            // The caller counts toward the size: 16 picked people make 17 participants, which
            // needs the large meeting benefit, while 15 picked make 16 and pass.
            boolean largeMeeting = peopleGroup.getPeople().size() + 1 > 16
                    && !VipGate.canUseLargeMeeting();
            return Observable.just(largeMeeting)
                    .flatMap(result -> confirmLargeMeeting(pickUserFragment, result));
        }
    }

}
