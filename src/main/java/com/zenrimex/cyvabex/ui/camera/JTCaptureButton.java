/*
 * Draws a round capture button and turns touches into either a tap or a timed hold-to-record
 * gesture, both reported to a CaptureListener. A down posts CaptureRunnable after the long-press
 * timeout. If the listener allows it, the runnable switches to recording, subscribes a countdown
 * that feeds updateProgress, and expands the ring. Release, cancel or focus loss goes through
 * onActionUp, which reports a click or ends the recording via finishCapture. The countdown
 * completing also calls finishCapture, and drags during recording are reported as a slide ratio.
 */
package com.zenrimex.cyvabex.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import account.NetworkTransformers;
import account.Schedulers;

import app.util2.DensityUtils;

public class JTCaptureButton extends View {

    public static final int PROGRESS_COLOR = Color.parseColor("#ff2222");
    public static final int FILL_COLOR = Color.parseColor("#ff2222");

    private static final int STATE_IDLE = 1;
    private static final int STATE_PRESSED = 2;
    private static final int STATE_RECORDING = 3;

    /**
     * Holds STATE_IDLE, STATE_PRESSED or STATE_RECORDING; onDraw adds the red fill and the
     * progress arc only while recording.
     */
    public int state = STATE_IDLE;

    public int buttonSize;
    public float centerX;
    public float centerY;
    public Paint paint;
    public final RectF arcRect = new RectF();
    public float sweepAngle;
    public float baseRadius;
    public float strokeWidth;
    public int ringPadding;
    /**
     * Extra ring radius, animated between 0 and ringPadding, so the recording ring grows into the
     * padding reserved around buttonSize.
     */
    public float pressScale;

    public boolean clickEnabled = true;
    public boolean longClickEnabled = true;
    public int maxDuration = 10000;
    public float slideRatio;
    /**
     * Milliseconds of maxDuration left at the last progress tick; onRecordFinished receives this
     * value, not the elapsed time.
     */
    public int remainingMillis;
    public CaptureRunnable longPressTask;
    public float touchDownY;
    public CaptureListener callback;
    public float innerRadius;
    public int rectLeft;
    public int rectRight;
    public int rectTop;
    public int rectBottom;

    public JTCaptureButton(Context context) {
        this(context, null);
    }

