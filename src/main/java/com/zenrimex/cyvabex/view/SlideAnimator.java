package com.zenrimex.cyvabex.view;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * The pulse of the incoming-call slider: the track grows from a button's width (the slider's
 * height) to the full width while it fades out, inviting a slide. The mode is the repeat count;
 * DEFAULT_MODE repeats until stop.
 */
public class SlideAnimator {

    public static final int DEFAULT_MODE = ValueAnimator.INFINITE;

    private final int startWidth;
    private final int fullWidth;
    private final long duration;
    private ValueAnimator animator;
    private View track;

    public SlideAnimator(int startWidth, int fullWidth, long duration) {
        this.startWidth = startWidth;
        this.fullWidth = fullWidth;
        this.duration = duration;
    }

    public void start(View track, int mode) {
        stop();
        if (track == null || fullWidth <= 0) {
            return;
        }
        this.track = track;
        track.setPivotX(0f);
        float from = Math.min(1f, (float) startWidth / fullWidth);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(mode);
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            track.setScaleX(from + (1f - from) * fraction);
            track.setAlpha(1f - fraction);
        });
        animator.start();
    }

    /** Ends the pulse and puts the track back as it was. */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (track != null) {
            track.setScaleX(1f);
            track.setAlpha(1f);
        }
    }

    public void release() {
        stop();
        track = null;
    }
}
