/*
 * Events a capture button reports: taps, the recording permission check, slide progress and the
 * end of a recording.
 */
package com.zenrimex.cyvabex.ui.camera;

public interface CaptureListener {

    void onCaptureClick();

    boolean canStartRecording();

    void onSlideProgress(float progress);

    void onRecordFinished(long length, boolean cancelled);
}
