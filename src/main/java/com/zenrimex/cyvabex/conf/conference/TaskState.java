/*
 * View contract a screen implements so NameCardPreviewFragment can drive it: state display, timer,
 * dialogs, overlay and click callbacks, the four buttons it wires, and the Context and
 * ConfFragment it uses for strings, lifecycle binding and the float window.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.content.Context;
import android.view.View;

import app.conference2.ConfEngine;

public interface TaskState {

    /**
     * NameCardPreviewFragment passes whether the share is the user's own together with true, or
     * false and false when no one shares.
     */
    void onStateChanged(boolean isSharing, boolean isSelfJoined);

    void enableVideo();

    void showStatistics(ConfEngine callEngine, String uid);

    void startTimer();

    void stopTimer();

    void showLeaveDialog();

    void setTimerText(int string);

    void onRecordingStateChanged(boolean enabled);

    void showRecordPrompt();

    void showConnecting();

    void onPreviewChanged(boolean isChairman);

    void setControlsEnabled(boolean enabled);

    void clearOverlay();

    void showOverlayPanel(String title, long duration);

    void onAudioClicked(View v);

    void onShareClicked(View v);

    void onAudioRouteClicked(View v);

    void onMicClicked(View v);

    void setNameText(String nameText);

    void showRecordingLabel();

    void showPermissionDialog();

    ConfFragment getConfFragment();

    Context getContext();

    View getAudioRouteButton();

    View getHandButton();

    View getMicButton();

    View getVideoButton();
}
