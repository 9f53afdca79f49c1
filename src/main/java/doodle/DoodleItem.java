/*
 * Keeps one sticker's bitmap together with an Android Matrix that places it on the canvas, and
 * turns touch gestures into changes of that matrix. onTouchEvent sorts events into a one-finger
 * drag or a two-finger pinch and calls translate, scale and rotate. Each of those edits the matrix
 * and then calls updateCenter, so that corners and center follow the new placement. During a drag
 * it asks DoodleResources whether the finger lies in the removal area, stores the answer in locked
 * and vibrates. On release it posts either an ItemRemovedEvent or a DoodleHolder for this item to
 * the EventBus.
 */
package doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import account.EventBus;

/**
 * Represents a draggable, scalable, and rotatable sticker item on the doodle canvas.
 * Handles touch events for translation, scaling, and rotation, as well as
 * rendering with an optional overlay bitmap while the item is dragged.
 */
public abstract class DoodleItem {

    // --- Fields ---

    public final int itemId;
    public final Bitmap bitmap;
    public final RectF bounds;
    public final int size;
    /**
     * Current mapped points, in the same ten-float layout as baseCorners; updateCenter rewrites it
     * whenever the matrix changes.
     */
    public final float[] corners;
    /**
     * Untransformed points in bitmap space: the four corners clockwise from top-left, then the
     * bitmap center at indices 8 and 9. For a 200x100 bitmap the center entry is (100, 50).
     */
    public final float[] baseCorners;
    /**
     * The bitmap center after the matrix is applied; scale and rotate use it as pivot, so the item
     * turns and grows about its visual middle.
     */
    public final PointF center;
    public final Matrix matrix;
    public final PointF lastTouch = new PointF();
    public final PointF prevVector = new PointF();
    public final PointF currVector = new PointF();
    public final PointF firstPoint = new PointF();
    public final PointF secondPoint = new PointF();
    /**
     * 0 when idle, 1 during a one-finger drag and 2 once a second finger lands; resetTouch returns
     * it to 0.
     */
    public int touchMode;
    public int mode;
    public boolean showOverlay;
    /**
     * True while the last drag position lies inside the removal area; on release it decides
     * whether the item is removed.
     */
    public boolean locked;
    /**
     * Finger spacing at the previous pinch step; each move divides the new spacing by it to get an
     * incremental factor.
     */
    public float lastDistance;
    public long startTime;
    /**
     * scale, rotation, translateX and translateY are running totals kept by scale, rotate,
     * rotateAround and translate; translateMatrix and scaleMatrix change only the matrix and leave
     * these totals as they are.
     */
    public float scale = 1.0f;
    public float rotation;
    public float translateX;
    public float translateY;

    // --- Constructor ---

