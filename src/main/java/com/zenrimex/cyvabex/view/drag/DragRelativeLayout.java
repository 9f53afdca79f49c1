package com.zenrimex.cyvabex.view.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import drag.DragListener;

/**
 * A media preview page that opens from its thumbnail's rect (the origin, in screen pixels), can be
 * dragged down to close, and shrinks back to the origin when it closes. While dragged it follows
 * the finger and shrinks, and the listener gets the background alpha; let go beyond a sixth of the
 * height it exits, else it springs back.
 */
public class DragRelativeLayout extends RelativeLayout {

    private static final long DURATION = 250L;
    private static final float MIN_SCALE = 0.4f;

    private final int touchSlop;
    private DragListener listener = new DragListener();
    private boolean dragEnable = true;
    private boolean dragging;
    private float downX;
    private float downY;
    private int originLeft;
    private int originTop;
    private int originWidth;
    private int originHeight;

    public DragRelativeLayout(Context context) {
        this(context, null);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOriginRect(int left, int top, int width, int height) {
        originLeft = left;
        originTop = top;
        originWidth = width;
        originHeight = height;
    }

    public void setOnDragListener(DragListener listener) {
        this.listener = listener != null ? listener : new DragListener();
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    /** Grows the page from the origin rect to its own place; without an origin it stays as it is. */
    public void playEnterAnimation() {
        if (!hasOrigin()) {
            return;
        }
        moveToOrigin();
        animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f)
                .setDuration(DURATION).setListener(null).start();
    }

    /** Shrinks the page back to the origin rect (or fades it out without one), then reports exited. */
    public void playExitAnimation() {
        listener.onExitStarted();
        listener.onAlphaChanged(0f);
        android.view.ViewPropertyAnimator animator = animate().setDuration(DURATION);
        if (hasOrigin()) {
            int[] location = screenLocation();
            // The pivot moves to the corner with a translation that keeps the picture in place.
            float leftShift = getLeftShift();
            float topShift = getTopShift();
            setPivotX(0f);
            setPivotY(0f);
            setTranslationX(leftShift);
            setTranslationY(topShift);
            animator.translationX(originLeft - location[0])
                    .translationY(originTop - location[1])
                    .scaleX((float) originWidth / getWidth())
                    .scaleY((float) originHeight / getHeight());
        } else {
            animator.alpha(0f);
        }
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.setListener(null);
                listener.onExited();
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Only a downward, mostly vertical move with one finger starts a drag.
                if (dragEnable && ev.getPointerCount() == 1 && dy > touchSlop && dy > Math.abs(dx)) {
                    startDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float fraction = 1f - Math.min(1f, Math.max(0f, dy) / Math.max(1, getHeight()));
                float scale = Math.max(MIN_SCALE, fraction);
                setPivotX(getWidth() / 2f);
                setPivotY(getHeight() / 2f);
                setTranslationX(dx);
                setTranslationY(dy);
                setScaleX(scale);
                setScaleY(scale);
                listener.onAlphaChanged(fraction);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (dy > getHeight() / 6f) {
                    playExitAnimation();
                } else {
                    restore();
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        listener.onDragStarted();
    }

    private void restore() {
        listener.onAlphaChanged(1f);
        animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animate().setListener(null);
                        listener.onRestored();
                    }
                }).start();
    }

    private boolean hasOrigin() {
        return originWidth > 0 && originHeight > 0 && getWidth() > 0 && getHeight() > 0;
    }

    // Scales and moves the page, pivoted at its top left, onto the origin rect.
    private void moveToOrigin() {
        int[] location = screenLocation();
        setPivotX(0f);
        setPivotY(0f);
        setTranslationX(originLeft - location[0]);
        setTranslationY(originTop - location[1]);
        setScaleX((float) originWidth / getWidth());
        setScaleY((float) originHeight / getHeight());
    }

    // The page's untransformed top-left corner on screen.
    private int[] screenLocation() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        location[0] -= (int) getLeftShift();
        location[1] -= (int) getTopShift();
        return location;
    }

    // How far the current transform moves the top-left corner from its place.
    private float getLeftShift() {
        return getTranslationX() + getPivotX() * (1f - getScaleX());
    }

    private float getTopShift() {
        return getTranslationY() + getPivotY() * (1f - getScaleY());
    }
}