    public JTCaptureButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JTCaptureButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes(context);
    }

    public final void initSizes(Context context) {
        buttonSize = DensityUtils.dpToPx(context, 72);
        baseRadius = buttonSize / 2f;
        ringPadding = DensityUtils.dpToPx(getContext(), 12);
        innerRadius = DensityUtils.dpToPx(getContext(), 32);
        strokeWidth = DensityUtils.dpToPx(getContext(), 6);
        paint = new Paint();
        paint.setAntiAlias(true);
        longPressTask = new CaptureRunnable();
        sweepAngle = 0f;
        // Integer division centres the button in the padded view. For example, at 3x density 216 +
        // 2 * 36 = 288 gives a centre of 144.
        centerX = (buttonSize + ringPadding * 2) / 2;
        centerY = (buttonSize + ringPadding * 2) / 2;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = buttonSize + ringPadding * 2;
        setMeasuredDimension(size, size);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // At 3x density the radius is 108 + 0 - 9 = 99 when idle. Fully expanded it is 108 + 36 -
        // 9 = 135, so the outer stroke edge at 144 just meets the 288-pixel bounds.
        float radius = baseRadius + pressScale - strokeWidth / 2f;

        arcRect.set(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius
        );

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(arcRect, 0, 360, false, paint);

        if (state == STATE_RECORDING) {
            paint.setColor(FILL_COLOR);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, innerRadius, paint);

            paint.setColor(PROGRESS_COLOR);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // Starting at -90 degrees draws from the top clockwise, and the sweep shrinks as
            // recording time runs out.
            canvas.drawArc(arcRect, -90, sweepAngle, false, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(e);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(e);
                break;
            case MotionEvent.ACTION_UP:
                onActionUp(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                onActionUp(true);
                break;
        }
        // Consuming every event, even a down that changes no state, keeps the gesture's move and
        // up events coming to this view.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus mid-gesture may leave no up event, so it is handled as a canceled release.
        if (!hasWindowFocus) {
            onActionUp(true);
        }
    }

    public final void onActionDown(MotionEvent e) {
        int[] location = new int[2];
        getLocationInWindow(location);
        // The window bounds are taken on each down so that onActionMove can tell whether the
        // finger is still over the button.
        rectLeft = location[0];
        rectTop = location[1];
        rectRight = rectLeft + getWidth();
        rectBottom = location[1] + getHeight();

        touchDownY = e.getRawY();

        // With clicks disabled the state stays idle, yet the long-press task is still posted and
        // can start recording.
        if (e.getPointerCount() <= 1) {
            if (state == STATE_IDLE) {
                if (clickEnabled) {
                    state = STATE_PRESSED;
                }
                if (longClickEnabled && callback != null) {
                    postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                }
            }
        }
    }

    public final void onActionMove(MotionEvent e) {
        float offset = e.getRawY() - touchDownY;
        float ratio = 0;
        if (e.getRawX() >= rectLeft && e.getRawX() <= rectRight &&
                e.getRawY() >= rectTop && e.getRawY() <= rectBottom) {
            // inside the button the ratio stays 0
        } else if (offset > 0) {
            // Below the button the ratio is negative, scaled by the space down to the
            // grandparent's bottom. With rectBottom 1300, height 1900 and the finger at 1600, it
            // is -0.5.
            ratio = -1 * (e.getRawY() - rectBottom) / (((View)getParent().getParent()).getHeight() - rectBottom);
        } else {
            // Above the button the ratio is positive. With rectTop 1000 and the finger at 500, it
            // is 0.5.
            ratio = -1 * (e.getRawY() - rectTop) / rectTop;
        }
        if (slideRatio != ratio) {
            slideRatio = ratio;
            if (state == STATE_RECORDING && callback != null) {
                callback.onSlideProgress(ratio);
            }
        }
    }

    public final void onActionUp(boolean canceled) {
        slideRatio = 0f;
        // Removing the pending task stops a quick release from still turning into a recording
        // afterwards.
        removeCallbacks(longPressTask);
        switch (state) {
            case STATE_PRESSED:
                // A canceled press returns to idle silently; a click is reported only on a real
                // release.
                if (callback != null && !canceled) {
                    callback.onCaptureClick();
                }
                state = STATE_IDLE;
                break;

            case STATE_RECORDING:
                NetworkTransformers.disposeFor(this);
                finishCapture(canceled);
                break;

            default:
                // do nothing
                break;
        }
    }

    public final void finishCapture(boolean isCancelled) {
        // The state resets before the listener runs, so the listener sees an idle button.
        resetState();
        if (callback != null) {
            callback.onRecordFinished(remainingMillis, isCancelled);
        }
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setLongClickEnabled(boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnWechatCaptureButtonClickListener(CaptureListener callback) {
        this.callback = callback;
    }

    public final void resetState() {
        state = STATE_IDLE;
        sweepAngle = 0f;
        invalidate();
        // Shrinks the inner circle and the ring from their expanded sizes. Since the state is
        // already idle, only the ring contraction is drawn.
        animateScale(innerRadius, 0, ringPadding, 0);
    }

    public final void updateProgress(long millis) {
        // With maxDuration 10000 and 2500 ms elapsed, remainingMillis is 7500 and sweepAngle is
        // 360 - 0.25 * 360 = 270.
        remainingMillis = (int) (maxDuration - millis);
        sweepAngle = 360f - ((float) millis / maxDuration) * 360f;
        // postInvalidate requests the redraw whichever thread delivers the tick.
        postInvalidate();
    }

    public class CaptureRunnable implements Runnable {

        @Override
        public void run() {
            // The task is only posted while callback is set. When the listener refuses, the state
            // stays pressed, so the later release counts as a click.
            if (!callback.canStartRecording()) {
                return;
            }
            state = STATE_RECORDING;
            NetworkTransformers.addDisposable(JTCaptureButton.this, NetworkTransformers.countdown(40L, maxDuration)
                    .doOnNext(t -> {
                        updateProgress(t);
                    })
                    .observeOn(Schedulers.factory.scheduler())
                    .doOnComplete(() -> onRecordingTimeout())
                    .subscribe());

            animateScale(0, innerRadius, 0, ringPadding);
        }

        private void onRecordingTimeout() {
            finishCapture(false);
        }
    }

    public final void animateScale(float startInner, float endInner, float startRing, float endRing) {
        ValueAnimator innerAnim = ValueAnimator.ofFloat(startInner, endInner);
        innerAnim.addUpdateListener(animation -> onInnerRadiusAnimated(animation));

        ValueAnimator ringAnim = ValueAnimator.ofFloat(startRing, endRing);
        ringAnim.addUpdateListener(animation -> onPressScaleAnimated(animation));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The shrink leaves innerRadius at 0; restoring 32 dp gives the next recording's
                // grow animation a full-size target.
                innerRadius = DensityUtils.dpToPx(getContext(), 32);
            }
        });
        animatorSet.playTogether(innerAnim, ringAnim);
        // A decelerate factor of 3 makes the 300 ms change move fast at first and settle slowly.
        animatorSet.setInterpolator(new DecelerateInterpolator(3));
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    private void onPressScaleAnimated(ValueAnimator animation) {
        pressScale = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void onInnerRadiusAnimated(ValueAnimator animation) {
        innerRadius = (float) animation.getAnimatedValue();
        invalidate();
    }
}
