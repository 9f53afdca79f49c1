/*
 * Draws a bitmap stretched to the sprite's scaled size, rotated about its centre and placed at its
 * scaled position. bitmap must be set before draw.
 */
package sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class BitmapSpirit extends AbstractSpirit {

    public final Matrix matrix = new Matrix();

    public Bitmap bitmap;

    @Override
    public void draw(Canvas canvas, float sX, float sY, int alpha) {
        if (!isVisible())
            return;
        float canvasX = getX() * sX;
        float canvasY = getY() * sY;
        float canvasW = getWidth() * sX;
        float canvasH = getHeight() * sY;

        // Example: width 50, a bitmap 100 px wide and sX 2 give a scale of 2 × 0.5 = 1, so 100 px
        // equals canvasW. Rotation is applied about the scaled image's centre before translation,
        // so the picture turns in place.
        matrix.reset();
        matrix.postScale(sX, sY);
        matrix.postScale(getWidth() / bitmap.getWidth(), getHeight() / bitmap.getHeight());
        matrix.postRotate(getRotation(), canvasW / 2, canvasH / 2);
        matrix.postTranslate(canvasX, canvasY);

        canvas.drawBitmap(bitmap, matrix, null);
        afterDraw(canvas, sX, sY, alpha);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
