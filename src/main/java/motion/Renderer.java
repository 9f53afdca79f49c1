package motion;

import sprite.AbstractSpirit;

/**
 * Advances one sprite by one frame.
 */
public interface Renderer {

    void render(AbstractSpirit sprite);
}
