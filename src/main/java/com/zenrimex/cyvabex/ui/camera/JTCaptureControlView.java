/*
 * Groups the camera's shutter, flash and flip buttons and a prompt label, all inflated from one
 * layout. A single visible flag drives the built-in buttons. Views that callers add to two extra
 * groups are shown in the opposite sense, appearing when the controls are hidden. The hide and
 * show methods set the flag and call updateViews, whose two booleans decide whether the shutter
 * changes and which extra group changes. Click, long-press, duration and listener settings are
 * forwarded to the capture button, and orientation changes rotate the three buttons with an
 * animation.
 */
package com.zenrimex.cyvabex.ui.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.OrientationListener;

import app.res.ResourceIds2;
import app.res.ViewIds;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public class JTCaptureControlView extends FrameLayout {

    public JTCaptureButton captureButton;
    public TextView promptView;
    public ImageView flashView;
    public ImageView flipView;

    /**
     * Views supplied by callers, and each list holds a given view at most once.
     */
    public final List<View> controlViews = new ArrayList<>();
    public final List<View> recordingViews = new ArrayList<>();

    /**
     * Last applied device rotation in degrees relative to the display, starting at 0.
     */
    public int rotation;
    public boolean visible = true;

    public JTCaptureControlView(Context context) {
        this(context, null);
    }

    public JTCaptureControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JTCaptureControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        inflate(context, ResourceIds2.resourceIdE7, this);

        captureButton = findViewById(ViewIds.N2);
        promptView = findViewById(ViewIds.ki);
        flashView = findViewById(ViewIds.R7);
        flipView = findViewById(ViewIds.S7);
    }

    public void addControlViews(View... views) {
        for (View view : views) {
            if (!controlViews.contains(view)) {
                controlViews.add(view);
                // A new member takes the state opposite to the built-in controls, hidden while
                // they show.
                view.setVisibility(visible ? GONE : VISIBLE);
            }
        }
    }

    public void addRecordingViews(View... views) {
        for (View view : views) {
            if (!recordingViews.contains(view)) {
                recordingViews.add(view);
                view.setVisibility(visible ? GONE : VISIBLE);
            }
        }
    }

    public void hideControls() {
        visible = false;
        updateViews(false, false);
    }

    public void hideControlsKeepPrompt() {
        visible = false;
        updateViews(false, true);
    }

    public void hideControlsForRecording() {
        visible = false;
        updateViews(true, true);
    }

    public void showControls() {
        visible = true;
        updateViews(false, false);
    }

    public ImageView getFlashView() {
        return flashView;
    }

    public ImageView getFlipView() {
        return flipView;
    }

    public final void updateViews(boolean recording, boolean hideRecordingViews) {
        // Any prompt text and its fade animation are cleared on every visibility change.
        promptView.setText("");
        promptView.animate().cancel();
        flashView.setVisibility(visible ? VISIBLE : GONE);
        flipView.setVisibility(visible ? VISIBLE : GONE);
        // With recording set, only the flash, flip and prompt change, and the shutter and both
        // extra groups keep their current visibility.
        if (!recording) {
            captureButton.setVisibility(visible ? VISIBLE : GONE);
            // Otherwise exactly one extra group flips with the flag: recordingViews when
            // hideRecordingViews is set, and controlViews when it is not.
            if (hideRecordingViews) {
                for (View view : recordingViews) {
                    view.setVisibility(visible ? GONE : VISIBLE);
                }
            } else {
                for (View view : controlViews) {
                    view.setVisibility(visible ? GONE : VISIBLE);
                }
            }
        }
    }

    public void setClickEnabled(boolean clickEnabled) {
        captureButton.setClickEnabled(clickEnabled);
    }

    public void setLongClickEnabled(boolean longClickEnabled) {
        captureButton.setLongClickEnabled(longClickEnabled);
    }

    public void setMaxDuration(int maxDuration) {
        captureButton.setMaxDuration(maxDuration);
    }

    public void setOnCaptureButtonClickListener(CaptureListener callback) {
        captureButton.setOnWechatCaptureButtonClickListener(callback);
    }

    public void setPrompts(String prompt) {
        promptView.setText(prompt);

        // Shows the text at full opacity, then fades it out over 500 ms after a 2500 ms delay.
        promptView.setAlpha(1f);
        promptView.animate()
                .alpha(0)
                .setStartDelay(2500)
                .setDuration(500)
                .start();
    }

    public void onOrientationChanged(int orientation) {
        // Converts the sensor angle to one relative to the display. For example, an orientation of
        // 90 with the display at 270 degrees gives -180, which wraps to 180.
        int degrees = orientation - OrientationListener.ROTATION_TO_DEGREES.get(getDisplay().getRotation());
        if (degrees < 0) {
            degrees += 360;
        }

        if (rotation == degrees) {
            return;
        }

        int startDegrees = 0;
        int endDegrees = 0;
        // Picks animation angles from the last rotation: 0 to 270 animates 0 to -90, and 180 to 90
        // animates -180 to -270. Any target not listed ends at 0, so 90 back to 0 animates 90 to
        // 0.
        switch (rotation) {
            case 0:
                startDegrees = 0;
                if (degrees == 270) {
                    endDegrees = -90;
                } else if (degrees == 90) {
                    endDegrees = 90;
                }
                break;

            case 90:

                startDegrees = 90;
                if (degrees == 180) {
                    endDegrees = 180;
                }
                break;

            case 180:
                startDegrees = -180;
                if (degrees == 270) {
                    endDegrees = -90;
                } else if (degrees == 90) {
                    endDegrees = -270;
                }
                break;

            case 270:
                startDegrees = -90;
                if (degrees == 180) {
                    endDegrees = -180;
                }
                break;
        }

        // Stored before the equality check so the rotation is tracked even when no animation runs.
        rotation = degrees;

        if (startDegrees == endDegrees) {
            return;
        }

        animateRotation(startDegrees, endDegrees);
    }

    public final void animateRotation(int startDegrees, int endDegrees) {
        // The three buttons rotate together from the same start angle to the same end angle over
        // 500 ms.
        List<View> targets = CollectionsKt.listOf(new View[]{flashView, flipView, captureButton});
        ObjectAnimator[] objectAnimators = new ObjectAnimator[targets.size()];
        for (int i = 0; i < targets.size(); i++) {
            objectAnimators[i] = ObjectAnimator.ofFloat(targets.get(i), "rotation", startDegrees, endDegrees);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimators);
        animatorSet.setDuration(500);
        animatorSet.start();
    }
}
