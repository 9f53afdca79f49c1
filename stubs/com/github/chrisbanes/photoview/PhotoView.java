/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which the registry doesn't serve.
 * Written from the app's callers: an ImageView that fits its picture to the view and lets the user
 * zoom it by pinch or double tap and move it by dragging while zoomed; taps and long presses still
 * reach the click listeners.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private float minScale = 1.0f;
    private float midScale = 1.75f;
    private float maxScale = 3.0f;
    private boolean zoomable = true;
    private OnScaleChangedListener scaleChangeListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                if ((scale < maxScale || factor < 1f) && (scale > minScale || factor > 1f)) {
                    factor = Math.max(minScale / scale, Math.min(maxScale / scale, factor));
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    if (scaleChangeListener != null) {
                        scaleChangeListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                    }
                    applyMatrix();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float next = scale < midScale ? midScale : scale < maxScale ? maxScale : minScale;
                setScale(next, e.getX(), e.getY(), true);
                return true;
            }

            // This stub only drags; there is no fling handling, so the picture stops where the
            // finger lifts, whereas PhotoView keeps it moving with the fling's speed.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress() || getScale() <= minScale) {
                    return false;
                }
                suppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
        });
    }

    /**
     * Every scale type passed in is dropped in this stub, whereas PhotoView applies the one it is
     * given (FIT_CENTER by default) to how the picture is fitted.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Always MATRIX: the picture is fitted to the view by the base matrix.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomable || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        scaleChangeListener = listener;
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            resetMatrix();
        }
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    /**
     * These setters store the value unchecked in this stub; PhotoView throws
     * IllegalArgumentException unless minimum < medium < maximum still holds after the change.
     */
    public void setMinimumScale(float minimumScale) {
        minScale = minimumScale;
    }

    public void setMediumScale(float mediumScale) {
        midScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        maxScale = maximumScale;
    }

    public void setScale(float scale) {
        setScale(scale, false);
    }

    /**
     * animate has no effect in this stub, whereas PhotoView eases the view to the new scale over a
     * short animation.
     */
    public void setScale(float scale, boolean animate) {
        setScale(scale, getRight() / 2f, getBottom() / 2f, animate);
    }

    /** Zooms to {@code scale} about the focus point; the change is made at once. */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (scale < minScale || scale > maxScale) {
            throw new IllegalArgumentException("Scale must be within the range of minScale and maxScale");
        }
        suppMatrix.setScale(scale, scale, focalX, focalY);
        applyMatrix();
    }

    public RectF getDisplayRect() {
        return displayRect(drawMatrix());
    }

    private Matrix drawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF displayRect(Matrix matrix) {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    private void resetMatrix() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = getDrawable();
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(drawMatrix());
    }

    /** Keeps the zoomed picture over the view (or centred where it is smaller) and shows it. */
    private void applyMatrix() {
        RectF rect = displayRect(drawMatrix());
        if (rect != null) {
            float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            suppMatrix.postTranslate(shift(rect.left, rect.right, viewWidth), shift(rect.top, rect.bottom, viewHeight));
        }
        setImageMatrix(drawMatrix());
    }

    private static float shift(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
