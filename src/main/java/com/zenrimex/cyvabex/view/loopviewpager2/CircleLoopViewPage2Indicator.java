/*
 * Draws one circle per page of a bound ViewPager2, plus a filled circle that follows the current
 * page and slides with the scroll. After setViewPager registers the inner callback, its scroll and
 * selection events update currentPosition, selectedPosition and positionOffset, and each update
 * invalidates the view so onDraw repaints. When loop is true, pager positions are mapped to data
 * positions and the count is taken from the LoopViewPager2Adapter cast; otherwise raw positions
 * and the adapter's item count are used. A pager with an adapter must be bound before
 * setCurrentItem, and only the position survives saved state.
 */
package com.zenrimex.cyvabex.view.loopviewpager2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Objects;

import app.res.BoolRes;
import app.res.DimenRes;
import app.res.IntegerIds;
import app.res.ResourceIdsPrimary;
import app.res.ResourceIdsSecondary;
import app.res.StyleableAttrs;

/**
 * A very simple indicator that has a page indicator effect
 * with circles.
 */
public class CircleLoopViewPage2Indicator extends View {

    /**
     * pagePaint fills every page circle, strokePaint outlines them, and fillPaint draws the single
     * moving circle.
     */
    public final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPager2 viewPager;
    /**
     * Circle radius in pixels; onDraw spaces circle centers four radii apart.
     */
    public float radius;
    public int orientation;
    /**
     * Data position that the fill circle is drawn from while not snapping, updated on every scroll
     * frame.
     */
    public int currentPosition;
    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new CircleIndicatorPageListener();

    /**
     * Scroll fraction from currentPosition toward the next page, as reported by onPageScrolled.
     */
    public float positionOffset;
    /**
     * When true, the fill jumps to selectedPosition and ignores positionOffset.
     */
    public boolean snap;
    /**
     * Data position set only on page selection or restore; used for drawing only when snap is
     * true.
     */
    public int selectedPosition;
    /**
     * Last state from onPageScrollStateChanged, read by onPageSelected to decide whether to
     * update.
     */
    public int scrollState;
    public boolean centered;
    /**
     * Starts true because in edit mode the constructor returns before the attribute is read.
     */
    public boolean loop = true;

    public CircleLoopViewPage2Indicator(Context context) {
        this(context, null);
    }

