/*
 * Draws a row of circular dots that marks one selected position out of count. The constructor
 * reads the margin, two colors and the radius from XML attributes, then renders two filled circle
 * bitmaps that every dot shares. onMeasure sizes the row from those bitmaps unless it is given an
 * exact size. The dot ImageViews are created lazily during the first dispatchDraw, and
 * setIndicatorState swaps each child between the selected and normal bitmap.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.res.StyleableAttrs;

import app.system.BitmapUtil;

public class IndicatorView extends LinearLayout {

    /**
     * Number of dots to build and to size the row for; with 0, no dots are added and the wrapped
     * width is 0.
     */
    public int count = 0;
    /**
     * Read only when the dots are first built; setIndicatorState does not update it.
     */
    public int selectedIndex = 0;
    public int itemMargin;
    public int normalColor;
    public int selectedColor;
    /**
     * Read as a plain integer rather than a dimension, so it is in pixels; the default 8 gives
     * 16x16 dot bitmaps.
     */
    public int radius;

    public Bitmap normalBitmap;
    public Bitmap selectedBitmap;

    public int itemWidth;
    public int itemHeight;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.IndicatorView);
        itemMargin = ta.getDimensionPixelOffset(StyleableAttrs.IndicatorView_itemMargin, 8);
        normalColor = ta.getColor(StyleableAttrs.IndicatorView_normalColor, 0xFFCCCCCC);
        selectedColor = ta.getColor(StyleableAttrs.IndicatorView_selectedColor, 0xFF888888);
        radius = ta.getInteger(StyleableAttrs.IndicatorView_radius, 8);
        ta.recycle();
        initBitmaps();
    }

    /**
     * Must run after radius and both colors are set, since both bitmaps are drawn from them; the
     * constructor calls it last. Both item sizes come from the square normal bitmap.
     */
    public final void initBitmaps() {
        normalBitmap = createCircleBitmap(normalColor);
        selectedBitmap = createCircleBitmap(selectedColor);
        itemWidth = normalBitmap.getWidth();
        itemHeight = normalBitmap.getWidth();
    }

    /**
     * Draws a circle centred at (radius, radius) with that radius into a 2*radius square bitmap,
     * so it touches all four edges; anti-aliasing smooths the rim.
     */
    public final Bitmap createCircleBitmap(int color) {
        Bitmap bitmap = BitmapUtil.createArgbBitmap(radius * 2, radius * 2);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(radius, radius, radius, paint);
        return bitmap;
    }

    /**
     * Each dot is sized exactly to the bitmap, which replaces the MATCH_PARENT placeholders. Dots
     * are spaced by a right margin, so the last dot also carries a trailing margin.
     */
    public final View createItemView() {
        ImageView view = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.width = normalBitmap.getWidth();
        lp.height = normalBitmap.getHeight();
        lp.rightMargin = itemMargin;
        view.setImageBitmap(normalBitmap);
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are added only when there are none yet; a layout that holds some, but fewer
        // than count, children is left as is.
        if (getChildCount() < count) {
            if (getChildCount() == 0) {
                for (int i = 0; i < count; i++) {
                    addView(createItemView());
                }
                // Applies the initial selection right after the dots are built, before the
                // children draw.
                setIndicatorState(selectedIndex);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        if (wMode == MeasureSpec.EXACTLY) { //match_parent/accurate
            width = wSize;
        } else {
            // Wraps the dots: each one adds its width plus the margin. For example, radius 8,
            // margin 8 and count 3 give (16 + 8) * 3 = 72 px.
            width = (itemWidth + itemMargin) * count;
        }

        if (hMode == MeasureSpec.EXACTLY) {
            height = hSize;
        } else {
            height = itemHeight;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Any index outside 0..childCount-1 leaves every dot in the normal state.
     */
    public void setIndicatorState(int selectedIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i == selectedIndex) {
                ((ImageView) getChildAt(i)).setImageBitmap(selectedBitmap);
            } else {
                ((ImageView) getChildAt(i)).setImageBitmap(normalBitmap);
            }
        }
    }
}
