/*
 * Square drawing surface that keeps strokes, points and pasted bitmaps in its own size-by-size
 * bitmap and paints that bitmap as its content. Drawing calls go to an internal canvas with
 * anti-aliasing and bitmap filtering forced on, then schedule a redraw, and clear wipes the bitmap
 * to transparent. Measuring and layout work as in BackgroundView, keeping the view square and
 * centred when it is larger than the screen's short side.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import app.system.AppUtils;
import app.system.BitmapUtil;

import app.util2.DensityUtils;

public class DoodleView extends View {
    public final int size;
    /**
     * Adds anti-aliasing and bitmap filtering to every paint drawn through a canvas that uses it,
     * and clears no flags.
     */
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
    public final Bitmap bitmap;
    public final Canvas canvas;

    public DoodleView(Context context, int size) {
        super(context);
        this.size = size;
        this.bitmap = BitmapUtil.createArgbBitmap(size, size);
        this.canvas = new Canvas();
        this.canvas.setDrawFilter(drawFilter);
        this.canvas.setBitmap(bitmap);
    }

    public Bitmap getSharedBitmap() {
        return bitmap;
    }

    public void clear() {
        Paint paint = new Paint();
        // CLEAR sets every pixel of the bitmap to fully transparent, whatever the paint color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        invalidate();
    }

    public void drawPath(Path path, Paint paint, Matrix matrix) {
        if (path == null || paint == null) return;
        if (matrix != null) {
            // setMatrix replaces the canvas transform rather than combining with it; save and
            // restore bring back the previous transform so later calls without a matrix draw
            // untransformed.
            canvas.save();
            canvas.setMatrix(matrix);
            canvas.drawPath(path, paint);
            canvas.restore();
        } else {
            canvas.drawPath(path, paint);
        }
        // postInvalidate lets path and point drawing be called off the UI thread, unlike clear and
        // drawBitmap, which use invalidate.
        postInvalidate();
    }

    public void drawPoint(float x1, float y1, Paint paint, Matrix matrix) {
        // Negative coordinates are ignored, and so is NaN, because !(NaN >= 0) is true; (0, 0) is
        // still drawn. The check applies to the coordinates before the matrix.
        if (paint == null || !(x1 >= 0) || !(y1 >= 0)) return;
        if (matrix != null) {
            canvas.save();
            canvas.setMatrix(matrix);
            canvas.drawPoint(x1, y1, paint);
            canvas.restore();
        } else {
            canvas.drawPoint(x1, y1, paint);
        }
        postInvalidate();
    }

    public void drawBitmap(Bitmap bitmap, float x, float y, float width, float height) {
        // A width or height below 1 draws the bitmap unscaled with its top-left at (x, y);
        // otherwise it is stretched into the rectangle, so 10, 20, 100, 50 fills x 10 to 110 and y
        // 20 to 70.
        if (width < 1 || height < 1) {
            canvas.drawBitmap(bitmap, x, y, null);
        } else {
            RectF rectF = new RectF(x, y, x + width, y + height);
            canvas.drawBitmap(bitmap, null, rectF, null);
        }
        invalidate();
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
        if (DensityUtils.isLandscape(getContext())) {
            setTop(px);
        } else {
            setLeft(px);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec)) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The same filter goes on the screen canvas so the bitmap copy is filtered as well.
        canvas.setDrawFilter(drawFilter);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
