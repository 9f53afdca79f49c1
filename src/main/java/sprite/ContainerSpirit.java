/*
 * Groups child sprites whose positions are relative to the container. Its size is derived from
 * them and cannot be set. Drawing translates to the container's position, then draws the children
 * in array order.
 */
package sprite;

import android.graphics.Canvas;

import androidx.annotation.Nullable;

public abstract class ContainerSpirit extends AbstractSpirit {


    @Nullable
    public AbstractSpirit[] children;

    public ContainerSpirit(@Nullable AbstractSpirit[] children) {
        this.children = children;
    }

    public void setChildren(@Nullable AbstractSpirit[] children) {
        this.children = children;
    }

    /**
     * 宽度取子精灵右边界的最大值
     */
    @Override
    public float getWidth() {
        // Example: children at x 0 width 30 and x 20 width 40 give 60; null or empty children give
        // 0. The container's own x is not included.
        float width = 0;
        if (children != null) {
            for (AbstractSpirit child : children) {
                float thisWidth = child.getX() + child.getWidth();
                if (thisWidth > width)
                    width = thisWidth;
            }
        }
        return width;
    }

    @Override
    public void setWidth(float width) {
        // 不允许设置大小
    }

    @Override
    public float getHeight() {
        float height = 0;
        if (children != null) {
            for (AbstractSpirit child : children) {
                float thisHeight = child.getY() + child.getHeight();
                if (thisHeight > height)
                    height = thisHeight;
            }
        }
        return height;
    }

    @Override
    public void setHeight(float height) {
        // 不允许设置大小
    }

    @Override
    public void draw(Canvas canvas, float sX, float sY, int alpha) {
        if (!isVisible())
            return;
        // With null children nothing is drawn, not even afterDraw. Later children paint over
        // earlier ones.
        if (children != null) {
            canvas.save();
            canvas.translate(getX() * sX, getY() * sY);
            for (AbstractSpirit child : children)
                child.draw(canvas, sX, sY, alpha);
            canvas.restore();
            afterDraw(canvas, sX, sY, alpha);
        }
    }
}
