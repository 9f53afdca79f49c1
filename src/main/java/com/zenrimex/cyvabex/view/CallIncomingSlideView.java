/*
 * Implements a horizontal slide control with a confirm button, a cancel button and an optional
 * sub-confirm button. The control answers by resizing its own width. Pressing a button pins the
 * view to one edge of its RelativeLayout parent. Dragging then shrinks the width toward that
 * button's minimum length. Releasing near the minimum reports the button through SlideCallback.
 * Any other release posts a handler loop that grows the width back step by step; at full width it
 * restores all buttons and posts a new pulse hint on the track. currentWidth, touching and the two
 * runnables are shared between touch handling and the handler callbacks. initSlide must run once
 * at first layout before touches are handled.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvabex.view.CircleButton;

import app.callui.util.CircleButtonStyles;

import app.res.DimenRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIdsPrimary;
import app.res.StyleableAttrs;
import app.res.ViewIds;

import app.system.MtcDelegate;

import app.util2.DensityUtils;

public class CallIncomingSlideView extends RelativeLayout implements View.OnTouchListener {

    public int confirmImageRes;
    public int subConfirmImageRes;
    public int cancelImageRes;
    public int backgroundRes;
    /**
     * -1 means not yet measured; initSlide replaces it once with the first measured width.
     */
    public int fullWidth = -1;
    public int fullHeight;
    public View track;
    public View backgroundView;
    public CircleButton confirmBtn;
    public CircleButton cancelBtn;
    public CircleButton subConfirmBtn;

    public boolean initialized = false;
    public boolean touching = false;
    public boolean subButtonEnabled;

    public SlideAnimator animator;
    public SlideCallback callback;

    /**
     * Raw screen X is used because the buttons move as the view resizes, so button-relative X
     * would drift during a drag.
     */
    public int touchStartX;
    /**
     * Shortest width the sub-confirm drag may reach; set in initSlide.
     */
    public int minLength;
    public int currentWidth;

    public Runnable lengthRunnable;
    public Runnable pulseRunnable;

    public CallIncomingSlideView(Context context) {
        this(context, null);
    }

    public CallIncomingSlideView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CallIncomingSlideView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Attributes are read before inflation because inflateViews styles the buttons with the
        // image resources read here.
        readAttributes(context, attributeSet);
        inflateViews(context);
    }

    public final void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.callIncomingSlideView, this, true);
        track = findViewById(ViewIds.slideTrack);
        backgroundView = findViewById(ViewIds.slideBackground);
        confirmBtn = (CircleButton) findViewById(ViewIds.confirmButton);
        cancelBtn = (CircleButton) findViewById(ViewIds.cancelButton);
        subConfirmBtn = (CircleButton) findViewById(ViewIds.subConfirmButton);

        confirmBtn.setOnTouchListener(this);
        cancelBtn.setOnTouchListener(this);
        subConfirmBtn.setOnTouchListener(this);
        CircleButtonStyles.applyConfirmStyle(confirmBtn, confirmImageRes);
        CircleButtonStyles.applyCancelStyle(cancelBtn, cancelImageRes);
        CircleButtonStyles.applySubConfirmStyle(subConfirmBtn, subConfirmImageRes);

        setBackgroundStyle(true);
        subConfirmBtn.setVisibility(subButtonEnabled ? View.VISIBLE : View.GONE);

        // Pins children to left-to-right so the left/right alignment and drag directions stay the
        // same under right-to-left locales.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    public final void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableAttrs.slideView);

        subButtonEnabled = typedArray.getBoolean(StyleableAttrs.slideViewSubButtonEnabled, false);
        // The sub-button flag is read first because it chooses the default confirm image.
        confirmImageRes = typedArray.getResourceId(StyleableAttrs.slideViewConfirmImage, DensityUtils.resolveResourceId(context,
                subButtonEnabled ? ResourceIdsPrimary.confirmImageWithSub : ResourceIdsPrimary.confirmImage));

        subConfirmImageRes = typedArray.getResourceId(StyleableAttrs.slideViewSubConfirmImage, DensityUtils.resolveResourceId(context,
                ResourceIdsPrimary.subConfirmImage));

        cancelImageRes = typedArray.getResourceId(StyleableAttrs.slideViewCancelImage, DensityUtils.resolveResourceId(context,
                ResourceIdsPrimary.cancelImage));
        // TypedArray must be recycled once the values are copied out.
        typedArray.recycle();
    }

    /**
     * While true, the next computeMargin call recomputes marginOffset; reset sets it back.
     */
    public boolean firstLayout = true;

    public int marginOffset;

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // onLayout runs again after every setLength change, so initSlide guards itself with
        // initialized.
        initSlide();
    }

    public final void initSlide() {
        if (initialized) {
            return;
        }

        // Only the first measurement is kept, so later shrunken widths never become the full
        // width.
        if (fullWidth == -1) {
            fullWidth = getMeasuredWidth();
            fullHeight = getMeasuredHeight();
        }

        currentWidth = fullWidth;
        // With the sub button, the slide must stop short enough to leave room for two buttons
        if (subButtonEnabled) {
            // Example: a height of 100 px and an overlap of 20 px give a minimum of 180 px.
            minLength = fullHeight * 2 - getResources().getDimensionPixelOffset(DimenRes.slideButtonOverlap);
        } else {
            minLength = fullHeight;
        }

        // The pulse grows the track from one button's length (the height) to the full width over
        // 1000 ms.
        animator = new SlideAnimator(fullHeight, fullWidth, 1000);
        lengthRunnable = new Runnable() {
            @Override
            public void run() {
                growLength();
            }
        };
        pulseRunnable = new Runnable() {
            @Override
            public void run() {
                runPulse();
            }
        };
        // First hint pulse 100 ms after layout; it runs once per post, and showButtons posts it
        // again.
        MtcDelegate.mainHandler.postDelayed(pulseRunnable, 100);
        initialized = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onPressDown(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                onPressMove(v, event);
                break;
            case MotionEvent.ACTION_UP:
                onPressUp(v, event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never fires the callback and always springs back.
                touching = false;
                v.setPressed(false);
                scheduleLengthUpdate();
                break;
        }
        // Returning true consumes DOWN, so MOVE and UP for the same gesture are delivered to this
        // listener.
        return true;
    }

    public final void onPressDown(View v, MotionEvent event) {
        touchStartX = (int) event.getRawX();
        touching = true;
        v.setPressed(true);
        // Stops the hint and any spring-back in progress so they don't fight the drag over the
        // width.
        stopAnimation();
        MtcDelegate.mainHandler.removeCallbacks(lengthRunnable);
        if (v == confirmBtn) {
            alignRight();
            cancelBtn.setVisibility(GONE);
            subConfirmBtn.setVisibility(GONE);
        } else if (v == cancelBtn) {
            alignLeft();
            confirmBtn.setVisibility(GONE);
            subConfirmBtn.setVisibility(GONE);
        } else if (v == subConfirmBtn) {
            alignRight();
            // With the sub button shown, INVISIBLE keeps the confirm button's space so the sub
            // button doesn't shift under the finger.
            confirmBtn.setVisibility(subButtonEnabled ? INVISIBLE : GONE);
            cancelBtn.setVisibility(GONE);
            // The background moves from this view to backgroundView while the sub button is
            // dragged; showButtons moves it back.
            setBackgroundResource(0);
            backgroundView.setBackgroundResource(backgroundRes);
        }
    }

    public final void onPressMove(View v, MotionEvent event) {
        int length;
        if (v == subConfirmBtn) {
            length = minLength;
        } else {
            length = fullHeight;
        }
        int delta = ((int) event.getRawX()) - touchStartX;
        // The cancel button slides in the opposite direction
        if (v == cancelBtn) {
            delta = -delta;
        }
        // Dragging backward past the start is ignored, leaving the width where it was.
        if (delta >= 0) {
            // Example: full width 600, length 100, delta 550 gives 50 < 100, so delta is clamped
            // to 500 and the width becomes 100.
            if ((fullWidth - delta) < length) {
                delta = fullWidth - length;
            }
            currentWidth = fullWidth - delta;
            setLength(currentWidth);
        }
    }

    public final void onPressUp(View v, MotionEvent event) {
        int length;
        if (v == subConfirmBtn) {
            length = minLength;
        } else {
            length = fullHeight;
        }
        touching = false;
        v.setPressed(false);
        // Released close enough to the end: report the action, otherwise spring back
        if (currentWidth <= (length + 20) && callback != null) {
            if (v == confirmBtn) {
                callback.onConfirm();
            } else if (v == cancelBtn) {
                callback.onCancel();
            } else if (v == subConfirmBtn) {
                callback.onSubConfirm();
            }
            // The fired button stays disabled until showButtons runs.
            v.setEnabled(false);
        } else {
            scheduleLengthUpdate();
        }
    }

    /**
     * Clears firstLayout so the next press recomputes marginOffset against the centered position.
     */
    public void reset() {
        firstLayout = true;
        centerLayout();
        confirmBtn.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(VISIBLE);
        subConfirmBtn.setVisibility(subButtonEnabled ? View.VISIBLE : View.GONE);
    }

    public final void stopAnimation() {
        if (animator != null) {
            animator.stop();
        }
        MtcDelegate.mainHandler.removeCallbacks(pulseRunnable);
    }

    public final void centerLayout() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) getLayoutParams();
        // Clears both edge rules and margins first, so earlier alignments don't stack with the new
        // one.
        clearRules(layoutParams);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(layoutParams);
    }

    public final void alignRight() {
        // The margin is computed while the view is still centered, so switching to edge alignment
        // leaves it where it was on screen.
        computeMargin();
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) getLayoutParams();
        clearRules(layoutParams);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = marginOffset;
        setLayoutParams(layoutParams);
    }

    public final void alignLeft() {
        computeMargin();
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) getLayoutParams();
        clearRules(layoutParams);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = marginOffset;
        setLayoutParams(layoutParams);
    }

    public final void computeMargin() {
        if (firstLayout && getParent() != null) {
            firstLayout = false;
            // Example: parent width 720 and full width 600 give 60 px on each side.
            marginOffset = (((ViewGroup) (getParent())).getWidth() - fullWidth) / 2;
        }
    }

    public final void clearRules(RelativeLayout.LayoutParams layoutParams) {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
    }

    /**
     * The parent must be a RelativeLayout, since the layout params are cast to its type.
     */
    private void setLength(int length) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.width = length;
        setLayoutParams(layoutParams);
    }

    public final void runPulse() {
        if (animator != null) {
            // Does nothing after release has cleared the animator.
            animator.start(track, SlideAnimator.DEFAULT_MODE);
        }
    }

    public final void showButtons() {
        // Skipped during a drag so buttons hidden by the press stay hidden.
        if (touching) {
            return;
        }

        confirmBtn.setVisibility(VISIBLE);
        confirmBtn.setEnabled(true);
        cancelBtn.setVisibility(VISIBLE);
        cancelBtn.setEnabled(true);
        subConfirmBtn.setVisibility(subButtonEnabled ? View.VISIBLE : View.GONE);
        // Keeps the sub button disabled when it is not enabled, even if it was disabled by a
        // completed slide.
        subConfirmBtn.setEnabled(subButtonEnabled);
        setBackgroundResource(backgroundRes);
        backgroundView.setBackgroundResource(0);
        // Restarts the hint pulse one second after the control is back at full width.
        MtcDelegate.mainHandler.postDelayed(pulseRunnable, 1000);
    }

    private void growLength() {
        // Grows 25 px per tick; example: from 100 to 600 takes 20 ticks about 10 ms apart.
        currentWidth += 25;
        // The clamp makes the last step land exactly on fullWidth (e.g. 115 never steps onto 600
        // by 25s), so the equality check below ends the loop.
        currentWidth = Math.min(currentWidth, fullWidth);
        setLength(currentWidth);
        if (currentWidth != fullWidth) {
            MtcDelegate.mainHandler.postDelayed(lengthRunnable, UPDATE_FREQ);
        } else {
            showButtons();
        }
    }

    public void scheduleLengthUpdate() {
        MtcDelegate.mainHandler.postDelayed(lengthRunnable, UPDATE_FREQ);
    }

    /**
     * Cancels the animator and spring-back and drops the callback; touch handling that posts the
     * nulled runnables afterward has nothing to run.
     */
    public void release() {
        if (animator != null) {
            animator.release();
            animator = null;
        }
        MtcDelegate.mainHandler.removeCallbacks(lengthRunnable);
        lengthRunnable = null;
        pulseRunnable = null;
        callback = null;
    }

    public void setBackgroundStyle(boolean hasCallWaiting) {
        if (hasCallWaiting) {
            // true selects slideBackground, false selects slideBackgroundAlt. The choice is kept
            // in backgroundRes so the touch and showButtons paths can restore it.
            backgroundRes = ResourceIds.slideBackground;
        } else {
            backgroundRes = ResourceIds.slideBackgroundAlt;
        }
        setBackgroundResource(backgroundRes);
    }

    public void setCallback(SlideCallback callback) {
        this.callback = callback;
    }

    public void setConfirmBtnImageResource(int res) {
        // Skips the image update when the resource is unchanged.
        if (this.confirmImageRes != res) {
            this.confirmImageRes = res;
            confirmBtn.setImageResource(res);
        }
    }

    public void setSubConfirmBtnImageResource(int res) {
        if (this.subConfirmImageRes != res) {
            this.subConfirmImageRes = res;
            subConfirmBtn.setImageResource(res);
        }
    }

    public void setCancelBtnImageResource(int res) {
        if (this.cancelImageRes != res) {
            this.cancelImageRes = res;
            cancelBtn.setImageResource(res);
        }
    }

    public void setSubBtnEnable(boolean enable) {
        this.subButtonEnabled = enable;
        // The confirm image follows the flag, matching the default chosen in readAttributes.
        setConfirmBtnImageResource(DensityUtils.resolveResourceId(getContext(),
                this.subButtonEnabled ? ResourceIdsPrimary.confirmImageWithSub : ResourceIdsPrimary.confirmImage));
        subConfirmBtn.setVisibility(this.subButtonEnabled ? VISIBLE : GONE);
    }

    /**
     * Delay in milliseconds between spring-back steps.
     */
    private static final int UPDATE_FREQ = 10;

    /**
     * Receives one call per completed slide, chosen by the button that was dragged.
     */
    public interface SlideCallback {
        void onConfirm();

        void onSubConfirm();

        void onCancel();
    }

    /**
     * The hint pulse on the slide track: the track grows from one button's length to the full
     * width while it fades out, then gets its width and alpha back.
     */
    public static class SlideAnimator {
        public static final int DEFAULT_MODE = 0;
        public final int fromLength;
        public final int toLength;
        public final long duration;
        /**
         * The current animation; replaced on each start and cleared by release.
         */
        public android.animation.ValueAnimator animator;

        public SlideAnimator(int fromLength, int toLength, long duration) {
            this.fromLength = fromLength;
            this.toLength = toLength;
            this.duration = duration;
        }

        public void start(final View view, int mode) {
            // Cancels a running pulse first so two animators never write the width at once.
            stop();
            // The width from before the pulse is captured, so the end listener can put it back.
            final int width = view.getLayoutParams().width;
            animator = android.animation.ValueAnimator.ofInt(fromLength, toLength).setDuration(duration);
            animator.addUpdateListener(animation -> {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = (int) animation.getAnimatedValue();
                view.setLayoutParams(params);
                // Fades from opaque to transparent as the track grows.
                view.setAlpha(1f - animation.getAnimatedFraction());
            });
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    // onAnimationEnd also fires when the animation is cancelled, so stop restores
                    // the width and alpha too.
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = width;
                    view.setLayoutParams(params);
                    view.setAlpha(1f);
                }
            });
            animator.start();
        }

        public void stop() {
            if (animator != null) {
                animator.cancel();
            }
        }

        public void release() {
            stop();
            animator = null;
        }
    }
}
