/*
 * Draws a filled circle of fixed diameter inside a border ring, both centered in a square view and
 * beneath whatever the base ImageView draws. Style 4 makes the ring near-transparent black instead
 * of white.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.util2.DensityUtils;

public class DoodleDotView extends AppCompatImageView {

    public final Paint fillPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final int borderWidth;
    public final int diameter;

    public DoodleDotView(Context context, int diameter, int fillColorRes, int doodleStyle) {
        super(context);
        this.diameter = diameter;
        // The ring is 2dp thick. The fill radius is half the diameter minus this, e.g. diameter
        // 40px with a 4px border gives a 16px fill inside a 20px circle.
        this.borderWidth = DensityUtils.dpToPx(context, 2.0F);
        setColors(fillColorRes, doodleStyle);
    }

    public void setColors(int fillColorRes, int doodleStyle) {
        fillPaint.setColor(ContextCompat.getColor(getContext(), fillColorRes));
        fillPaint.setAntiAlias(true);
        borderPaint.setColor(doodleStyle == 4 ? Color.parseColor("#0A000000") : Color.WHITE);
        borderPaint.setAntiAlias(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The larger measured side becomes both dimensions, so the view is always square.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    public void draw(Canvas canvas) {
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        // The border circle is drawn first so the smaller fill leaves it visible as the outer
        // band. super.draw runs last, which puts any image on top; diameter / 2 uses integer
        // division.
        canvas.drawCircle(x, y, diameter / 2, borderPaint);
        canvas.drawCircle(x, y, diameter / 2 - borderWidth, fillPaint);
        super.draw(canvas);
    }
}