    public CircleLoopViewPage2Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, ResourceIdsPrimary.circleIndicatorStyle);
    }

    public CircleLoopViewPage2Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor no resources are loaded, so radius stays 0 and the paints keep
        // their initial colors.
        if (isInEditMode()) {
            return;
        }

        //Load defaults from resources
        final Resources resources = getResources();
        final int defaultPageColor = ContextCompat.getColor(context, ResourceIdsSecondary.defaultCirclePageColor);
        final int defaultFillColor = ContextCompat.getColor(context, ResourceIdsSecondary.defaultCircleFillColor);
        final int defaultOrientation = resources.getInteger(IntegerIds.defaultCircleOrientation);
        final int defaultStrokeColor = ContextCompat.getColor(context, ResourceIdsSecondary.defaultCircleStrokeColor);
        final float defaultStrokeWidth = resources.getDimension(DimenRes.defaultCircleStrokeWidth);
        final float defaultRadius = resources.getDimension(DimenRes.defaultCircleRadius);
        final boolean defaultCentered = resources.getBoolean(BoolRes.defaultCircleCentered);
        final boolean defaultSnap = resources.getBoolean(BoolRes.defaultCircleSnap);
        final boolean defaultLoop = resources.getBoolean(BoolRes.defaultCircleLoop);



        //Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.circleIndicatorAttrs, defStyleAttr, 0);

        //Attempt to read defaults from current theme or default indicator style in case not provided
        centered = a.getBoolean(StyleableAttrs.circleIndicatorCentered, defaultCentered);
        orientation = a.getInt(StyleableAttrs.circleIndicatorOrientation, defaultOrientation);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(StyleableAttrs.circleIndicatorPageColor, defaultPageColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(StyleableAttrs.circleIndicatorStrokeColor, defaultStrokeColor));
        strokePaint.setStrokeWidth(a.getDimension(StyleableAttrs.circleIndicatorStrokeWidth, defaultStrokeWidth));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(StyleableAttrs.circleIndicatorFillColor, defaultFillColor));
        radius = a.getDimension(StyleableAttrs.circleIndicatorRadius, defaultRadius);
        snap = a.getBoolean(StyleableAttrs.circleIndicatorSnap, defaultSnap);
        loop = a.getBoolean(StyleableAttrs.circleIndicatorLoop, defaultLoop);

        // The background is replaced only when the attribute is present, so otherwise the view
        // keeps whatever background it already has.
        Drawable background = a.getDrawable(StyleableAttrs.circleIndicatorBackground);
        if (background != null) {
            setBackground(background);
        }
        a.recycle();



    }

    /**
     * The order matters: setCurrentItem throws unless a pager is already bound.
     */
    public void bindViewPager(ViewPager2 viewPager, int mPosition) {
        setViewPager(viewPager);
        setCurrentItem(mPosition);

    }

    /**
     * With loop on, an adapter position is converted by the loop adapter; the requireNonNull
     * throws if the pager has lost its adapter.
     */
    public final int toDataPosition(int position) {
        if (!loop) return position;
        Objects.requireNonNull(viewPager.getAdapter());
        return ((LoopViewPager2Adapter) viewPager.getAdapter()).toRealPosition(position);
    }

    public int getPageColor() {
        return pagePaint.getColor();
    }

    public void setPageColor(@ColorInt int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public int getFillColor() {
        return fillPaint.getColor();
    }

    public void setFillColor(@ColorInt int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * No range check is done here; onDraw clamps any position at or beyond the count to the last
     * index.
     */
    public void setCurrentItem(int position) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager2 has not been bound.");
        }
        currentPosition = position;
        invalidate();
    }

    /**
     * Set the indicator orientation.
     *
     * @param orientation the desired orientation.
     */
    public void setOrientation(int orientation) {
        // Only the two LinearLayout constants are accepted; a layout is requested because
        // onMeasure swaps the measured axes.
        switch (orientation) {
            case LinearLayout.HORIZONTAL:
            case LinearLayout.VERTICAL:
                this.orientation = orientation;
                requestLayout();
                break;

            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public void setStrokeColor(@ColorInt int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    /**
     * Binding the same pager again does nothing; the old pager is unregistered first, so callbacks
     * from two pagers never both move this indicator.
     */
    public void setViewPager(ViewPager2 view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }

        // getDataCount and toDataPosition both read the adapter, so a pager without one is
        // rejected.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager2 does not have adapter instance.");
        }
        viewPager = view;
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        invalidate();
    }

    /**
     * Draw the currently selected position on canvas
     *
     * @param canvas canvas to draw the circles into
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewPager == null) {
            return;
        }

        // With no data nothing is drawn, which also avoids placing the fill circle with no page
        // circles.
        final int count = getDataCount();
        if (count == 0) {
            return;
        }

        // An out-of-range position is clamped through setCurrentItem, which invalidates, so the
        // corrected frame is drawn on the next pass and this one is skipped.
        if (currentPosition >= count) {
            setCurrentItem(count - 1);
            return;
        }

        final boolean horizontal = orientation == LinearLayout.HORIZONTAL;

        // "width" and the padding names refer to the long axis, along which the circles are laid
        // out, so one set of math serves both orientations.
        final int width = horizontal ? getWidth() : getHeight();
        final int paddingStart = horizontal ? getPaddingLeft() : getPaddingTop();
        final int paddingEnd = horizontal ? getPaddingRight() : getPaddingBottom();
        final int paddingTop = horizontal ? getPaddingTop() : getPaddingLeft();

        // The step between centers is one circle diameter plus an equal gap; with radius 5 the
        // centers are 20 apart.
        final float diameter = 4 * radius;
        float shortOffset = paddingTop + radius;
        float longOffset = paddingStart + radius;
        if (centered) {
            // The circles span count*4r-2r from the first left edge to the last right edge. For
            // width 200, no padding, radius 5 and count 3, the span is 50 and longOffset is
            // 5+100-25=80, giving centers 80, 100 and 120 around the middle.
            longOffset += ((width - paddingStart - paddingEnd) / 2.0f) - ((count * diameter - 2 * radius) / 2.0f);
        }

        float dX = horizontal ? longOffset : shortOffset;
        float dY = horizontal ? shortOffset : longOffset;

        //draw stroked circles
        float strokeRadius = radius;
        // The page fill is shrunk by half the stroke width so that it meets the inner edge of the
        // stroke, which is centered on radius.
        if (strokePaint.getStrokeWidth() > 0) {
            strokeRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }

        for (int iLoop = 0; iLoop < count; iLoop++) {
            float drawLong = (iLoop * diameter) + longOffset;
            float drawShort = shortOffset;
            dX = horizontal ? drawLong : drawShort;
            dY = horizontal ? drawShort : drawLong;

            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, strokeRadius, pagePaint);
            }

            //only paint stroke if a stroke width was non-zero
            if (strokeRadius != radius) {
                canvas.drawCircle(dX, dY, radius, strokePaint);
            }
        }

        // Wrap-around: the data position is still the last item, but the pager sits on the
        // trailing copy or on slot 1. Here the fill moves to index 0 with a negative offset, so it
        // slides in from before the first circle. For example, offset 0.25 becomes -0.75. This
        // adjusts only this frame, not the fields themselves.
        int drawPosition = currentPosition;
        float drawOffset = positionOffset;
        if (loop && currentPosition == getDataCount() - 1) {
            int viewCurrentIndex = viewPager.getCurrentItem();
            if (viewCurrentIndex == viewPager.getAdapter().getItemCount() - 1 || viewPager.getCurrentItem() == 1) {
                drawPosition = 0;
                drawOffset = -(1.0f - positionOffset);
            }
        }

        //draw the filled circle according to the current scroll
        float cx = (snap ? selectedPosition : drawPosition) * diameter;
        if (!snap) {
            cx += drawOffset * diameter;
        }
        // Only the long-axis coordinate is replaced; the other one still holds shortOffset from
        // the loop above.
        if (horizontal) {
            dX = longOffset + cx;
        } else {
            dY = longOffset + cx;
        }
        canvas.drawCircle(dX, dY, radius, fillPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In vertical mode the width spec is sized like a height and the height spec like a width,
        // because the circles run down the view.
        if (orientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    public final int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int width = MeasureSpec.getSize(measureSpec);
        int result;

        if (mode == MeasureSpec.EXACTLY || viewPager == null) {
            //We were told how big to be, or there is nothing to measure
            result = width;
        } else {
            final int count = getDataCount();
            // The size is count diameters plus count-1 gaps of one diameter, plus 1 for
            // truncation; for count 3 and radius 5 that is 30+20+1=51 plus padding. With no pager,
            // the spec size is used instead.
            result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + Math.max(count - 1, 0) * radius * 2 + 1);

            if (mode == MeasureSpec.AT_MOST) {
                //Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, width);
            }
        }

        return result;
    }

    public final int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int height = MeasureSpec.getSize(measureSpec);
        int result;

        if (mode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = height;
        } else {
            //Calculate the height ourselves
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);

            if (mode == MeasureSpec.AT_MOST) {
                //Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, height);
            }
        }

        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState; both positions are restored,
        // so snap and non-snap drawing start at the same circle.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.savedPosition;
        selectedPosition = savedState.savedPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only the position is saved; colors, radius and flags are rebuilt from attributes when
        // the view is recreated.
        savedState.savedPosition = currentPosition;
        return savedState;
    }

    /**
     * With loop on, the count is the real data count from the loop adapter rather than its item
     * count.
     */
    private int getDataCount() {
        Objects.requireNonNull(viewPager.getAdapter());
        if (!loop) return viewPager.getAdapter().getItemCount();
        return ((LoopViewPager2Adapter) viewPager.getAdapter()).getRealCount();
    }

    /**
     * The parcel constructor must read fields in the same order that writeToParcel writes them.
     */
    public static class SavedState extends BaseSavedState {
        public int savedPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            savedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedPosition);
        }

        /**
         * Parcelable requires this CREATOR field so the saved state can be rebuilt from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
            = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Being an inner class, it writes the enclosing indicator's fields directly and triggers its
     * redraws.
     */
    public class CircleIndicatorPageListener extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageSelected(int position) {
            // During a non-snap drag, onPageScrolled already moves the fill, so a selection is
            // applied here only in snap mode or when the pager is idle, as after a jump that does
            // not scroll.
            if (snap || scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                currentPosition = toDataPosition(position);
                selectedPosition = toDataPosition(position);
                invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Each scroll frame sets the left-hand data position and its fraction toward the next
            // page, then redraws so the fill follows the finger.
            currentPosition = toDataPosition(position);
            CircleLoopViewPage2Indicator.this.positionOffset = positionOffset;
            invalidate();
        }
    }
}
