/*
 * Declares what the presenter needs from the call screen: a Context and fragment for strings and
 * dialogs, plus setters for the name, timer, video mode, recording state, controls and messages.
 */
package com.zenrimex.cyvabex.call.main;

import android.content.Context;

public interface CallMainView {
    Context getContext();

    void setNameVisible(boolean visible);

    void setRecordingVisible(boolean show);

    CallMainFragment getFragment();

    void finishActivity();

    void showTitle(String name, boolean isRecording);

    void setVideoMode(boolean enabled);

    void setTimerVisible(boolean show);

    void updateRecordingState(boolean enable);

    void setFrontCamera(boolean enabled);

    /**
     * All seven flags are positional booleans, so callers must keep this exact order.
     */
    void updateControls(boolean isRecording, boolean enableRecord, boolean needDelay, boolean isVideoMuted, boolean isSpeakerOn, boolean isFrontCamera, boolean isRemark);

    void showRecordingMessage(int status);

    void showRecordDialog(boolean isVideoDialog);

    void showTipDialog(String message, int icon);

    void showToast(String message);

    void setRecordingState(boolean isVideo, boolean isRecording);

    void setAudioEnabled(boolean enable);

    void resetView();

    /**
     * Read by onCameraChanged to decide whether the controls need a full refresh.
     */
    boolean isRecordingStarted();
}
