/*
 * Its draw does nothing, not even afterDraw.
 */
package sprite;

import android.graphics.Canvas;

public class EmptySpirit extends AbstractSpirit {
    @Override
    public void draw(Canvas canvas, float sX, float sY, int alpha) {

    }
}
