/*
 * Wraps a bitmap as a Drawable that paints it at the canvas origin through one shared Paint. It
 * reports the bitmap's pixel size as both intrinsic and minimum size, and routes alpha and
 * color-filter changes into that Paint so the next draw uses them.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapDrawableWrapper extends Drawable {

    public Bitmap bitmap;
    public Paint paint;

    public BitmapDrawableWrapper(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.paint = new Paint();
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws at 0,0 without scaling, so the drawable's bounds neither move nor resize the
        // image.
        canvas.drawBitmap(bitmap, 0, 0, this.paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
