package com.zenrimex.cyvabex.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.FloatWindowService;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.call.main.CallMainFragment;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.session.SessionActivity;

import app.group.CallController;
import app.res.ViewIds;
import app.util2.LogUtil;
import call.incoming.CallIncomingFragment;

/**
 * The screen of one call: an incoming call that has not been answered shows CallIncomingFragment,
 * any other call CallMainFragment, to which the screen turns once the incoming call is answered.
 * CallActivityA and CallActivityB are its two instances, so a second call gets its own screen. It
 * finishes when the call is not found, and when the call ends unless autoFinish was turned off.
 */
public abstract class CallActivity extends SessionActivity {

    public JTCall call;
    /** When false, the end of the call leaves the screen open (an interstitial ad is showing). */
    public boolean autoFinish = true;
    public boolean callViewHidden;
    public boolean foreground;
    public boolean fullScreen;
    private final JTCall.CallListener endListener = new JTCall.CallListener() {
        @Override
        public void onCallStateChanged(int old, int state) {
            if (state == CallController.STATE_ENDED) {
                if (autoFinish) {
                    finish();
                }
            } else if (!JTCall.isHighPriority(call) && !isFinishing() && getSupportFragmentManager()
                    .findFragmentById(ViewIds.fragmentContainer) instanceof CallIncomingFragment) {
                getSupportFragmentManager().beginTransaction()
                        .replace(ViewIds.fragmentContainer, CallMainFragment.newInstance(call, false, false))
                        .commitAllowingStateLoss();
            }
        }
    };

    /** Tells CallActivityA and CallActivityB apart, e.g. in logs. */
    @Override
    public abstract String getActivityName();

    /**
     * Brings the call's screen to the front with a web game that the peer asked for; the game data
     * rides along as extra_web_game.
     */
    public static void showWebGame(Context context, JTCall call, String value) {
        Intent intent = createIntent(context, call);
        intent.putExtra("extra_web_game", value);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return ProHelper.getInstance().getCallActivityLayoutId(this);
    }

    @Override
    public String getTrackFrom() {
        return "call";
    }

    @Override
    public String getLogTag() {
        return getActivityName();
    }

    @Override
    public boolean prepareActivity(Bundle savedInstanceState) {
        super.prepareActivity(savedInstanceState);
        call = CallController.getInstance().getCallBySessionId(getSessionId());
        if (call == null && savedInstanceState != null) {
            call = savedInstanceState.getParcelable("extra_call_item");
        }
        if (call == null) {
            LogUtil.error(getLogTag(), "No jtCall, finish it");
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);
        call.setMinimized(false);
        call.addCallListener(endListener);
        if (savedInstanceState == null) {
            Fragment fragment = JTCall.isHighPriority(call)
                    ? CallIncomingFragment.newInstance(call, false)
                    : CallMainFragment.newInstance(call, false, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.fragmentContainer, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        if (call != null) {
            call.removeCallListener(endListener);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (call != null) {
            outState.putParcelable("extra_call_item", call);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        foreground = true;
    }

    @Override
    public void onPause() {
        foreground = false;
        super.onPause();
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    /**
     * Leaves the call running in the floating window and sends the screen back; with finish the
     * screen is closed instead of kept in the back.
     */
    public void minimize(boolean finish) {
        if (call == null) return;
        call.setMinimized(true);
        FloatWindowService.show(this, false);
        if (finish) {
            finish();
        } else {
            moveToBackSafely();
        }
    }

    /** Switches between full screen and the screen with system bars, for a tap on the video. */
    public void toggleFullScreen() {
        fullScreen = fullScreen ? !exitFullScreen(true) : enterFullScreen(true);
    }

    /** The call's own views are hidden while something else covers the screen. */
    public void hideCallView() {
        callViewHidden = true;
    }

    public boolean isCallViewHidden() {
        return callViewHidden;
    }

    /** The call's views may come back once the screen is in front and the call still runs. */
    public boolean canShowCallView() {
        return foreground && call != null && !isFinishing();
    }
}
