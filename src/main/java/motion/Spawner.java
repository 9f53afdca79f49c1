package motion;

import sprite.AbstractSpirit;

/**
 * A constant vertical force (units per second squared, positive pulls down) applied over frames
 * of the given length in milliseconds: each apply first changes the sprite's vertical speed,
 * then moves it by that speed.
 */
public class Spawner {

    private float force;
    private final float frameSeconds;

    public Spawner(float force, long frameMillis) {
        this.force = force;
        frameSeconds = frameMillis / 1000f;
    }

    public float getForce() {
        return force;
    }

    public void setForce(float force) {
        this.force = force;
    }

    public void apply(AbstractSpirit sprite) {
        sprite.setVy(sprite.getVy() + force * frameSeconds);
        sprite.setY(sprite.getY() + sprite.getVy() * frameSeconds);
    }
}
