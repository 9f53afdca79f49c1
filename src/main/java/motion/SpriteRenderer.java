package motion;

import sprite.AbstractSpirit;

/**
 * Moves a sprite by its speed (units per second) over one frame of the given length in
 * milliseconds: vx -300 over a 12 ms frame moves it 3.6 to the left.
 */
public class SpriteRenderer implements Renderer {

    private final float frameSeconds;

    public SpriteRenderer(long frameMillis) {
        frameSeconds = frameMillis / 1000f;
    }

    @Override
    public void render(AbstractSpirit sprite) {
        sprite.setX(sprite.getX() + sprite.getVx() * frameSeconds);
        sprite.setY(sprite.getY() + sprite.getVy() * frameSeconds);
    }
}
