/*
 * Shows three inflated dots that pulse one after another. startAnimating builds one scale
 * animation set per dot, staggered by dotDelays, and stopAnimating cancels them all. The animators
 * array doubles as the running flag, so repeated starts or stops are ignored. onSizeChanged
 * resizes the dots from the view height.
 */
package com.zenrimex.cyvabex.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.res.ResourceIds2;
import app.res.ViewIds;

public class LoadingView extends FrameLayout {

    private static final int DOTS_COUNT = 3;
    public View[] dots = new View[DOTS_COUNT];
    /**
     * Start offset in ms for each dot, one entry per DOTS_COUNT slot, so the pulses follow one
     * another 250 ms apart.
     */
    public int[] dotDelays = new int[]{0, 250, 500};

    public AnimatorSet[] animators;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateDots(context);
    }

    public final void inflateDots(Context context) {
        // Inflates into this view as the root, so the returned view is this layout and the lookups
        // search the inflated dots. This must run before startAnimating, which reads dots.
        View dotView = View.inflate(context, ResourceIds2.view_loading_dot, LoadingView.this);
        dots[0] = dotView.findViewById(ViewIds.dot1);
        dots[1] = dotView.findViewById(ViewIds.dot2);
        dots[2] = dotView.findViewById(ViewIds.dot3);
    }

    public void startAnimating() {
        if (animators != null) {
            return;
        }
        animators = new AnimatorSet[DOTS_COUNT];
        for (int i = 0; i < DOTS_COUNT; i++) {
            // Both axes scale from 1 to 1.5 and reverse forever, so each dot keeps growing and
            // shrinking. The set's 600 ms duration applies to each grow or shrink pass.
            ValueAnimator animX = ObjectAnimator.ofFloat(dots[i], "scaleX", 1, 1.5f);
            ValueAnimator animY = ObjectAnimator.ofFloat(dots[i], "scaleY", 1, 1.5f);

            animX.setRepeatMode(ValueAnimator.REVERSE);
            animX.setRepeatCount(ValueAnimator.INFINITE);
            animY.setRepeatMode(ValueAnimator.REVERSE);
            animY.setRepeatCount(ValueAnimator.INFINITE);

            animators[i] = new AnimatorSet();
            animators[i].setDuration(600);
            animators[i].setStartDelay(dotDelays[i]);
            animators[i].play(animX).with(animY);
            animators[i].start();
        }
    }

    public void stopAnimating() {
        if (animators == null) {
            return;
        }
        for (int i = 0; i < DOTS_COUNT; i++) {
            animators[i].cancel();
        }
        // Clearing the array lets a later startAnimating build fresh sets.
        animators = null;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dot height is two thirds of one less than the view height, truncated; for example, h =
        // 31 gives 30 and then 20. Dots not found during inflation are skipped.
        int minHeight = h - 1;
        int maxHeight = (int) (minHeight * 2.0F / 3.0F);
        for (View dot : dots) {
            if (dot == null) {
                continue;
            }
            ViewGroup.LayoutParams lp = dot.getLayoutParams();
            lp.height = maxHeight;
            dot.setLayoutParams(lp);
        }
    }
}
