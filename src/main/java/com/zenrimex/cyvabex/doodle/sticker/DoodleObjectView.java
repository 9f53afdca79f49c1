/*
 * Hosts a square drawing board made of three stacked child views: a layer that paints committed
 * doodle items into one bitmap, a view that draws the item being touched along with an overlay
 * icon, and a view that previews a rectangle, oval or arrow while it is dragged out. When a touch
 * gesture grabs an item, the item leaves the bitmap layer and is drawn by the selection view
 * instead. Each event goes to that item, and when the gesture ends the item returns to the top of
 * the stack. Stack order follows each item's start time, newest on top, and every full repaint
 * clears the bitmap and paints from oldest to newest. Adding and selecting raise an item's mode
 * value, and removing and deselecting lower it.
 */
package com.zenrimex.cyvabex.doodle.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.call.ladder.ArrowGeometry;
import app.system.AppUtils;
import app.system.BitmapUtil;
import app.util2.DensityUtils;
import com.zenrimex.cyvabex.doodle.stickerlist.StickerUtils;
import doodle.DoodleItem;
import doodle.DoodleResources;
import doodle.EmojiDoodle;
import doodle.ImageDoodle;

public class DoodleObjectView extends FrameLayout implements View.OnTouchListener {

    /**
     * Side length in pixels of the square board; every child layer is sized size by size, and
     * onLayout compares this value with the screen's shorter side.
     */
    public int size;

    /**
     * Item grabbed by the current gesture, or null when the gesture hit nothing; while it is set,
     * the item is missing from the bitmap layer and the selection view draws it.
     */
    public DoodleItem activeObject;

    public ObjectLayer objectLayer;

    public SelectionView selectionView;

    public PreviewView2 previewView;

    /**
     * Keeps committed items in a list and flattens them into one ARGB bitmap, which onDraw copies
     * at the origin; onDraw never draws items itself, so after any change the bitmap must be
     * repainted through the methods below.
     */
    public static class ObjectLayer extends View {

        public Bitmap bitmap;

        public Canvas canvas;

        /**
         * Raw list of DoodleItem values; getSortedObjects reorders it in place, so its order can
         * change whenever a lookup or repaint runs.
         */
        public final List objects = new ArrayList();

        public ObjectLayer(Context context, int size) {
            super(context);
            bitmap = BitmapUtil.createArgbBitmap(size, size);
            // Item drawing goes through this canvas into the bitmap rather than onto the view's
            // own canvas.
            canvas = new Canvas();
            canvas.setBitmap(bitmap);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }

