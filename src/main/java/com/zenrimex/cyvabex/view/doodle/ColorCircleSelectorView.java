/*
 * Draws a small circular marker: a white outer disc with an inner disc on top whose fill follows
 * the picked color, which leaves a white ring borderWidth wide. Callers move it with
 * setSelectorPosition and recolor it with setCurrentPointColor, and each of these triggers a
 * redraw.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util2.DensityUtils;

public class ColorCircleSelectorView extends View {

    public Paint innerPaint;
    public Paint outerPaint;

    public PointF center = new PointF();
    public float selectorRadius;
    public float borderWidth;

    public ColorCircleSelectorView(Context context) {
        this(context, null);
    }

    public void setSelectorPosition(float x, float y) {
        center.x = x;
        center.y = y;
        invalidate();
    }

    public float getSelectorRadius() {
        return selectorRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The outer disc is drawn first so the smaller inner disc covers its middle; with 6dp and
        // 2dp this leaves a 2dp white ring around a colored disc of 4dp radius.
        canvas.drawCircle(center.x, center.y, selectorRadius, outerPaint);
        canvas.drawCircle(center.x, center.y, selectorRadius - borderWidth, innerPaint);
    }

    public void setCurrentPointColor(int currentColor) {
        innerPaint.setColor(currentColor);
        invalidate();
    }

    public ColorCircleSelectorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCircleSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setColor(Color.WHITE);
        innerPaint.setStyle(Paint.Style.FILL);

        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(Color.WHITE);
        outerPaint.setStyle(Paint.Style.FILL);

        // Both sizes are converted from dp to pixels once, here, and stay fixed afterwards; the
        // layout reads selectorRadius to keep the marker inside the palette.
        selectorRadius = DensityUtils.toPixels(context, 6.0F);
        borderWidth = DensityUtils.toPixels(context, 2.0F);
    }
}
