package shadow;

import android.graphics.RectF;

import sprite.AbstractSpirit;

/**
 * Bounds that follow the sprite's frame, each edge moved by a fixed offset: a positive left or
 * top and a negative right or bottom shrink the hit area, e.g. (5, 15, -5, 0) on a 50 x 40
 * sprite at (0, 0) gives 5, 15, 45, 40.
 */
public class ShadowSpecImpl implements ShadowSpec {

    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public ShadowSpecImpl(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void adjustBounds(AbstractSpirit sprite, RectF bounds) {
        bounds.set(sprite.getX() + left, sprite.getY() + top,
                sprite.getRight() + right, sprite.getBottom() + bottom);
    }
}
