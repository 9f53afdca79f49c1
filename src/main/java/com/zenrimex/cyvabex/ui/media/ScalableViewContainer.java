/*
 * FrameLayout that zooms and pans its first child with pinch, double-tap and drag gestures, and
 * reports single taps to a listener. Zoom stays between 1 and 3 and is applied as the child's
 * scaleX and scaleY. Translation is clamped so that on each axis it never exceeds half the extra
 * size the zoom adds to the container's size. Each scale change recomputes those bounds and
 * re-clamps the translation, and onSizeChanged supplies the size they use. The container consumes
 * all touch events.
 */
package com.zenrimex.cyvabex.ui.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 可缩放的容器
 */

public class ScalableViewContainer extends FrameLayout {
    // 缩放倍数
    public final float minScale = 1f;
    public final float midScale = 1.75f;
    public final float maxScale = 3f;
    /**
     * Current zoom; starts at 1, which is unscaled.
     */
    public float scale = minScale;
    // 手势检测
    public GestureDetector gestureDetector;
    /**
     * Both detectors are fed every event from onTouchEvent.
     */
    public ScaleGestureDetector scaleDetector;
    // 记录缩放后的偏移量
    public float translationX;
    public float translationY;
    // 偏移量的范围
    public float minTranslationX;
    /**
     * With the four bounds equal to zero (scale 1, or no size yet), any pan is clamped back to 0.
     */
    public float maxTranslationX;
    public float minTranslationY;
    public float maxTranslationY;
    // 记录view的宽高
    public int viewWidth;
    /**
     * Zero until the first onSizeChanged, so bounds computed before layout are all zero.
     */
    public int viewHeight;
    /**
     * Notified only on a confirmed single tap; may stay null.
     */
    public OnScalableViewClickListener clickListener;

    public ScalableViewContainer(@NonNull Context context) {
        this(context, null);
    }

    public ScalableViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @NonNull
    private View getChild() {
        // Requires a child at index 0; every scale and translation step goes through it.
        return getChildAt(0);
    }

    /**
     * Clamps to [1, 3]. The child and bounds are touched only when the clamped value differs; for
     * example, pinching past 3 while already at 3 does nothing.
     */
    private void setScale(float scale) {
        float old = this.scale;
        if (scale < minScale) {
            this.scale = minScale;
        } else if (scale > maxScale) {
            this.scale = maxScale;
        } else {
            this.scale = scale;
        }
        if (old != this.scale) {
            getChild().setScaleX(this.scale);
            getChild().setScaleY(this.scale);
            updateBounds();
        }
    }

    /**
     * 重置缩放
     */
    public void resetScale() {
        // 0 clamps to minScale, so this returns to 1, collapses the bounds to zero and pulls the
        // translation back to 0.
        setScale(0f);
    }

    /**
     * 控制缩放后的最大偏移范围
     *
     * @param transX 目标X偏移量
     * @param transY 目标Y偏移量
     */
    public final void updateTranslation(float transX, float transY) {
        if (transX < minTranslationX) {
            translationX = minTranslationX;
        } else if (transX > maxTranslationX) {
            translationX = maxTranslationX;
        } else {
            translationX = transX;
        }

        if (transY < minTranslationY) {
            translationY = minTranslationY;
        } else if (transY > maxTranslationY) {
            translationY = maxTranslationY;
        } else {
            translationY = transY;
        }

        getChild().setTranslationX(translationX);
        getChild().setTranslationY(translationY);
    }

    /**
     * 更新边界值
     */
    public final void updateBounds() {
        // Example: width 1000 at scale 1.75 adds 750 pixels, so the X range is [-375, 375]; at
        // scale 1 the range is zero.
        minTranslationX = -viewWidth * (scale - minScale) / 2;
        maxTranslationX = viewWidth * (scale - minScale) / 2;
        minTranslationY = -viewHeight * (scale - minScale) / 2;
        maxTranslationY = viewHeight * (scale - minScale) / 2;
        // Re-clamps the current offset; zooming a 1000-pixel-wide child out from 3 to 1.75 pulls
        // an X offset of 1000 back to 375.
        updateTranslation(translationX, translationY);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of each gesture coming to this container.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setOnScalableViewClickListener(OnScalableViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 手势监听器
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Cycles the zoom: [1, 1.75) goes to 1.75, [1.75, 3) goes to 3, and 3 goes back to 1.
            // A pinched value such as 2.2 therefore jumps to 3.
            float destScale = minScale;
            if (scale >= minScale && scale < midScale) {
                destScale = midScale;
            } else if (scale >= midScale && scale < maxScale) {
                destScale = maxScale;
            }
            setScale(destScale);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The scroll distance is the previous position minus the current one, so subtracting
            // it moves the child with the finger; each step is clamped.
            translationX -= distanceX;
            translationY -= distanceY;
            updateTranslation(translationX, translationY);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (clickListener != null) {
                clickListener.onClick(ScalableViewContainer.this);
            }
            return true;
        }

    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, so multiplying accumulates; for
            // example, 2.0 with a factor of 1.1 becomes 2.2.
            float newScale = scale * detector.getScaleFactor();
            setScale(newScale);
            return true;
        }

    }

    public interface OnScalableViewClickListener {
        void onClick(ScalableViewContainer v);
    }

}
