/*
 * Shows a subclass fragment inside an activity that behaves as a dialog sliding in from the
 * bottom. On first creation it adds the fragment from createContentFragment into
 * fragment_container and plays an enter animation. In it, the container slides up while its
 * parent's background fades to a dim colour. Back presses and taps on touch_outside run the
 * reverse animation, and finish is called only when the slide-down ends, with the window
 * transition suppressed.
 */
package com.zenrimex.cyvabex.base;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import res.AnimRes;
import res.ColorIds;
import res.LayoutIds;
import app.res.ViewIds;

public abstract class BaseDialogActivity extends BaseActivity {

    public View fragmentContainer;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_base_dialog;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void onThemeReady(@Nullable final Bundle savedState) {
        super.onThemeReady(savedState);
        fragmentContainer = findViewById(ViewIds.fragment_container);
        findViewById(ViewIds.touch_outside).setOnClickListener(this::onCloseClicked);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy. The enter animation is likewise limited to the first
        // creation.
        if (savedState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.fragment_container, createContentFragment())
                    .commitAllowingStateLoss();
            playEnterAnimation();
        }
    }

    public abstract Fragment createContentFragment();

    @Override
    public int getPreferredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish at once; finishing waits until the exit animation ends.
        playExitAnimation();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources keep a system transition from playing on top of the custom
        // slide-out.
        overridePendingTransition(0, 0);
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    public final void playEnterAnimation() {
        Animation slideUp = AnimationUtils.loadAnimation(this, AnimRes.slide_in_bottom);
        slideUp.setFillAfter(true);
        fragmentContainer.setAnimation(slideUp);
        slideUp.startNow();
        ViewParent viewParent = fragmentContainer.getParent();
        // The container's parent is the view whose background fades. ArgbEvaluator interpolates
        // each colour channel separately, because plain int interpolation of packed colours would
        // pass through unrelated colours.
        ObjectAnimator color = ObjectAnimator.ofInt((View) viewParent, "backgroundColor",
                ContextCompat.getColor(this, ColorIds.dim_transparent),
                ContextCompat.getColor(this, ColorIds.dim_background));
        color.setDuration(300);
        color.setEvaluator(new ArgbEvaluator());
        color.start();
    }

    public final void playExitAnimation() {
        // Cancels any enter slide still running before the slide-down is attached.
        fragmentContainer.clearAnimation();
        Animation slideDown = AnimationUtils.loadAnimation(this, AnimRes.slide_out_bottom);
        slideDown.setFillAfter(true);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The only place the exit path finishes the activity.
                finish();
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });
        fragmentContainer.setAnimation(slideDown);
        slideDown.startNow();
        ViewParent viewParent = fragmentContainer.getParent();
        ObjectAnimator color = ObjectAnimator.ofInt((View) viewParent, "backgroundColor", ContextCompat.getColor(this, ColorIds.dim_background),
                ContextCompat.getColor(this, ColorIds.dim_transparent));
        color.setDuration(300);
        color.setEvaluator(new ArgbEvaluator());
        color.start();
    }
}
