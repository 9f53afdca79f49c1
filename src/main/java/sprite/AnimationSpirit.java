/*
 * Shows one of several child frames at a time, choosing it from the counter passed as alpha, and
 * keeps every frame the same size as itself.
 */
package sprite;

import android.graphics.Canvas;

public class AnimationSpirit extends AbstractSpirit {

    public final AbstractSpirit[] children;
    public final int frameLength;
    public boolean locked;
    public int frameIndex;

    public AnimationSpirit(AbstractSpirit[] children, int frameLength) {
        this.children = children;
        this.frameLength = frameLength;
        // Each frame is moved to (0,0) because draw translates to this sprite's position before
        // drawing the frame.
        for (AbstractSpirit child : children) {
            child.setX(0);
            child.setY(0);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    // 每帧持续 frameLength 次计数, 锁定时停在当前帧
    public final AbstractSpirit selectFrame(int alpha) {
        // Example with 3 frames and frameLength 4: alpha 9 gives 9 % 12 = 9, then 9 / 4 = frame 2;
        // alpha 13 gives 13 % 12 = 1, so frame 0. No frames or a frameLength of 0 divides by zero,
        // and a negative alpha gives a negative index. While locked, the last frameIndex is kept;
        // it starts at 0.
        if (!locked) {
            frameIndex = alpha % (children.length * frameLength) / frameLength;
        }
        return children[frameIndex];
    }

    @Override
    public void draw(Canvas canvas, float sX, float sY, int alpha) {
        if (!isVisible())
            return;
        canvas.save();
        canvas.translate(getX() * sX, getY() * sY);
        AbstractSpirit abstractSpirit = selectFrame(alpha);
        abstractSpirit.draw(canvas, sX, sY, alpha);
        canvas.restore();
        afterDraw(canvas, sX, sY, alpha);
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        // Size changes go to every frame so that frames stay interchangeable.
        for (AbstractSpirit child : children) {
            child.setHeight(height);
        }
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        for (AbstractSpirit child : children) {
            child.setWidth(width);
        }
    }
}
