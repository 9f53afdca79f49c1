/*
 * Builds and drives an outgoing-call panel. inflate2 inflates the layout into a parent, looks up
 * the child views, styles the circle buttons and registers the panel as their click listener.
 * setCallState, setDurationText and toggleMute first record values in the shared OutCallInfo and
 * then update the views. applyCallState switches between the calling view and the active view by
 * state number. Clicks become string events passed to the optional ActionListener through
 * notifyListener. inflate2 must run before the other view methods, because the view fields stay
 * null until then and only resetTimer and setStatusText check for null.
 */
package outcall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.outcall.OutCallInfo;
import com.cyvabex.view.CircleButton;

import app.callui.util.CircleButtonStyles;

import app.res.ResourceIdsPrimary;
import app.res.ViewIds;
import app.res.ResourceIds2;

import app.system.AppUtils;

import app.util2.DensityUtils;

public class OutCallPanel implements View.OnClickListener {

    /**
     * Holds the parent passed to inflate2, not the inflated layout itself, so show() changes the
     * parent's visibility.
     */
    public View root;
    public TextView mTitleText;
    public Chronometer mTimer;
    public TextView mStatusText;
    public CircleButton mContacts;
    public CircleButton mMute;
    public CircleButton mHangup;
    public CircleButton mAudio;
    public ImageView mStatistic;

    public CircleButton mEnd;
    public CircleButton mRedial;
    public View mActiveView;
    public View mCallingView;

    /**
     * Call state shared with the caller; the mute state is read from here rather than from the
     * button's selected flag.
     */
    public final OutCallInfo outCallInfo;

    /**
     * May be null; notifyListener drops events while it is unset.
     */
    public ActionListener listener;

    public OutCallPanel(OutCallInfo outCallInfo) {
        this.outCallInfo = outCallInfo;
    }

    public int getLayoutRes() {
        return ResourceIds2.outcall_panel;
    }

    /**
     * Inflating with a parent attaches the layout's children to it, which is why every
     * findViewById below is called on parent; setClickListeners runs last because it dereferences
     * the fields found here.
     */
    public void inflate2(ViewGroup parent) {
        Context c = parent.getContext();
        LayoutInflater.from(c).inflate(getLayoutRes(), parent);
        root = parent;

        mTitleText = parent.findViewById(ViewIds.title);
        mTimer = parent.findViewById(ViewIds.timer);
        mStatusText = parent.findViewById(ViewIds.status_text);

        mContacts = parent.findViewById(ViewIds.contact);
        mMute = parent.findViewById(ViewIds.mic);
        mHangup = parent.findViewById(ViewIds.hangup);
        mAudio = parent.findViewById(ViewIds.audio);
        mStatistic = parent.findViewById(ViewIds.statistic_icon);

        mActiveView = parent.findViewById(ViewIds.active_in_call);
        mCallingView = parent.findViewById(ViewIds.dial_in_progress);
        mEnd = parent.findViewById(ViewIds.end);
        mRedial = parent.findViewById(ViewIds.redial);

        mMute.setImageResource(DensityUtils.getAttrResId(parent.getContext(), ResourceIdsPrimary.outcall_mute_icon));
        ProHelper.getInstance().colorNormalVoiceCircleButtonNew(mMute);

        mAudio.setImageResource(DensityUtils.getAttrResId(parent.getContext(), ResourceIdsPrimary.outcall_audio_icon));
        ProHelper.getInstance().colorNormalVoiceCircleButtonNew(mAudio);

        mContacts.setImageResource(DensityUtils.getAttrResId(parent.getContext(), ResourceIdsPrimary.outcall_contacts_icon));
        ProHelper.getInstance().colorNormalVoiceCircleButtonNew(mContacts);

        CircleButtonStyles.applyWarningStyle(mHangup, DensityUtils.getAttrResId(parent.getContext(), ResourceIdsPrimary.outcall_hangup_icon));
        CircleButtonStyles.applyAccentStyle(mEnd, DensityUtils.getAttrResId(parent.getContext(), ResourceIdsPrimary.outcall_end_icon));
        CircleButtonStyles.applyAltNormalStyle(mRedial, DensityUtils.getAttrResId(parent.getContext(), ResourceIdsPrimary.outcall_redial_icon));
        setClickListeners();
    }

    /**
     * Passes show to AppUtils.setViewsEnabled for mCallingView; the view's visibility itself is
     * set by setConnectingState.
     */
    public void setCallingVisible(boolean show) {
        AppUtils.setViewsEnabled(show, mCallingView);
    }

