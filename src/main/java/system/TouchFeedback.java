package system;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.function.BooleanSupplier;

/**
 * Pressed-state feedback for touch listeners: while a finger rests on the view, and the view's
 * condition holds, it is dimmed to 1/dimFactor; release, cancel, or a move past the touch slop
 * undoes it. The listeners never consume the touch, so clicks still reach the view.
 */
public final class TouchFeedback {

    private TouchFeedback() {
    }

    /** Dims the whole view (its alpha) while pressed. */
    public static class PressThrottle implements View.OnTouchListener {
        private final BooleanSupplier condition;
        private final int dimFactor;
        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean pressed;

        public PressThrottle(Context context, BooleanSupplier condition, int dimFactor) {
            this.condition = condition;
            this.dimFactor = Math.max(1, dimFactor);
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    if (condition.getAsBoolean()) {
                        pressed = true;
                        dim(v, 1f / dimFactor);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pressed && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                        release(v);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    release(v);
                    break;
                default:
                    break;
            }
            return false;
        }

        private void release(View v) {
            if (pressed) {
                pressed = false;
                dim(v, 1f);
            }
        }

        /** Sets the feedback level, 1 being none. */
        protected void dim(View v, float level) {
            v.setAlpha(level);
        }
    }

    /** Dims only the view's background while pressed, so the content on it stays as it is. */
    public static class ActionThrottle extends PressThrottle {

        public ActionThrottle(Context context, BooleanSupplier condition, int dimFactor) {
            super(context, condition, dimFactor);
        }

        @Override
        protected void dim(View v, float level) {
            Drawable background = v.getBackground();
            if (background != null) {
                background.mutate().setAlpha(Math.round(255 * level));
            } else {
                v.setAlpha(level);
            }
        }
    }
}
