package com.zenrimex.cyvabex.call.main;

import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.friend.ServerFriend;

/**
 * Operations the call screen uses to drive its presenter. attachView must come before the others,
 * and detachView undoes its registrations.
 */
public interface CallMainPresenterContract {
    boolean isAttached();

    boolean isSpeakerOn();

    boolean isVideoEnabled();

    boolean isScreenSharing();

    boolean isRecordingActive();

    JTCall getCall();

    void setVideoEnabled(boolean enabled);

    void setMuted(boolean muted);

    void setLoudspeaker(boolean enabled);

    void setNightVision(boolean enabled);

    void setCallRecording(boolean isChecked);

    void toggleRecording(boolean isVideo);

    void promptVoiceRecord(boolean askPermi);

    void requestRecordPermission(String string);

    void markRecordDialogShown(boolean isChecked);

    void promptVideoRecord(boolean askPermi);

    void resetRecording();

    void finishCall();

    ServerFriend getServerFriend();

    void updateCall(final JTCall call);

    void refreshTitle();

    void onInviteClick();

    void scheduleRetry();

    void attachView(CallMainView callMainView);

    void detachView();

    /** Opens the chat with the call's peer, shown under this name. */
    void startChat(String name);

    /** The more button: the screen shows its operation panel. */
    void openMoreOptions();

    /** A tap on the voice controls of the compact layout: the screen shows its operation panel. */
    void openVoiceActions();

    // The call screen's names for the operations above; the timer shows in a voice call. The
    // hang-up is onInviteClick's: an interstitial may show, then the call ends (1000, "self").

    default boolean isViewReady() {
        return isAttached();
    }

    default void setVoiceMuted(boolean muted) {
        setMuted(muted);
    }

    default void setSpeakerOn(boolean speakerOn) {
        setLoudspeaker(speakerOn);
    }

    default void hangup() {
        onInviteClick();
    }

    default boolean isTimerVisible() {
        return !isVideoEnabled();
    }
}
