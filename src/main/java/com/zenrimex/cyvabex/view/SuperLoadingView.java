/*
 * A row of round colored dots that pulse in a staggered wave as a loading indicator. Every
 * constructor ends in initDots, which reads dot colors, size and spacing from styled attributes
 * and adds one image view per color. startAnimation builds one repeating scale animation per child
 * and keeps them in dotAnimators. stopAnimation cancels them and clears the array, and detaching
 * from the window calls it, so a later startAnimation rebuilds everything.
 */
package com.zenrimex.cyvabex.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import app.res.StyleableAttrs;

import app.util2.DensityUtils;

public class SuperLoadingView extends LinearLayout {

    /**
     * One animator set per child, in child order. Null means not animating, which is the guard
     * startAnimation checks.
     */
    public AnimatorSet[] dotAnimators;

    public SuperLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public SuperLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDots(context, attrs, defStyleAttr);
    }

    public final void initDots(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.SuperLoadingView, defStyleAttr, 0);
        try {
            // dotColors comes from an integer array resource, and its length sets the number of
            // dots.
            final int[] dotColors = typedArray.getResources().getIntArray(
                    typedArray.getResourceId(StyleableAttrs.SuperLoadingView_dotColors, 0));
            // Spacing defaults to 3dp and size to 6dp when these attributes are absent.
            final int dotPadding = typedArray.getDimensionPixelSize(StyleableAttrs.SuperLoadingView_dotSpacing, DensityUtils.dpToPx(context, 3));
            final int dotSize = typedArray.getDimensionPixelSize(StyleableAttrs.SuperLoadingView_dotSize, DensityUtils.dpToPx(context, 6));
            for (int dotColor : dotColors) {
                final MaterialShapeDrawable drawable = new MaterialShapeDrawable();
                drawable.setFillColor(ColorStateList.valueOf(dotColor));
                drawable.setShapeAppearanceModel(ShapeAppearanceModel
                        .builder()
                        .setAllCornerSizes(dotSize / 2.0f)
                        .build());
                final AppCompatImageView dotView = new AppCompatImageView(context);
                dotView.setImageDrawable(drawable);
                addView(dotView);
                // The layout params exist only after addView, so they are read back here, changed
                // and set again.
                final LayoutParams layoutParams = (LayoutParams) dotView.getLayoutParams();
                // The margin is applied on every side, so two neighbouring dots sit twice the
                // spacing apart.
                layoutParams.setMargins(dotPadding, dotPadding, dotPadding, dotPadding);
                layoutParams.width = layoutParams.height = dotSize;
                dotView.setLayoutParams(layoutParams);
            }
        } finally {
            typedArray.recycle();
        }
    }

    public void startAnimation() {
        if (dotAnimators != null) {
            return;
        }
        int repeatDelay = 0;
        final int childCount = getChildCount();
        // The array is sized from the children present now, so dots added later are not animated.
        dotAnimators = new AnimatorSet[childCount];
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            final Animator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1.5f);
            final Animator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1.5f);
            ((ValueAnimator) scaleX).setRepeatMode(ValueAnimator.REVERSE);
            ((ValueAnimator) scaleX).setRepeatCount(ValueAnimator.INFINITE);
            ((ValueAnimator) scaleY).setRepeatMode(ValueAnimator.REVERSE);
            ((ValueAnimator) scaleY).setRepeatCount(ValueAnimator.INFINITE);
            dotAnimators[i] = new AnimatorSet();
            // This duration applies to both child animators, so each grow or shrink half of a
            // pulse takes 300ms. REVERSE with INFINITE repeats makes each dot swing from half to
            // one and a half times its size and back, forever.
            dotAnimators[i].setDuration(300);
            // The start delay runs only once, before the first pulse, so the dots stay 125ms
            // apart. With three dots they start at 0, 125 and 250ms.
            dotAnimators[i].setStartDelay(repeatDelay);
            dotAnimators[i].play(scaleX).with(scaleY);
            dotAnimators[i].start();
            repeatDelay += 125;
        }
    }

    public void stopAnimation() {
        if (dotAnimators != null) {
            for (Animator animator : dotAnimators) {
                animator.cancel();
            }
            // Clearing the array lets the next startAnimation pass its guard and rebuild the
            // animators.
            dotAnimators = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here keeps the infinite animators from running on after the view leaves the
        // window.
        stopAnimation();
    }

}
