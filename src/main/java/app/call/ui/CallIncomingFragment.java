/*
 * Shows an incoming conference invitation and lets the user answer or decline it with a slide
 * control. When the view is created, initViews fills the title, subtitle and answer icon from
 * confInfo, builds the participant grid, cancels the posted notification, requests the foreground
 * service and starts ringing. Cancelling drops the conference and finishes the screen. Confirming,
 * by slide or call key, runs confirmAnswer, which either joins at once or first shows one of three
 * dialogs that share the tag "DialogFragmentAnswer". Each dialog is dismissed by that tag when its
 * result stream ends, and the grid height follows the layout state passed to setLayoutState.
 */
package app.call.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.conference.ConfGridRvAdapter;
import com.zenrimex.cyvabex.conf.notification.JTConfForegroundService;
import com.zenrimex.cyvabex.fix.JTGridLayoutManager;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.view.CallIncomingSlideView;

import app.analytics.events.ConfTracker;
import app.audio2.RingManager;
import app.conf.ConfBaseFragment;
import app.dialog2.ConfirmDialog;
import app.group.ConfManager;
import app.group.CallController;
import app.group.PhoneCallManager;
import app.group.SessionManager;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.dialog3.FragmentDialogs;
import app.res.StringIds;
import app.res.ViewIds;
import app.system.MtcDelegate;
import app.util2.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CallIncomingFragment extends ConfBaseFragment implements CallIncomingSlideView.SlideCallback {

    public TextView titleView;
    public TextView subtitleView;
    public RecyclerView participantsView;
    public CallIncomingSlideView slideView;
    /**
     * Created in initViews and cleared in onDestroyView, so it is null whenever no view exists.
     */
    public ConfGridRvAdapter adapter;

    public static CallIncomingFragment newInstance() {
        return new CallIncomingFragment();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_conf_incoming;
    }

    @Override
    public boolean isBackHandled() {
        // Always reports back as handled, and no other action is taken here.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity recreation, so confInfo and its started flag persist
        // while the views are rebuilt in onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Lets the incoming screen wake the display; the flag is cleared again in onDestroyView.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public void onDestroyView() {
        // View references are dropped here because the retained instance outlives its view
        // hierarchy; the slide view is released before its reference is nulled.
        adapter = null;
        slideView.release();
        slideView = null;
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onDestroyView();
    }

    @Override
    public void onCancel() {
        endCall();
    }

    @Override
    public void onConfirm() {
        confirmAnswer();
    }

    /** The call key answers, as the confirm button does. */
    public void onCallKeyPressed() {
        onConfirm();
    }

    @Override
    public void onSubConfirm() {
        // ignored
    }

    @Override
    public void setLayoutState(boolean isFullScreen, int rvHeight) {
        super.setLayoutState(isFullScreen, rvHeight);
        // The base class updates first, then the grid is resized for the same state.
        updateListHeight(isFullScreen, rvHeight);
    }

    public final void initViews() {
        titleView = requireView().findViewById(ViewIds.conf_incoming_title);
        subtitleView = requireView().findViewById(ViewIds.conf_incoming_subtitle);
        participantsView = requireView().findViewById(ViewIds.conf_incoming_participants);
        slideView = requireView().findViewById(ViewIds.conf_incoming_slide);
        titleView.setText(confInfo.getName());
        subtitleView.setText(getString(confInfo.isVideo() ? StringIds.conf_incoming_video_subtitle : StringIds.conf_incoming_voice_subtitle, confInfo.getChairmanName()));
        slideView.setConfirmBtnImageResource(confInfo.isVideo() ? DrawableIds.ic_conf_answer_video : DrawableIds.ic_conf_answer_voice);
        slideView.setBackgroundStyle(true);
        slideView.setCallback(this);
        // Works on a copy so that removing an entry leaves the conference's own participant list
        // unchanged.
        List<ConfParticipant> participants = new ArrayList<>(confInfo.getParticipants());
        // Only the first camera participant is removed, and the break is required because
        // continuing a for-each loop after remove would throw ConcurrentModificationException; for
        // example, [A, camera, B] becomes [A, B].
        for (ConfParticipant participant : participants) {
            if (participant.isCamera()) {
                participants.remove(participant);
                break;
            }
        }
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are turned off, so item updates redraw in place instead of
        // cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);
        GridLayoutManager layoutManager = new JTGridLayoutManager(requireContext());
        // The column count is derived from the participant count after the camera entry has been
        // removed.
        layoutManager.setSpanCount(clampColumns(participants.size()));
        participantsView.setItemAnimator(itemAnimator);
        participantsView.setLayoutManager(layoutManager);
        adapter = new ConfGridRvAdapter(participants, true);
        adapter.bindToRecyclerView(participantsView);
        updateListHeight(isFullScreen, viewMode);
        ConfInfo.postCancelNotification(requireContext(), confInfo.getConfNumber());
        JTConfForegroundService.requestStart(requireContext(), confInfo);
        // The started flag is set before ringing begins, so rebuilding the view of a retained
        // instance does not start the ringtone a second time.
        if (!confInfo.isStarted()) {
            confInfo.setStarted(true);
            RingManager.getInstance().startRinging(confInfo);
        }
    }

    /**
     * Marks the conference as read, drops it, records a missed-call event and then closes the
     * screen.
     */
    public final void endCall() {
        MessageManager.markConfRead(confInfo.getUid());
        ConfManager.getInstance().dropConf(confInfo);
        ConfTracker.receivedMissed();
        finish();
    }

    /**
     * 确认接听，检查通话状态
     */
    public final void confirmAnswer() {
        // Checks run in order and the first match wins: phone call state 2 shows the busy notice,
        // an active call shows the reject prompt, another conference shows the answer prompt, and
        // otherwise the user joins directly.
        if (PhoneCallManager.instance.getCallState2() == 2) {
            showBusyDialog();
        } else if (CallController.getInstance().hasActiveCall(false)) {
            showRejectDialog();
        } else if (ConfManager.getInstance().hasOtherConf(false)) {
            // The current conference's special-uid and video flags choose the prompt's wording.
            ConfInfo call = ConfManager.getInstance().getCurrentConf();
            showAnswerDialog(call.isSpecialUid(), call.isVideo());
        } else {
            joinConference();
        }
    }

    /**
     * 忙，不能接听
     */
    public final void showBusyDialog() {
        // Has a single button and cannot be cancelled; confirming never joins and only schedules a
        // slide length update if the view still exists.
        new ConfirmDialog.Builder(this)
                .setTag("DialogFragmentAnswer")
                .setMessage(getString(StringIds.conf_answer_busy_message, MtcDelegate.getAppName(requireContext())))
                .setConfirmText(getString(StringIds.ok))
                .setCancelable(false)
                .build().observe()
                .filter(ok -> ok && slideView != null)
                .doOnNext(ok -> slideView.scheduleLengthUpdate())
                .doFinally(this::onDialogFinished)
                .subscribe();
    }

    /**
     * 新来电接听
     */
    public final void showAnswerDialog(boolean isSpecialContact, boolean isVideo) {
        // If the contact is not special, the default message is used whatever the video flag is;
        // special video uses the video text, and special voice uses the voice text.
        int msgId;
        if (!isSpecialContact) {
            msgId = StringIds.conf_answer_message_default;
        } else if (isVideo) {
            msgId = StringIds.conf_answer_message_video;
        } else {
            msgId = StringIds.conf_answer_message_voice;
        }
        new ConfirmDialog.Builder(this)
                .setTag("DialogFragmentAnswer")
                .setMessage(getString(msgId))
                .setConfirmText(getString(StringIds.answer))
                .setCancelText(getString(StringIds.cancel))
                .build().observe()
                .doOnNext(this::handleAnswer)
                .doFinally(this::onDialogFinished)
                .subscribe();
    }

    /**
     * 有正在进行的通话，提示拒绝
     */
    public final void showRejectDialog() {
        new ConfirmDialog.Builder(this)
                .setTag("DialogFragmentAnswer")
                .setMessage(getString(StringIds.conf_answer_in_call_message))
                .setConfirmText(getString(StringIds.conf_answer_in_call_confirm))
                .setCancelText(getString(StringIds.cancel))
                .build().observe()
                .doOnNext(this::handleAnswerResult)
                .doFinally(this::onDialogFinished)
                .subscribe();
    }

    /** The answer dialog is dismissed once its result is handled, as the call screen does. */
    private void onDialogFinished() {
        FragmentDialogs.dismissDialogByTag(getChildFragmentManager(), "DialogFragmentAnswer");
    }

    /**
     * The null check covers a result that arrives after onDestroyView has cleared slideView.
     */
    private void handleAnswer(Boolean ok) {
        if (ok) {
            joinConference();
        } else if (slideView != null) {
            slideView.scheduleLengthUpdate();
        }
    }

    /**
     * Same handling as handleAnswer, but used for the in-call prompt.
     */
    private void handleAnswerResult(Boolean ok) {
        if (ok) {
            joinConference();
        } else if (slideView != null) {
            slideView.scheduleLengthUpdate();
        }
    }

    public final void joinConference() {
        // Joining only prepares a session for confInfo; this fragment does not finish itself here.
        SessionManager.prepareSession(confInfo);
    }

    public final void updateListHeight(boolean isFullScreen, int rvHeight) {
        ViewGroup.LayoutParams l = participantsView.getLayoutParams();
        if (isFullScreen) {
            int[] location = new int[]{0, 0};
            participantsView.getLocationInWindow(location);
            // In full screen, the list fills the space below its own top edge minus an 8dp margin;
            // for example, with rvHeight 2000, a top at y=600 and density 3 (24px), the height is
            // 1376px.
            l.height = rvHeight - location[1] - DensityUtils.dpToPx(requireContext(), 8.0F);
        } else {
            // Outside full screen, the list sizes itself to its rows.
            l.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        participantsView.setLayoutParams(l);
    }
}
