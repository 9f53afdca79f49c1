package app.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.cyvabex.cloud.lemon.ST_MTC_RECT;

import java.util.function.BooleanSupplier;

/**
 * Sizes and moves the small video window of a call or a played-back call: the window keeps the
 * video's aspect ratio with its long side a third of the screen's short side, and it can be
 * dragged inside its parent. A touch that does not move is left to the view's click listener.
 */
public final class VideoSizeCalculator {

    private VideoSizeCalculator() {
    }

    /**
     * The small window's rect for a video of the given size; reverse swaps the video's sides (a
     * video shown turned by 90 degrees). A missing video size gives a 3:4 window.
     */
    public static ST_MTC_RECT calculateVideoRect(Context context, int videoWidth, int videoHeight,
                                                 int screenWidth, int screenHeight, boolean reverse) {
        int width = reverse ? videoHeight : videoWidth;
        int height = reverse ? videoWidth : videoHeight;
        if (width <= 0 || height <= 0) {
            width = 3;
            height = 4;
        }
        int longSide = Math.min(screenWidth, screenHeight) / 3;
        int w;
        int h;
        if (width >= height) {
            w = longSide;
            h = longSide * height / width;
        } else {
            h = longSide;
            w = longSide * width / height;
        }
        return new ST_MTC_RECT(screenWidth - w, getTopInset(context), w, h);
    }

    /** The floating call window's rect; the SDK's remote size comes height first. */
    public static ST_MTC_RECT calculate(Context context, int videoHeight, int videoWidth,
                                        int screenWidth, int screenHeight, boolean portrait) {
        return calculateVideoRect(context, videoWidth, videoHeight, screenWidth, screenHeight, false);
    }

    /** A played-back call's self video; landscape videos get a landscape window. */
    public static ST_MTC_RECT calculateRect(Context context, int videoWidth, int videoHeight,
                                            int screenWidth, int screenHeight, boolean landscape) {
        return calculateVideoRect(context, videoWidth, videoHeight, screenWidth, screenHeight, false);
    }

    /** Gives the view the rect's size; its position stays where it was dragged to. */
    public static void applyVideoRect(View view, ST_MTC_RECT rect) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(rect.getIWidth(), rect.getIHeight());
        } else {
            params.width = rect.getIWidth();
            params.height = rect.getIHeight();
        }
        view.setLayoutParams(params);
    }

    public static void applyRect(View view, ST_MTC_RECT rect) {
        applyVideoRect(view, rect);
    }

    /** Lays the view out again at its current size, as after a rotation of its video. */
    public static void resetVideoSize(View view) {
        view.requestLayout();
    }

    /** The height of the status bar, which the small window keeps clear of. */
    public static int getTopInset(Context context) {
        Resources res = context.getResources();
        @SuppressLint({"DiscouragedApi", "InternalInsetResource"})
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Drags the view inside its parent, keeping margin pixels from the parent's edges.
     */
    public static class TouchListener implements View.OnTouchListener {

        /** Whether the window follows the screen's rotation rather than the video's. */
        public interface RotationCallback {
            boolean shouldUseRotatedLayout();
        }

        private final int touchSlop;
        private final int margin;
        private float downX;
        private float downY;
        private float startTranslationX;
        private float startTranslationY;
        private boolean dragging;

        public TouchListener(Context context, RotationCallback callback, int margin) {
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            this.margin = margin;
        }

        /** Whether touches drag the view now. */
        protected boolean isActive() {
            return true;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isActive()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startTranslationX = v.getTranslationX();
                    startTranslationY = v.getTranslationY();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                        return false;
                    }
                    dragging = true;
                    moveWithin(v, startTranslationX + dx, startTranslationY + dy);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean consumed = dragging;
                    dragging = false;
                    return consumed;
                default:
                    return false;
            }
        }

        private void moveWithin(View v, float translationX, float translationY) {
            View parent = (View) v.getParent();
            if (parent != null) {
                float minX = margin - v.getLeft();
                float maxX = parent.getWidth() - margin - v.getRight();
                float minY = margin - v.getTop();
                float maxY = parent.getHeight() - margin - v.getBottom();
                translationX = Math.max(minX, Math.min(maxX, translationX));
                translationY = Math.max(minY, Math.min(maxY, translationY));
            }
            v.setTranslationX(translationX);
            v.setTranslationY(translationY);
        }
    }

    /** A TouchListener that drags only while the screen's check says so (e.g. full screen). */
    public static class FullscreenTouchListener extends TouchListener {

        private final BooleanSupplier activeCheck;

        public FullscreenTouchListener(Activity activity, BooleanSupplier activeCheck, int margin) {
            super(activity, null, margin);
            this.activeCheck = activeCheck;
        }

        @Override
        protected boolean isActive() {
            return activeCheck.getAsBoolean();
        }
    }
}
