/*
 * Hosts a conference screen. prepareActivity looks up the ConfInfo for the session id in
 * ConfManager, falls back to a saved-state copy, and finishes when neither exists. onThemeReady
 * attaches a ConfStatusPresenter to this view and registers ConferenceEventListener and this
 * activity as listeners on the ConfInfo; onDestroy removes them. The presenter's callbacks replace
 * the fragment in the single container. Participant callbacks keep a count of video participants,
 * which shows or hides a full-window themed background image when it reaches 0 or 1.
 */
package com.zenrimex.cyvabex.conf;

import app.conference.ConfInfoFragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.base.JTBaseForegroundService;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.conference.ConfFragment;
import com.zenrimex.cyvabex.conf.notification.JTConfForegroundService;
import com.zenrimex.cyvabex.session.SessionActivity;
import com.zenrimex.cyvabex.ui.splash.SplashActivity;

import app.group.ConfManager;

import java.util.List;

import app.res.ViewIds;
import app.res.ResourceIds2;

import app.conf.ConfBaseFragment;
import app.conf.ConfStatusPresenter;
import app.conf.ConfStatusView;

import app.system.DrawableFactory;

import app.call.ui.CallIncomingFragment;

import app.util2.LogUtil;
import app.util2.MessageUtils;
import app.util2.DensityUtils;
import util.PermissionHelper;

