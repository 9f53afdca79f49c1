/*
 * Square view that keeps its own size-by-size bitmap and paints that bitmap as its content, with
 * setBackgroundColor drawing the color into the bitmap. When the square is larger than the
 * screen's short side, layout shifts it so it is centred along that side.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import app.system.AppUtils;
import app.system.BitmapUtil;

import app.util2.DensityUtils;

public class BackgroundView extends View {
    public final int size;
    public final Bitmap bitmap;
    public final Canvas canvas;

    public BackgroundView(Context context, int size) {
        super(context);
        this.size = size;
        // The canvas draws straight into this bitmap, so getSharedBitmap returns the live pixels,
        // not a copy.
        this.bitmap = BitmapUtil.createArgbBitmap(size, size);
        this.canvas = new Canvas();
        this.canvas.setBitmap(bitmap);
    }

    public Bitmap getSharedBitmap() {
        return bitmap;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayMetrics dm = AppUtils.getDisplayMetrics(getContext());
        int min = Math.min(dm.widthPixels, dm.heightPixels);
        if (size <= min) {
            return;
        }
        // Center the square view when it is larger than the screen's short side
        int px = -(size - min) / 2;
        // With size 1200 on a 1080×1920 screen, min is 1080 and px is -60, so the view starts 60
        // pixels before the edge, moving its top in landscape or its left in portrait.
        if (DensityUtils.isLandscape(getContext())) {
            setTop(px);
        } else {
            setLeft(px);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the larger of the two offered sizes for both sides, which keeps the view square.
        if (MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec)) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Paints the color over the whole bitmap instead of setting a View background, then
        // redraws.
        canvas.drawColor(backgroundColor);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
