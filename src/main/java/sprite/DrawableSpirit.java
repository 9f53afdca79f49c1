/*
 * Draws a Drawable into the sprite's scaled rectangle, setting its bounds again on every draw.
 */
package sprite;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSpirit extends AbstractSpirit {

    public Drawable drawable;

    public DrawableSpirit(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas, float sX, float sY, int alpha) {
        if (!isVisible())
            return;
        float canvasX = getX() * sX;
        float canvasY = getY() * sY;
        float canvasW = getWidth() * sX;
        float canvasH = getHeight() * sY;

        // The int casts truncate: x 10.6 and width 5.7 at scale 1 give left 10 and right 16.
        drawable.setBounds((int) canvasX, (int) canvasY, (int) (canvasX + canvasW), (int) (canvasY + canvasH));
        drawable.draw(canvas);
        afterDraw(canvas, sX, sY, alpha);
    }
}
