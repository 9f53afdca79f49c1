package app.call.ladder;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Creates the doodle paints by kind: 0 brush, 1 eraser, 2 shape outline (rectangle, oval),
 * 3 arrow (a closed path that is filled).
 */
public final class PaintFactory {

    private PaintFactory() {
    }

    public static Paint create(int kind) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(kind == 3 ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        if (kind == 1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }
}
