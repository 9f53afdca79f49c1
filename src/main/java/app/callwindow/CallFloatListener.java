/*
 * Connects one call's events to a floating call view. It registers itself on the call through
 * CallInfo. On each state, mode or in-call change it picks one of three displays: a running timer,
 * the remote video, or a status text. attachView must run before any event, createVideoView or
 * openSession, because those use view without a null check. Only onVideoRotated tolerates the null
 * that detachView leaves.
 */
package app.callwindow;

import android.content.Context;
import android.view.View;

import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;
import com.cyvabex.cloud.lemon.ST_MTC_RECT;

public class CallFloatListener extends JTCall.CallListener {

    public CallFloatView view;
    public final CallInfo callInfo;

    public CallFloatListener(JTCall call) {
        this.callInfo = new CallInfo(call);
    }

    public ST_MTC_RECT getVideoRect(Context context, boolean isPortrait) {
        return callInfo.getVideoRect(context, isPortrait);
    }

    @Override
    public void onCallStateChanged(int oldState, int newState) {
        // State 8 is the value CallInfo.isConnected tests. Once in it, a call that hasVideo
        // reports (not in video mode) shows the timer; otherwise the video view is shown.
        if (newState == 8) {
            if (callInfo.hasVideo()) {
                view.showCallTimer(callInfo.getConnectedTime(), callInfo.isVideoCall());
            } else {
                view.showVideoView();
            }
        } else if (newState == 10) {
            // State 10 only routes the call to the controller's end handling through hangUp and
            // leaves the view as it is.
            callInfo.hangUp();
        } else {
            view.showStatusText(callInfo.getCallTitle(view.getContext()), callInfo.isVideoCall());
        }
    }

    @Override
    public void onModeChanged(int oldMode, int newMode, int modeChangeCause) {
        if (callInfo.hasVideo()) {
            view.showCallTimer(callInfo.getConnectedTime(), callInfo.isVideoCall());
        } else {
            view.showVideoView();
        }
    }

    /**
     * Rotation 0 or 180 means portrait and 90 or 270 means landscape. The null check covers a size
     * callback that arrives after detachView.
     */
    private void onVideoRotated(int rotationDegree, int videoWidth, int videoHeigh) {
        if (view != null) {
            view.setPortrait(rotationDegree == 0 || rotationDegree == 180);
        }
    }

    public boolean isForCall(JTCall call) {
        return callInfo.isSameCall(call);
    }

    public View createVideoView() {
        // The size listener sends every rotation report from the renderer to onVideoRotated, which
        // resizes the container.
        return new MtcZmfVideoView(view.getContext())
                .updateRender(callInfo.getRemoteName(), -1, -1)
                .setSizeListener((rotation, width, height) -> onVideoRotated(rotation, width, height));
    }

    public void attachView(CallFloatView view) {
        this.view = view;
        // Replays the current state as both old and new so a freshly attached view gets its first
        // content at once instead of waiting for the next event.
        onCallStateChanged(callInfo.getState(), callInfo.getState());
    }

    public void detachView() {
        this.view = null;
    }

    public void openSession() {
        callInfo.openSession(view.getContext());
    }

    @Override
    public void onInCallChanged(boolean isInCall) {
        // The isInCall flag is ignored; only a connected call refreshes the display.
        if (!callInfo.isConnected()) {
            return;
        }
        if (callInfo.hasVideo()) {
            view.showCallTimer(callInfo.getConnectedTime(), callInfo.isVideoCall());
        } else {
            view.showVideoView();
        }
    }

    public void addListener() {
        callInfo.addListener(this);
    }

    public void removeListener() {
        callInfo.removeListener(this);
    }
}
