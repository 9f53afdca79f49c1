/*
 * Base state for sprites drawn onto a Canvas: position, size, velocity, rotation, visibility, a
 * name and a tag, all in public fields. Values are in logical units that draw multiplies by the
 * per-axis scale factors sX and sY. Subclasses implement draw, call afterDraw once they have
 * drawn, and override size getters or setters where size is derived from other sprites. An
 * optional ShadowSpec parent adjusts the bounds rectangle.
 */
package sprite;

import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import shadow.ShadowSpec;

public abstract class AbstractSpirit {

    // region field
    public RectF bounds;

    public float x;

    public float y;

    public float width;

    public float height;

    public int z;

    // 精灵是否可见
    public boolean visible = true;

    @Nullable
    public ShadowSpec parent;

    public float vx;

    public float vy;

    public Object tag;

    public float rotation;

    public String name;
    // endregion

    // region getter setter

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public boolean isVisible() {
        return visible;
    }

    // endregion

    // region bounds area

    /**
     * 获取总范围
     *
     * @return 总范围
     */
    @CallSuper
    public RectF getBounds() {
        // With a parent, adjustBounds writes into the same RectF field before it is returned, so
        // every caller gets that one shared object. Without a parent the stored value is returned
        // unchanged, and it is null if no parent was ever set.
        if (parent != null && bounds != null)
            parent.adjustBounds(this, bounds);
        return bounds;
    }

    public float getRight() {
        // Goes through the getters, so subclasses that derive their size, such as ContainerSpirit,
        // still report correct edges.
        return getX() + getWidth();
    }

    public float getBottom() {
        return getY() + getHeight();
    }
    // endregion

    // region other getter setter

    public void setName(String name) {
        this.name = name;
    }

    /**
     * bounds is allocated only here, the first time a parent is set. Passing null clears the
     * parent but keeps any existing bounds.
     */
    public void setParent(@Nullable ShadowSpec parent) {
        this.parent = parent;
        if (parent != null && bounds == null) {
            bounds = new RectF();
        }
    }

    public float getVx() {
        return vx;
    }

    public void setVx(float vx) {
        this.vx = vx;
    }

    public float getVy() {
        return vy;
    }

    public void setVy(float vy) {
        this.vy = vy;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public float getRotation() {
        return rotation;
    }
    // endregion

    public AbstractSpirit() {
    }

    /**
     * 按缩放比例绘制精灵
     *
     * @param canvas 绘制的画布
     * @param sX     X轴缩放比例
     * @param sY     Y轴缩放比例
     * @param alpha  绘制帧计数
     */
    public abstract void draw(Canvas canvas, float sX, float sY, int alpha);

    // 绘制完 bounds, 方便自己绘制辅助线
    @CallSuper
    public void afterDraw(Canvas canvas, float sX, float sY, int alpha) {
    }

    /**
     * Uses getHeight and getWidth rather than the fields, so derived sizes appear.
     */
    @Override
    public String toString() {
        return "AbstractSpirit{" +
                "name='" + name + '\'' +
                ", height=" + getHeight() +
                ", width=" + getWidth() +
                ", y=" + y +
                ", x=" + x +
                ", z=" + z +
                ", visible=" + visible +
                ", vx=" + vx +
                ", vy=" + vy +
                '}';
    }
}