public class ConfActivity extends SessionActivity implements
        ConfStatusView,
        ConfInfo.ConfParticipantListener {

    public ConfInfo confInfo;
    /**
     * Count of participants whose isVideo() is true; it starts at 1, is recounted in onThemeReady,
     * then adjusted by the participant callbacks.
     */
    public int participantCount;
    public ConfStatusPresenter confPresenter;
    public final ConfInfo.ConfStateListener confListener = new ConferenceEventListener(this);

    public ConfActivity() {
        participantCount = 1;
    }

    /**
     * Starts the conference foreground service only when permission is granted now but was not
     * granted before, foreground start is allowed, and a conference number is set.
     */
    private void startForegroundIfNeeded(PermissionHelper.PermissionState permissionState) {
        if (!permissionState.granted || permissionState.getGrantedBefore()) {
            return;
        }
        if (!JTBaseForegroundService.isForegroundAllowed() || TextUtils.isEmpty(JTConfForegroundService.confNumber)) {
            return;
        }
        JTConfForegroundService.requestStart(this, confInfo);
    }

    /**
     * Filter for onLeaveRequested that passes only results that were not granted.
     */
    public static boolean isNotConnected(PermissionHelper.PermissionState permissionState) {
        return !permissionState.granted;
    }

    private void refreshConference(PermissionHelper.PermissionState permissionState) {
        confPresenter.exitConf();
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.activityConf;
    }

    @Override
    public String getLogTag() {
        return "ConfActivity";
    }

    @Override
    public void onLeaveRequested() {
        // Each permission result may first start the foreground service; only a result that was
        // not granted goes on to exitConf on the presenter.
        PermissionHelper.Companion.requestPermissions(this)
                .doOnNext(this::startForegroundIfNeeded)
                .filter(ConfActivity::isNotConnected)
                .doOnNext(this::refreshConference)
                .subscribe();
    }

    @Override
    public void onFoldChanged(boolean foldMode, int foldOrientation, int foldState) {
        super.onFoldChanged(foldMode, foldOrientation, foldState);
        // Folded, state 2 forces landscape and returns, state 1 falls through to the layout
        // update, and any other state returns unchanged. Unfolded, portrait-only displays force
        // portrait; the rest update the layout.
        if (foldMode) {
            if (foldState == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            }
            if (foldState != 1) {
                return;
            }
        } else {
            if (DensityUtils.isPortraitOnly(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
        }
        ConfBaseFragment fragment = getCurrentFragment();
        if (fragment != null) fragment.setLayoutState(foldMode, foldOrientation);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public ConfInfo getConfInfo() {
        return confInfo;
    }

    @Override
    public boolean prepareActivity(Bundle savedInstanceState) {
        super.prepareActivity(savedInstanceState);
        confInfo = ConfManager.getInstance().findConfById(getSessionId());
        if (confInfo == null) {
            if (savedInstanceState != null) {
                confInfo = savedInstanceState.getParcelable("extra_conf_info");
            }
            if (confInfo == null) {
                LogUtil.error(getLogTag(), "No jtConf, finish it");
                // When launched from the recents list with no conference, the main screen is
                // opened on its default tab before this activity finishes.
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) {
                    SplashActivity.startMainWithTab(this, MainSupportActivity.defaultTab, "conf");
                }
                finish();
                // False stops setup here; onThemeReady dereferences confInfo and must not run
                // without it.
                return false;
            }
        }
        return true;
    }

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);
        logMessage("conference.onCreate - " + confInfo.getDescription());

        // The presenter is attached and registered before the ConfInfo listeners are added;
        // updateParticipantCount then replaces the initial count of 1 with the real video count.
        confPresenter = new ConfStatusPresenter(confInfo);
        confPresenter.attachView(this);
        confPresenter.registerListener();
        confInfo.addStateListener(confListener);
        confInfo.addParticipantListener(this);
        updateParticipantCount();
        confPresenter.bindEvents();
        confPresenter.leaveConf();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        // Only a ConfBaseFragment can consume Back, first by its own handling and then through the
        // presenter's restriction check; in all other cases default handling runs.
        if (fragment instanceof ConfBaseFragment) {
            if (((ConfBaseFragment) fragment).isBackHandled()) {
                return;
            }
            if (confPresenter.handleRestriction()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Both null checks cover an activity that finished in prepareActivity before onThemeReady
        // created the presenter and registered the listeners.
        if (confInfo != null) {
            confInfo.removeParticipantListener(this);
            confInfo.removeStateListener(confListener);
        }
        if (confPresenter != null) {
            confPresenter.detachView();
            confPresenter.unregisterListener();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The call key goes to the incoming-call fragment only while it is showing, and is then
        // reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_CALL && getCurrentFragment() instanceof CallIncomingFragment) {
            ((CallIncomingFragment) getCurrentFragment()).onCallKeyPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is null when setup ended in prepareActivity.
        if (confPresenter != null) confPresenter.save();
    }

    @Override
    public void onParticipantAdded(int index, ConfParticipant participant, boolean maybeProxy) {
        // Participants without video leave the count unchanged.
        if (participant.isVideo()) {
            setParticipantCount(participantCount + 1);
        }
    }

    @Override
    public void onParticipantRemoved(int index, ConfParticipant participant, boolean maybeProxy) {
        if (participant.isVideo()) {
            setParticipantCount(participantCount - 1);
        }
    }

    @Override
    public void onParticipantsAdded(int count, List participants) {

    }

    @Override
    public void onParticipantsRemoved(int count, List participants) {

    }

    @Override
    public void onParticipantsRangeUpdated(int start, int end, int total) {
        // A total of -1 triggers a full recount from getParticipants() instead of an incremental
        // change.
        if (total == -1) updateParticipantCount();
    }

    @Override
    public void onParticipantUpdated(int index, ConfParticipant participant, int changes) {
        // With bit 4 set, the participant's video flag after the change decides between +1 and -1.
        // Otherwise, with bit 0x20 set, only a video participant adds 1. For example, changes of
        // 0x24 take only the first branch.
        if ((changes & 4) == 4) {
            if (participant.isVideo()) {
                setParticipantCount(participantCount + 1);
            } else {
                setParticipantCount(participantCount - 1);
            }
        } else if ((changes & 0x20) == 0x20) {
            if (participant.isVideo()) {
                setParticipantCount(participantCount + 1);
            }
        }
    }

    public final void updateParticipantCount() {
        int tempParticipantCount = 0;
        for (ConfParticipant participant : confInfo.getParticipants()) {
            if (participant.isVideo()) {
                tempParticipantCount++;
            }
        }
        setParticipantCount(tempParticipantCount);
    }

    public final void setBackgroundVisible(boolean visible) {
        // The background is an ImageView kept as child 0 of the decor view, so it draws behind the
        // content.
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View child = decorView.getChildAt(0);
        // An existing image is hidden (GONE) for true and shown for false. With no image present,
        // true does nothing and false creates one filled with the theme drawable.
        if (child instanceof ImageView) {
            child.setVisibility(visible ? View.GONE : View.VISIBLE);
            return;
        }
        if (visible) return;
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        decorView.addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageDrawable(DrawableFactory.getThemeDrawable(this));
    }

    public final void setParticipantCount(int participantCount) {
        // An unchanged count returns early. A count of 1 hides the image and 0 shows or creates
        // it; counts of 2 or more leave it as it was.
        if (this.participantCount == participantCount) return;
        this.participantCount = participantCount;
        if (this.participantCount == 0 || this.participantCount == 1) {
            setBackgroundVisible(this.participantCount == 1);
        }
    }

    @Override
    public void showStatus(int status, int reason) {
        MessageUtils.showMessage(status, reason);
    }

    @Override
    public void showRejoin() {
        // Replaces the fragment only when one of this type is not already showing, so repeated
        // callbacks don't recreate it.
        if (!(getCurrentFragment() instanceof CallIncomingFragment)) {
            showFragment(CallIncomingFragment.newInstance());
        }
    }

    @Override
    public void showEnded() {
        if (!(getCurrentFragment() instanceof ConfFragment)) {
            showFragment(ConfFragment.newInstance());
        }
    }

    @Override
    public void finishView() {
        if (!(getCurrentFragment() instanceof ConfInfoFragment)) {
            showFragment(ConfInfoFragment.newInstance());
        }
    }

    @Override
    public String getTrackFrom() {
        return "conf";
    }

    public ConfBaseFragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The cast assumes the container holds only ConfBaseFragment instances; an empty container
        // gives null.
        return (ConfBaseFragment) fragmentManager.findFragmentById(ViewIds.fragmentContainer);
    }

    public final void showFragment(ConfBaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the swap happen even after state is saved, but then the
        // change can be lost when the activity is restored.
        fragmentManager.beginTransaction()
                .replace(ViewIds.fragmentContainer, fragment)
                .commitAllowingStateLoss();
    }
}
