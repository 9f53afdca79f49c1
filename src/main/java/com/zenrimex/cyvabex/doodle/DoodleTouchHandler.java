/*
 * Turns raw touch events into one-finger strokes on a square board, reported as press, drag, tap
 * and release callbacks. onTouchEvent records the board size and dispatches to onDown, onMove,
 * onUp or onSecondPointerDown. These share the down point, the last reported point and a state
 * value. A stroke starts only from NIL, every point is clamped into the board, and onUp chooses
 * between a tap and a final drag before returning to NIL.
 */
package com.zenrimex.cyvabex.doodle;

import android.view.MotionEvent;

public class DoodleTouchHandler {

    /**
     * A stroke calls onPressed first, then any number of onDragged calls, then either a final
     * onDragged with verbose false or onTapped, and onReleased last.
     */
    public interface DoodleTouchListener {

        void onPressed(float x, float y);

        void onReleased();

        void onTapped(float x, float y);

        void onDragged(float fromX, float fromY, float toX, float toY, boolean verbose);
    }

    private static final int TOUCH_SLOP = 4;
    public static final int NIL = 0;

    private static final int PRESSED = 1;

    private static final int SCROLLING = 3;

    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
    public int state;

    /**
     * Upper bound used by clamp, refreshed on every onTouchEvent call; with 500, an x of -3
     * becomes 0 and 520 becomes 500.
     */
    public int maxSize;

    public DoodleTouchListener listener;

    /**
     * Either axis alone is enough: from (10,10), the point (14,13) differs by 4 and 3 and stays
     * inside, while (15,10) differs by 5 on x and passes.
     */
    public static boolean isBeyondSlop(float x0, float y0, float x1, float y1) {
        return Math.abs(x0 - x1) > TOUCH_SLOP || Math.abs(y0 - y1) > TOUCH_SLOP;
    }

    // Keeps a coordinate inside [0, maxSize]
    public final float clamp(float v) {
        if (v < 0) {
            return 0;
        }
        if (v > maxSize) {
            return maxSize;
        }
        return v;
    }

    public final boolean isActive() {
        return state == PRESSED || state == SCROLLING;
    }

    public final void onDown(MotionEvent event) {
        // Only NIL starts a stroke, and an already active stroke has its down point reset; any
        // other value set through setState makes the next check return early.
        if (state == NIL) {
            state = PRESSED;
        }
        if (!isActive()) {
            return;
        }
        downX = lastX = clamp(event.getX());
        downY = lastY = clamp(event.getY());
        if (listener != null) {
            listener.onPressed(downX, downY);
        }
    }

    public final void onMove(MotionEvent event) {
        if (!isActive()) {
            return;
        }
        final float x = clamp(event.getX());
        final float y = clamp(event.getY());
        final boolean beyondSlop = isBeyondSlop(lastX, lastY, x, y);
        // Small moves are dropped without updating lastX and lastY, so slow motion builds up until
        // it passes the slop from the last reported point.
        if (!beyondSlop) {
            return;
        }
        if (listener != null) {
            listener.onDragged(lastX, lastY, x, y, true);
        }
        lastX = x;
        lastY = y;
    }

    public final void onUp(MotionEvent event) {
        if (!isActive()) {
            return;
        }
        final float x = clamp(event.getX());
        final float y = clamp(event.getY());
        if (listener != null) {
            // Tap or drag is judged against the down point, so a stroke that wandered off and came
            // back within the slop counts as a tap.
            final boolean beyondSlop = isBeyondSlop(x, y, downX, downY);
            if (beyondSlop) {
                listener.onDragged(lastX, lastY, x, y, false);
            } else {
                listener.onTapped(x, y);
            }
            listener.onReleased();
        }
        state = NIL;
        lastX = lastY = 0;
    }

    // A second finger ends the current stroke
    public final void onSecondPointerDown(MotionEvent event) {
        if (event.getPointerCount() <= 1) {
            return;
        }
        if (isActive()) {
            // The stroke ends as if lifted, with onUp reading the event's first pointer position.
            onUp(event);
        }
    }

    public boolean onTouchEvent(MotionEvent event, int doodleBoardSize) {
        maxSize = doodleBoardSize;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;

            case MotionEvent.ACTION_UP:
                onUp(event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                onSecondPointerDown(event);
                break;

            default:
                break;
        }
        // Reports every event as handled, even when no stroke is active.
        return true;
    }

    public void setListener(DoodleTouchListener listener) {
        this.listener = listener;
    }

    public void setState(int v) {
        this.state = v;
    }
}
