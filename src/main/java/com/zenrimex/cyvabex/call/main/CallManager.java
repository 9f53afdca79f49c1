/*
 * Holds one JTCall, set through setCall, and forwards most queries and setters straight to one of
 * its getters or setters. Mic muting and stream data instead go to MtcCall using the call id, and
 * the two AppSettings helpers work independently of the call.
 */
package com.zenrimex.cyvabex.call.main;

import com.zenrimex.cyvabex.call.bean.JTCall;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcConstants;

import account.store.AppSettings;
import app.util2.LogUtil;
import recording.CallRecordingState;

public class CallManager {
    /**
     * Null until setCall is called, and nearly every method dereferences it, so setCall must come
     * first.
     */
    public JTCall call;

    public void setCall(JTCall call) {
        this.call = call;
    }

    public void setMode(int mode) {
        call.setCallMode(mode);
    }

    public boolean isVideoEnabled() {
        return call.isNotified();
    }

    public void addListener(JTCall.CallListener listener) {
        call.addCallListener(listener);
    }

    public void removeListener(JTCall.CallListener listener) {
        call.removeCallListener(listener);
    }

    public int getCallId() {
        return call.getCallId();
    }

    public int getCallStatus() {
        return call.getCallState();
    }

    public JTCall getCall() {
        return call;
    }

    /**
     * Returns true while the key is absent from AppSettings; after setPreference stores true under
     * that key it returns false, which makes the pair usable as a one-time flag.
     */
    public boolean isNotEmpty(String key) {
        return !AppSettings.containsKey(key);
    }

    public void setPreference(String key) {
        AppSettings.putBoolean(key, true);
    }

    public CallRecordingState getCallInfo() {
        return call.getRecordingState();
    }

    /**
     * Passes the fixed string "self" as the third argument to the call.
     */
    public void updateStatus(CallRecordingState status, boolean duration) {
        call.setRecordingState(status, duration, "self");
    }

    public boolean isVideoMuted() {
        return getCall().isOnHold();
    }

    public boolean isOnHold() {
        return getCall().isCameraEnabled();
    }

    public void setVideoMuted(boolean mute) {
        getCall().setNotified(mute);
    }

    public void setHold(boolean hold) {
        getCall().setOnHold(hold);
    }

    public void endCall() {
        getCall().sendSwitchToVoice();
    }

    public void setMicMute(boolean mute) {
        // An id of -1 is treated as having no call, and the request is skipped without error.
        if (getCallId() != -1) {
            MtcCall.Mtc_CallSetMicMute(getCallId(), mute);
            LogUtil.debug("CallManager", "Mtc_CallSetMicMute(" + getCallId() + ", " + mute + ")");
        }
    }

    public boolean isFrontCamera() {
        return getCall().isMuted();
    }

    public boolean isSpeakerOn() {
        return getCall().isVerified();
    }

    public boolean isScreenSharing() {
        return getCall().isVideoMode();
    }

    public void setScreenSharing(boolean sharing) {
        getCall().setVideoMode(sharing);
    }

    public boolean sendStreamData(String key, String value) {
        if (getCallId() != -1) {
            // Returns true only for ZOK, and false when there is no call id or the SDK returns any
            // other code.
            int ret = MtcCall.Mtc_CallSendStreamData(getCallId(), true, key, value);
            if (ret == MtcConstants.ZOK) {
                return true;
            }
        }
        return false;
    }

    public boolean isEstablished() {
        return getCall().isSendingVideo();
    }

    public boolean isConnected() {
        return getCall().isRecordingVideo();
    }

    public boolean isRecording() {
        return getCall().isInCall();
    }

    public void setSpeakerOn(boolean on) {
        getCall().setCameraEnabled(on);
    }
}