        public final void clearCanvas() {
            Paint mPaint = new Paint();
            // Drawing a paint with the CLEAR transfer mode sets every pixel of the bitmap to
            // transparent, wiping all items before a repaint.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }

        /**
         * Stamping the current time as the start time makes the item the newest, so it sorts first
         * and is both painted and hit-tested on top; that is why it can be drawn straight over the
         * bitmap without a full repaint.
         */
        public void addObject(DoodleItem object) {
            object.setMode(object.getMode() + 1);
            object.setStartTime(SystemClock.elapsedRealtime());
            objects.add(object);
            object.draw(canvas);
            postInvalidate();
        }

        /**
         * Repaints every item except skip; skip stays in the list with its mode unchanged, so a
         * later full repaint draws it again.
         */
        public void redrawWithout(DoodleItem skip) {
            clearCanvas();
            // Works on a copy so that removing skip leaves the stored list untouched.
            final List sorted = new ArrayList(getSortedObjects());
            sorted.remove(skip);
            // Walks from the end, oldest first, so newer items cover older ones; with start times
            // sorted as 300, 200, 100, item 100 is drawn first and 300 last.
            for (int i = sorted.size() - 1; i >= 0; --i) {
                DoodleItem doodleItem = ((DoodleItem) sorted.get(i));
                doodleItem.draw(canvas);
            }
            postInvalidate();
        }

        /**
         * Recycles each item's own bitmap, empties the list, calls release on the resource holder
         * and wipes the canvas; recycled bitmaps can no longer be drawn.
         */
        public void clearAll() {
            for (Object object : objects) {
                Bitmap bitmap = ((DoodleItem) object).getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            objects.clear();
            DoodleResources.getInstance().release();
            clearCanvas();
            postInvalidate();
        }

        /**
         * Lowers the item's mode, hands it to the resource holder's recycleItemBitmap, drops it
         * from the list and repaints the remaining items from scratch.
         */
        public void removeObject(DoodleItem object) {
            object.setMode(object.getMode() - 1);
            DoodleResources.getInstance().recycleItemBitmap(object);
            objects.remove(object);
            clearCanvas();
            List list = getSortedObjects();
            for (int i = list.size() - 1; i >= 0; --i) {
                DoodleItem doodleItem = (DoodleItem) list.get(i);
                doodleItem.draw(canvas);
            }
            postInvalidate();
        }

        /**
         * Swaps the backing bitmap and points the drawing canvas at it, so later item drawing
         * lands on the new bitmap; existing items are not repainted onto it here.
         */
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            canvas.setBitmap(bitmap);
            invalidate();
        }

        public void redrawObject(DoodleItem object) {
            // Draws over the current bitmap without clearing it, so anything the item covered
            // before stays visible wherever the item no longer covers it.
            object.draw(canvas);
            postInvalidate();
        }

        public void redrawAll() {
            // A full repaint in stack order, which erases an item's old position after it moves.
            clearCanvas();
            List list = getSortedObjects();
            for (int i = list.size() - 1; i >= 0; --i) {
                DoodleItem doodleItem = (DoodleItem) list.get(i);
                doodleItem.draw(canvas);
            }
            postInvalidate();
        }

        // Maps the touch point into each object's own space and tests it against its bounds
        public DoodleItem findObjectAt(float x, float y) {
            // Both arrays are reused for every item; dst receives the touch point in the current
            // item's local coordinates.
            float[] dst = new float[2];
            float[] src = new float[] {
                    x, y
            };
            // The list is sorted newest first, so where items overlap the topmost one under the
            // point wins.
            for (DoodleItem object : (List<DoodleItem>) getSortedObjects()) {
                Matrix imatrix = new Matrix();
                // If an item's matrix cannot be inverted, invert leaves imatrix as the identity,
                // and the raw touch point is tested against that item's bounds.
                object.getMatrix().invert(imatrix);
                imatrix.mapPoints(dst, src);
                if (object.getBounds().contains(dst[0], dst[1])) {
                    return object;
                }
            }
            return null;
        }

        /**
         * A linear search in stack order: with duplicate ids the newest match is returned, and
         * null when none matches.
         */
        public DoodleItem findObjectById(int id) {
            for (DoodleItem object : (List<DoodleItem>) getSortedObjects()) {
                if (id == object.getItemId()) {
                    return object;
                }
            }
            return null;
        }

        /**
         * Orders by start time descending so newer items come first, puts nulls last and treats
         * equal times as 0; comparing start time 200 against 500 returns 1, so 500 sorts ahead.
         */
        public static int compareByZOrder(DoodleItem lhs, DoodleItem rhs) {
            if (lhs == null && rhs == null) {
                return 0;
            }
            if (lhs == null) {
                return 1;
            }
            if (rhs == null) {
                return -1;
            }
            if (lhs.getStartTime() > rhs.getStartTime()) {
                return -1;
            }
            if (rhs.getStartTime() > lhs.getStartTime()) {
                return 1;
            }
            return 0;
        }

        /**
         * Sorts the live list in place and returns it rather than a copy, so callers that modify
         * the result change the layer's own list.
         */
        public List getSortedObjects() {
            Collections.sort(objects, (lhs, rhs) -> compareByZOrder((DoodleItem) lhs, (DoodleItem) rhs));
            return objects;
        }

        /**
         * Appends items without stamping start times, changing mode or painting them; they appear
         * only after a full repaint and sort by the start times they already carry.
         */
        public void addObjects(List list) {
            objects.addAll(list);
        }
    }

    /**
     * Draws only the selected item above the bitmap layer, with an overlay icon chosen by its
     * locked state, and draws nothing when no item is set.
     */
    public static class SelectionView extends View {

        /**
         * Passed to computeLayout to place the overlay; initLayers supplies the board size here.
         */
        public final int handleSize;

        public DoodleItem selected;

        public SelectionView(Context context, int handleSize) {
            super(context);
            this.handleSize = handleSize;
        }

        /**
         * Raises the item's mode as it becomes selected; deselect lowers it again, so each select
         * needs exactly one matching deselect.
         */
        public void select(DoodleItem object) {
            object.setMode(object.getMode() + 1);
            selected = object;
            invalidate();
        }

        public void deselect(DoodleItem oldSelected) {
            oldSelected.setMode(oldSelected.getMode() - 1);
            selected = null;
            invalidate();
        }

