/*
 * Wraps one ConfInfo and answers UI questions about it, deriving flags from the info and its self
 * participant. Actions such as leaving, stopping, setting the member role and showing the float
 * window go through the ConfManager singleton. Registering a listener replays the current state at
 * once, so callers need no separate first sync.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;

import app.callui.util.PhoneNumberFormat;
import app.group.ConfManager;
import app.util2.OverlayPermissionUtils;

import java.util.List;

public class ConfInfoWrapper {
    public ConfInfo confInfo;

    public ConfInfoWrapper(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    public String chairmanName() {
        return confInfo.getChairmanName();
    }

    public List participants() {
        return confInfo.getParticipants();
    }

    public String screenShareUid() {
        return confInfo.getScreenShareUid();
    }

    public String displayName() {
        // A special uid shows the conference name; any other uid shows the conference number run
        // through PhoneNumberFormat.
        return isSpecialUid() ? confInfo.getName() : PhoneNumberFormat.format(confInfo.getConfNumber());
    }

    public String uid() {
        return confInfo.getUid();
    }

    public boolean isChairman() {
        return confInfo.getSelfParticipant().isChairman();
    }

    /**
     * True only when the engine has a session and its session id is non-empty; a null session
     * gives false before the id is read.
     */
    public boolean hasActiveSession() {
        return ConfManager.getInstance().getEngine().getSession() != null
                && !TextUtils.isEmpty(ConfManager.getInstance().getEngine().getSession().getSessionId());
    }

    public boolean isFinished() {
        return ConfInfo.isFinishedState(confInfo.getInfoState());
    }

    public boolean isAutoJoin() {
        return confInfo.isAutoJoin();
    }

    public boolean isScreenShareBySelf() {
        return confInfo.isScreenShareBySelf();
    }

    public boolean isSelfMuted() {
        ConfParticipant self = confInfo.getSelfParticipant();
        // A participant who has not joined never counts as muted, whatever its mute or silent flag
        // says.
        return self.isJoined() && self.isMutedOrSilent();
    }

    public boolean isSpecialUid() {
        return confInfo.isSpecialUid();
    }

    public boolean isVideo() {
        return confInfo.isVideo();
    }

    public boolean hasVideo() {
        // An audio conference still counts as having video once the self participant has video.
        return confInfo.isVideo() || confInfo.getSelfParticipant().isVideo();
    }

    public void leaveConf() {
        ConfManager.getInstance().leaveConf(confInfo);
    }

    public void addStateListener(ConfInfo.ConfStateListener stateListener) {
        confInfo.addStateListener(stateListener);
        // Replays the current state with 0 as the old state, so the listener starts in sync and
        // can test for 0 to tell this replay from a real change.
        stateListener.onInfoStateChanged(0, confInfo.getInfoState());
    }

    public void setMemberRole(int role) {
        ConfManager.getInstance().setMemberRole(role);
    }

    public void enterFloatWindow(Context context) {
        showFloatWindow(context, false);
    }

    public boolean showFloatWindow(Context context, boolean closeActivity) {
        // Without overlay permission nothing is shown or finished and false is returned. The
        // activity is finished only when closeActivity is set and the context really is an
        // Activity.
        if (OverlayPermissionUtils.canDrawOverlays(context)) {
            ConfManager.getInstance().showFloatWindow(context, confInfo);
            if (closeActivity && context instanceof Activity) {
                ((Activity) context).finish();
            }
            return true;
        }
        return false;
    }

    public void stopConf() {
        ConfManager.getInstance().stopConf(confInfo);
    }

    public void removeStateListener(ConfInfo.ConfStateListener stateListener) {
        confInfo.removeStateListener(stateListener);
    }
}