    public DoodleItem(int itemId, Bitmap bitmap, int size, float[] corners, PointF center, Matrix matrix) {
        this.itemId = itemId;
        this.bitmap = bitmap;
        this.size = size;
        baseCorners = new float[]{
                0, 0,
                bitmap.getWidth(), 0,
                bitmap.getWidth(), bitmap.getHeight(),
                0, bitmap.getHeight(),
                bitmap.getWidth() / 2f, bitmap.getHeight() / 2f // center point
        };
        bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Supplied corners, center and matrix are stored as given, so the item shares those
        // objects with the caller.
        if (corners != null) {
            this.corners = corners;
        } else {
            this.corners = baseCorners.clone();
        }
        if (center != null) {
            this.center = center;
        } else {
            this.center = new PointF();
        }
        if (matrix != null) {
            this.matrix = matrix;
        } else {
            this.matrix = new Matrix();
        }
        // Center is derived only when none was passed; this also overwrites corners, passed or
        // not, with baseCorners mapped through the matrix.
        if (center == null) {
            updateCenter();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShowOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
    }

    public void translate(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        matrix.postTranslate(dx, dy);
        updateCenter();
    }

    public final void updateCenter() {
        // Maps all five base points in one call; the center entry is why both arrays carry ten
        // floats rather than eight.
        matrix.mapPoints(corners, baseCorners);
        center.set(corners[8], corners[9]);
    }

    public final float angleBetween(PointF prev, PointF current) {
        // Each vector's direction comes from atan2, and the result is their difference in degrees:
        // prev (10, 0) and current (0, 10) give 0 and π/2 radians, so 90.
        float angle1 = (float) Math.atan2(prev.y, prev.x);
        float angle2 = (float) Math.atan2(current.y, current.x);
        return (float) Math.toDegrees(angle2 - angle1);
    }

    public final float distanceBetween(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getSize() {
        return size;
    }

    public float getRotation() {
        return rotation;
    }

    public float[] getCorners() {
        return corners;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getItemId() {
        return itemId;
    }

    /** getItemId under the name that the doodle layout reads. */
    public int getId() {
        return itemId;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getMode() {
        return mode;
    }

    public float getScale() {
        return scale;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    /** getTranslateX and getTranslateY under the names that the doodle layout reads. */
    public float getTranslationX() {
        return translateX;
    }

    public float getTranslationY() {
        return translateY;
    }

    public boolean isLocked() {
        return locked;
    }

    // --- Rendering ---

    /**
     * Renders the item bitmap with its current transformation matrix.
     */
    public void draw(Canvas canvas) {
        // A recycled bitmap cannot be drawn, so nothing is drawn;
        // DoodleResources.recycleItemBitmap may recycle an item's bitmap.
        if (bitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Renders the item bitmap and, while the overlay is shown, an extra bitmap at the given position.
     *
     * @param canvas        the canvas to draw on
     * @param overlayBitmap the bitmap drawn while the overlay is shown
     * @param overlayLeft   left position of the overlay bitmap
     * @param overlayTop    top position of the overlay bitmap
     */
    public void drawWithOverlay(Canvas canvas, Bitmap overlayBitmap, float overlayLeft, float overlayTop) {
        if (bitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(bitmap, matrix, null);

        if (showOverlay) {
            // The overlay is placed in plain canvas coordinates, unaffected by the item's matrix.
            canvas.drawBitmap(overlayBitmap, overlayLeft, overlayTop, null);
        }
    }

    // --- Touch Handling ---

    /**
     * Processes touch events for interactive sticker manipulation.
     * Supports single-finger drag to translate and two-finger pinch/rotate to scale/rotate.
     * Vibrates while the item is over the removal area. Releasing it there posts an
     * {@link ItemRemovedEvent} on {@link MotionEvent#ACTION_UP}.
     */
    public void onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN matches whichever finger
        // lands.
        int maskedAction = action & MotionEvent.ACTION_MASK;

        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                lastTouch.set(event.getX(), event.getY());
                setShowOverlay(true);
                EventBus.INSTANCE.post(new ItemStateEvent(itemId, 0));
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the step to exactly two fingers starts a pinch: the spacing and the vector
                // from the second finger to the first become the baseline, and the overlay is
                // hidden. The state event is posted for any extra finger.
                if (event.getPointerCount() == 2) {
                    touchMode = 2;
                    firstPoint.set(event.getX(0), event.getY(0));
                    secondPoint.set(event.getX(1), event.getY(1));
                    lastDistance = distanceBetween(firstPoint, secondPoint);
                    prevVector.set(
                            firstPoint.x - secondPoint.x,
                            firstPoint.y - secondPoint.y
                    );
                    setShowOverlay(false);
                }
                EventBus.INSTANCE.post(new ItemStateEvent(itemId, 0));
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // The removal area is computed from this item's size and re-checked on each
                    // move. vibrate2 only vibrates while DoodleResources holds no vibrator, and
                    // cancelVibration clears it, so each entry into the area buzzes once.
                    RectF contentBound = DoodleResources.getInstance().getBoundsForSize(getSize());
                    boolean locked = contentBound.contains(event.getX(), event.getY());
                    setLocked(locked);
                    if (isLocked()) {
                        DoodleResources.getInstance().vibrate2();
                    } else {
                        DoodleResources.getInstance().cancelVibration();
                    }

                    // The delta is taken from the previous event, not from the down point: moving
                    // from (100, 100) to (110, 95) calls translate(10, -5), and the new point
                    // becomes the reference.
                    float dx = event.getX() - lastTouch.x;
                    float dy = event.getY() - lastTouch.y;
                    translate(dx, dy);
                    lastTouch.set(event.getX(), event.getY());
                }
                if (touchMode == 2 && event.getPointerCount() == 2) {
                    // pinch to scale
                    firstPoint.set(event.getX(0), event.getY(0));
                    secondPoint.set(event.getX(1), event.getY(1));
                    float currentDistance = distanceBetween(firstPoint, secondPoint);

                    // Spacing 100 then 120 gives a factor of 1.2, which multiplies scale and is
                    // applied about center.
                    float scale = currentDistance / lastDistance;
                    scale(scale);
                    lastDistance = currentDistance;

                    // rotate
                    currVector.set(
                            firstPoint.x - secondPoint.x,
                            firstPoint.y - secondPoint.y
                    );
                    // Rotation is incremental too: the angle between the previous and current
                    // finger vectors, applied about the center updated by the scale step.
                    float angle = angleBetween(prevVector, currVector);
                    rotate(angle);

                    prevVector.set(currVector.x, currVector.y);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel ends the gesture; locked is read here before resetTouch, which
                // does not clear it.
                setShowOverlay(false);
                if (isLocked()) {
                    EventBus.INSTANCE.post(new ItemRemovedEvent(getItemId()));
                } else {
                    EventBus.INSTANCE.post(new DoodleHolder(this));
                }
                EventBus.INSTANCE.post(new ItemStateEvent(itemId, 1));
                resetTouch();
                break;
        }
    }

    /**
     * Clears only the per-gesture values; locked, showOverlay and the transform totals are kept.
     */
    public final void resetTouch() {
        lastTouch.set(0, 0);
        prevVector.set(0, 0);
        currVector.set(0, 0);
        firstPoint.set(0, 0);
        secondPoint.set(0, 0);
        lastDistance = 0f;
        touchMode = 0;
    }

    public void rotate(float angle) {
        rotation += angle;
        matrix.postRotate(angle, center.x, center.y);
        updateCenter();
    }

    /**
     * Same as rotate, but about a caller-given pivot instead of center.
     */
    public void rotateAround(float angle, float pivotX, float pivotY) {
        rotation += angle;
        matrix.postRotate(angle, pivotX, pivotY);
        updateCenter();
    }

    public void scale(float factor) {
        scale *= factor;
        matrix.postScale(factor, factor, center.x, center.y);
        updateCenter();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Moves the matrix without adding to translateX and translateY.
     */
    public void translateMatrix(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        updateCenter();
    }

    /**
     * Scales the matrix about center without changing scale.
     */
    public void scaleMatrix(float factor) {
        matrix.postScale(factor, factor, center.x, center.y);
        updateCenter();
    }
}