        /**
         * Replaces the selection and redraws without touching mode, for repeated redraws while the
         * item moves.
         */
        public void updateSelection(DoodleItem object) {
            selected = object;
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (selected != null) {
                Bitmap icon = selected.isLocked()
                        ? DoodleResources.getInstance().getSecondIcon(getContext())
                        : DoodleResources.getInstance().getFirstIcon(getContext());
                // The first two values computeLayout returns are passed to drawWithOverlay as the
                // icon position.
                float[] coordinate = DoodleResources.getInstance().computeLayout(getContext(), handleSize);
                selected.drawWithOverlay(canvas, icon, coordinate[0], coordinate[1]);
            }
        }

    }

    /**
     * Holds one temporary shape built from a drag's start and end points and draws it with the
     * caller's paint.
     */
    public static class PreviewView2 extends View {

        public String shapeType;
        public Paint paint;

        /**
         * Each shape kind has its own reusable geometry holder; only the holder that matches
         * shapeType is filled and drawn.
         */
        public final Rect rectBounds = new Rect();
        public final RectF ovalBounds = new RectF();
        public final Path arrowPath = new Path();

        public PreviewView2(Context context) {
            super(context);
        }

        /**
         * Clearing the type makes hasShape false and onDraw draw nothing.
         */
        public void reset() {
            shapeType = null;
            paint = null;
            rectBounds.set(0, 0, 0, 0);
            ovalBounds.set(0, 0, 0, 0);
            arrowPath.reset();
            invalidate();
        }

        /**
         * Only rectangle, oval and arrow build geometry; any other non-null type is still stored
         * and makes hasShape true, yet nothing is drawn. The arrow path reads the stroke width
         * from p, so p must be non-null for an arrow.
         */
        public void setShape(String type, float sx, float sy, float ex, float ey, Paint p) {
            shapeType = type;
            paint = p;
            if ("rectangle".equals(type)) {
                ArrowGeometry.fillRect(sx, sy, ex, ey, rectBounds);
            } else if ("oval".equals(type)) {
                ArrowGeometry.fillRectF(sx, sy, ex, ey, ovalBounds);
            } else if ("arrow".equals(type)) {
                ArrowGeometry.buildCurvedArrowPath(sx, sy, ex, ey, p.getStrokeWidth(), arrowPath);
            }
            invalidate();
        }

        public boolean hasShape() {
            return shapeType != null;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if ("rectangle".equals(shapeType)) {
                canvas.drawRect(rectBounds, paint);
            } else if ("oval".equals(shapeType)) {
                canvas.drawOval(ovalBounds, paint);
            } else if ("arrow".equals(shapeType)) {
                canvas.drawPath(arrowPath, paint);
            }
        }
    }

    public DoodleObjectView(Context context, int size) {
        super(context);
        initLayers(size);
    }

    public DoodleItem getActiveObject() {
        return activeObject;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        objectLayer.setBitmap(bitmap);
    }

    /**
     * Puts the item on top of the stack and draws it into the bitmap.
     */
    public void addObject(final DoodleItem object) {
        objectLayer.addObject(object);
    }

    /**
     * Repaints the board without the item but keeps it in the list and leaves its mode and
     * resources alone, unlike deleteObject.
     */
    public void removeObject(final DoodleItem object) {
        objectLayer.redrawWithout(object);
    }

    public DoodleItem findObjectById(int id) {
        return objectLayer.findObjectById(id);
    }

    public void disableTouch() {
        // Without the listener onTouch never runs, so items can't be grabbed; enableTouch attaches
        // this view as its own listener again.
        setOnTouchListener(null);
    }

    /**
     * Converts absolute targets into the relative steps the item takes: translation and rotation
     * by difference, scale by ratio. A scale going from 1.5 to 3.0 calls scale(2.0), and a move
     * from (10, 20) to (40, 20) calls translate(30, 0). The item then moves to the top of the
     * stack, and a full repaint erases its old image.
     */
    public void transformObject(DoodleItem object, float newX, float newY, float newScale, float newRotation) {
        if (newX != object.getTranslateX() || newY != object.getTranslateY()) {
            object.translate(newX - object.getTranslateX(), newY - object.getTranslateY());
        }
        if (newScale != object.getScale()) {
            object.scale(newScale / object.getScale());
        }
        if (newRotation != object.getRotation()) {
            object.rotate(newRotation - object.getRotation());
        }
        object.setStartTime(SystemClock.elapsedRealtime());
        objectLayer.redrawAll();
    }

    public void refreshObject(final DoodleItem object) {
        objectLayer.redrawObject(object);
    }

