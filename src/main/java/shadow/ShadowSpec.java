package shadow;

import android.graphics.RectF;

import sprite.AbstractSpirit;

/**
 * A sprite's parent: it sets the rectangle that the sprite's getBounds reports, for hit tests.
 */
public interface ShadowSpec {

    void adjustBounds(AbstractSpirit sprite, RectF bounds);
}
