/*
 * Draws an outlined circle when the shape attribute is 1, or a rectangle for any other value, with
 * the stroke shaded by a top-to-bottom gradient from startColor to endColor. The stroke width
 * defaults to 2dp, and the gradient is rebuilt whenever layout changes the view's bounds.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.res.ResourceIdsSecondary;
import app.res.StyleableAttrs;

import app.util2.DensityUtils;

public final class StrokeView extends View {
    public final int strokeWidth;
    public final int startColor, endColor;
    public final Paint paint;
    public final int shapeType;

    public StrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.StrokeView);
        strokeWidth = typedArray.getDimensionPixelSize(StyleableAttrs.StrokeView_strokeWidth, DensityUtils.dpToPx(context, 2));
        startColor = typedArray.getColor(StyleableAttrs.StrokeView_strokeColor, getResources().getColor(ResourceIdsSecondary.stroke_start_color));
        endColor = typedArray.getColor(StyleableAttrs.StrokeView_strokeColor, getResources().getColor(ResourceIdsSecondary.stroke_end_color));
        shapeType = typedArray.getInt(StyleableAttrs.StrokeView_shape, 0);
        typedArray.recycle();

        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (shapeType == 1) {
            // Geometry is inset by half the stroke because the stroke straddles the path. For
            // width 100 and stroke 4 the radius is 48, so the outer edge meets the bounds; integer
            // division rounds odd strokes down.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() - strokeWidth) / 2, paint);
        } else {
            canvas.drawRect(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shader spans 0 to getHeight(), so it has to be rebuilt after a size change.
        if (changed) {
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        }
    }
}