    public Bitmap getSharedBitmap() {
        // Returns the layer's live bitmap, which later drawing keeps changing.
        return objectLayer.bitmap;
    }

    public List<DoodleItem> getObjectList() {
        // Returns the layer's own list, sorted newest first.
        return objectLayer.getSortedObjects();
    }

    public void setObjectList(List<DoodleItem> arrayList) {
        // Items given here are not painted until a full repaint.
        objectLayer.addObjects(arrayList);
    }

    public void clearPreview() {
        previewView.reset();
    }

    public void drawPreview(String type, float sx, float sy, float ex, float ey, Paint paint) {
        previewView.setShape(type, sx, sy, ex, ey, paint);
    }

    public boolean isPreviewing() {
        return previewView.hasShape();
    }

    /**
     * Releases the resource-holder bitmap keyed by a sticker's drawable id or an emoji's text,
     * then removes the item from the layer completely; other item types skip the release.
     */
    public void deleteObject(final DoodleItem object) {
        if (object instanceof ImageDoodle) {
            DoodleResources.getInstance().releaseResBitmap(StickerUtils.getStickerDrawableId(getContext(),
                    ((ImageDoodle) object).getName()));
        } else if (object instanceof EmojiDoodle) {
            DoodleResources.getInstance().releaseTextBitmap(((EmojiDoodle) object).getText());
        }
        objectLayer.removeObject(object);
    }

    public void clearObjects() {
        objectLayer.clearAll();
    }

    public void enableTouch() {
        setOnTouchListener(this);
    }

    public final void initLayers(int size) {
        this.size = size;
        objectLayer = new ObjectLayer(getContext(), size);
        selectionView = new SelectionView(getContext(), size);
        previewView = new PreviewView2(getContext());
        // FrameLayout draws children in the order they are added, so the bitmap layer is at the
        // bottom, the selection view is above it and the preview is on top.
        addView(objectLayer, new ViewGroup.LayoutParams(size, size));
        addView(selectionView, new ViewGroup.LayoutParams(size, size));
        addView(previewView, new ViewGroup.LayoutParams(size, size));
    }

    // Centers the square board when it is larger than the screen's shorter side
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        DisplayMetrics dm = AppUtils.getDisplayMetrics(getContext());
        final int w = Math.min(dm.widthPixels, dm.heightPixels);
        if (size <= w) {
            return;
        }
        // A 1200 pixel board on a screen whose shorter side is 1080 gives an offset of -60, so 60
        // pixels hang past each edge; landscape shifts the board vertically and portrait shifts it
        // horizontally.
        int offset = -(size - w) / 2;
        if (DensityUtils.isLandscape(getContext())) {
            setTop(offset);
        } else {
            setLeft(offset);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        if (w > h) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking drops the pointer index bits so ACTION_POINTER_DOWN is recognised for any
        // pointer.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // A grabbed item is selected first and then taken out of the bitmap layer, so
                // during the gesture only the selection view draws it.
                DoodleItem object = objectLayer.findObjectAt(event.getX(), event.getY());
                activeObject = object;
                if (object != null) {
                    selectionView.select(activeObject);
                    objectLayer.removeObject(activeObject);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger can grab an item only when the first finger found none and
                // exactly two pointers are down; the hit test uses pointer index 1.
                if (activeObject != null) {
                    break;
                }
                if (event.getPointerCount() == 2) {
                    object = objectLayer.findObjectAt(event.getX(1), event.getY(1));
                    activeObject = object;
                    if (object != null) {
                        selectionView.select(activeObject);
                        objectLayer.removeObject(activeObject);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The item moves through the onTouchEvent call after the switch; this case only
                // redraws the selection view.
                if (activeObject != null) {
                    selectionView.updateSelection(activeObject);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ending a gesture reverses the grab: adding the item again stamps a fresh start
                // time so it lands on top, deselecting balances the mode raised when it was
                // grabbed, and the final event reaches the item before activeObject is cleared.
                // The early return keeps that event from being forwarded twice.
                if (activeObject != null) {
                    objectLayer.addObject(activeObject);
                    selectionView.deselect(activeObject);
                    activeObject.onTouchEvent(event);
                    activeObject = null;
                    return true;
                }
                break;
        }
        // Every other event, including the down event that grabbed the item, goes to the active
        // item, and the event is consumed only while an item is active.
        if (activeObject != null) {
            activeObject.onTouchEvent(event);
        }
        return activeObject != null;
    }
}
