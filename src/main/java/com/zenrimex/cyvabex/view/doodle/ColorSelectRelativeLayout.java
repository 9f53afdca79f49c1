/*
 * Sizes itself to the aspect ratio of the palette image and, when its first child is a visible
 * ColorSelectCustomLayout, routes the touch stream to that child. Interception sets
 * interceptingTouch and dispatches a synthetic event to this layout. onTouchEvent then forwards
 * each event to the child until UP or CANCEL clears the flag. The constructor reads only the
 * palette image's bounds, which onMeasure uses to compute the height.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.res.ResourceIds;
import app.util2.DensityUtils;

public class ColorSelectRelativeLayout extends RelativeLayout {

    public boolean interceptingTouch;
    /**
     * A field initializer, so it runs after the superclass constructor and before the rest of this
     * class's constructor body.
     */
    public int itemSize = DensityUtils.toPixels(getContext(), 32.0F);
    public int imageWidth;
    public int imageHeight;

    public ColorSelectRelativeLayout(Context context) {
        this(context, null);
    }

    public ColorSelectRelativeLayout setInterceptingTouch(boolean interceptingTouch) {
        this.interceptingTouch = interceptingTouch;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View mView = getChildAt(0);
        // It takes over only while the flag is false and the child is shown; returning true makes
        // this layout intercept the gesture, and it then receives the events in onTouchEvent.
        if (mView instanceof ColorSelectCustomLayout && !interceptingTouch && mView.getVisibility() == VISIBLE) {
            interceptingTouch = true;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Dispatch a synthetic event so this layout takes over the touch stream
                    long now = SystemClock.uptimeMillis();
                    // The synthetic event repeats the current action at (0, 0) with no meta state,
                    // stamped with the current uptime.
                    MotionEvent downEvent = MotionEvent.obtain(now,
                            now,
                            ev.getActionMasked(), 0, 0, 0);
                    downEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                    dispatchTouchEvent(downEvent);
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // This is the same margin formula as ColorSelectCustomLayout.cellMargin, so the measured
        // height matches the palette's displayed width.
        int cellSize = (width - itemSize * 9) / 6;

        // Keep the palette image's aspect ratio for the width left between the side margins
        width -= cellSize * 2;
        // Example: width 1080 and itemSize 96 give cellSize 36 and width 1008; a 504x300 image
        // then gives a height of 600.
        int height = width * imageHeight / imageWidth;

        // The width spec passes through unchanged and only the height is forced to EXACTLY.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View mView = getChildAt(0);
        if (mView instanceof ColorSelectCustomLayout && interceptingTouch && mView.getVisibility() == VISIBLE) {
            mView.onTouchEvent(event);
            int action = event.getActionMasked();
            // Clearing the flag at the end of a gesture lets the next gesture be intercepted
            // again.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                interceptingTouch = false;
            }
        }
        return super.onTouchEvent(event);
    }

    public ColorSelectRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled in, and no pixel memory
        // is allocated.
        options.inJustDecodeBounds = true;
        Resources resources = getResources();
        BitmapFactory.decodeResource(resources, ResourceIds.colorPalette, options);
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;
    }
}