    /**
     * A base of 0 is the marker setDurationText checks, so after a reset an empty duration blanks
     * the text instead of restarting the count.
     */
    public void resetTimer() {
        if (mTimer != null) {
            mTimer.stop();
            mTimer.setBase(0);
            mTimer.setText("");
        }
    }

    /**
     * Forwards args unchanged; it does nothing when no listener is set.
     */
    public final void notifyListener(String event, String... args) {
        if (listener != null) {
            listener.onAction(event, args);
        }
    }

    public interface ActionListener {
        void onAction(String event, String... args);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * The state is stored before it is applied because applyCallState reads it back from
     * outCallInfo.
     */
    public void setCallState(int state) {
        outCallInfo.setState(state);
        applyCallState(outCallInfo);
    }

    /**
     * Example: ("01:20", true) stops the chronometer and shows "01:20..."; ("", false) resumes
     * ticking if startTimer set a nonzero base, otherwise it shows empty text.
     */
    public void setDurationText(String duration, boolean reconnecting) {
        outCallInfo.setDuration(duration);
        outCallInfo.setReconnecting(reconnecting);
        if (TextUtils.isEmpty(duration)) {
            if (mTimer.getBase() != 0) {
                mTimer.start();
            } else {
                mTimer.setText("");
            }
        } else {
            mTimer.stop();
            if (reconnecting) {
                duration += "...";
            }
            mTimer.setText(duration);
        }
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    /**
     * Sends "shown" with no arguments, only after root is visible.
     */
    public void show() {
        root.setVisibility(View.VISIBLE);
        notifyListener("shown");
    }

    /**
     * Chronometer counts from a base in SystemClock.elapsedRealtime time; a nonzero base also lets
     * setDurationText resume the count later.
     */
    public void startTimer(long base) {
        mTimer.setBase(base);
        mTimer.start();
    }

    /**
     * Flips the stored flag and mirrors it in the button's selected state; onClick calls this
     * before sending "mute", so the listener finds the new value in outCallInfo.
     */
    public final void toggleMute() {
        boolean selected = !outCallInfo.isMuted();
        outCallInfo.setMuted(selected);
        mMute.setSelected(selected);
    }

    public final void setClickListeners() {
        mTitleText.setOnClickListener(this);
        mMute.setOnClickListener(this);
        mStatistic.setOnClickListener(this);
        mHangup.setOnClickListener(this);
        mEnd.setOnClickListener(this);
        mRedial.setOnClickListener(this);
        mMute.setOnClickListener(this);
        mAudio.setOnClickListener(this);
        mContacts.setOnClickListener(this);
    }

    /**
     * The two views are kept mutually exclusive: exactly one of them is visible after each call.
     */
    public void setConnectingState(boolean connecting) {
        mCallingView.setVisibility(connecting ? View.VISIBLE : View.GONE);
        mActiveView.setVisibility(connecting ? View.GONE : View.VISIBLE);
    }

    public void applyCallState(OutCallInfo outCallInfo) {
        // States 1 and 8 show the calling view, 2 to 7 the active view
        switch (outCallInfo.getState()) {
            case 1:
                setConnectingState(true);
                setCallingVisible(true);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                setConnectingState(false);
                break;
            case 8:
                setConnectingState(true);
                setCallingVisible(false);
                break;
            // Any other state value leaves both views as they were.
            default:
                break;
        }
    }

    /**
     * Maps view ids to event names; hangup and end both send "end", and clicks from unlisted ids
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.hangup) {
            notifyListener("end");
        } else if (id == ViewIds.end) {
            notifyListener("end");
        } else if (id == ViewIds.redial) {
            notifyListener("redial");
        } else if (id == ViewIds.statistic_icon) {
            notifyListener("statistic");
        } else if (id == ViewIds.title) {
            notifyListener("launch_info");
        } else if (id == ViewIds.mic) {
            toggleMute();
            notifyListener("mute");
        } else if (id == ViewIds.audio) {
            notifyListener("audio");
        } else if (id == ViewIds.contact) {
            notifyListener("contacts");
        }
    }

    /**
     * Null-checked, so it does nothing when the layout lacks a status text view or before
     * inflate2.
     */
    public void setStatusText(String text) {
        if (mStatusText != null) {
            mStatusText.setText(text);
        }
    }
}
