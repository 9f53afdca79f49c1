/*
 * Shows a palette bitmap inside a rounded card, lets the user drag a selector circle over it,
 * samples the pixel under the touch and reports that color when the finger lifts. selectColor (or
 * showAt) calls updateBitmap, which loads the palette for a mode and then, on first use, builds
 * the card, selector and pointer children; on later calls it only refits the margins when the
 * parent's width has changed. Touch points are clamped so the circle stays on the card, then
 * mapped into bitmap pixels by toBitmapX and toBitmapY. The bitmap, cellMargin and parentWidth
 * fields are shared by all of these, so the bitmap must be loaded and the parent laid out before
 * any sampling.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import app.system.BitmapDecoder;
import app.res.ResourceIds;
import app.util2.DensityUtils;
import app.util2.DrawableUtils;

public class ColorSelectCustomLayout extends FrameLayout {

    /**
     * A value of -1 means not computed yet: parentWidth at -1 makes updateBitmap run initViews,
     * and colorMode at -1 fails the cache check in getModeBitmap, so the first call always decodes
     * a palette.
     */
    public int cellMargin = -1;
    public int parentWidth = -1;
    public int currentColor = -1;
    public int colorMode = -1;

    public Bitmap bitmap;
    public BitmapDrawable ringDrawable;
    public ImageView pointerView;
    public ImageView imageView;
    public ColorCircleSelectorView selectorView;
    public OnColorChangeListener colorChangeListener;

    public float selectorRadius;
    public int bitmapWidth;
    public int bitmapHeight;
    public int pointerOffset;
    public int itemSize;

    public ColorSelectCustomLayout(Context context) {
        this(context, null);
    }

    public final void initViews(Context context) {
        int parentWidth = ((View) getParent()).getWidth();
        this.parentWidth = parentWidth;
        // Nine item widths are removed from the parent width and the rest is split six ways. For
        // example, a 1080 px parent with 96 px items gives (1080 - 864) / 6 = 36 px of margin on
        // each side of the card.
        cellMargin = (int) ((parentWidth - itemSize * 9f) / 6f);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);

        Bitmap pointerBitmap = BitmapDecoder.decodeResource(getResources(), ResourceIds.colorPickerPointer);
        bitmapWidth = pointerBitmap.getWidth();
        bitmapHeight = pointerBitmap.getHeight();
        ringDrawable = new BitmapDrawable(context.getResources(), pointerBitmap);

        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Scales 8 dp by the ratio of the card's width to the bitmap's width. The multiplication
        // comes before the integer division, so little is lost to truncation: 24 * 1008 / 504 =
        // 48. This reads bitmap, so a palette must be assigned before this method runs.
        int radius = DensityUtils.toPixels(context, 8.0F) * (parentWidth - cellMargin * 2) / bitmap.getWidth();
        CardView cardView = new CardView(context);
        cardView.setRadius(radius);
        cardView.setCardElevation(0);
        cardView.addView(imageView, imageParams);

        LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cardParams.leftMargin = cellMargin;
        cardParams.rightMargin = cellMargin;
        addView(cardView, cardParams);

        LayoutParams selectorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        selectorView = new ColorCircleSelectorView(context);
        selectorRadius = selectorView.getSelectorRadius();
        addView(selectorView, selectorParams);

        LayoutParams pointerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointerView = new ImageView(context);
        pointerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        pointerView.setBackgroundResource(ResourceIds.colorPickerPointerBackground);
        pointerView.setForeground(ringDrawable);
        addView(pointerView, pointerParams);
    }

    public final Bitmap getModeBitmap(Context context, int mode) {
        // Returns the bitmap already held when the mode is unchanged, so no new decode happens;
        // any mode other than 1 or 2 falls back to the default palette.
        if (colorMode == mode) {
            return bitmap;
        }
        colorMode = mode;
        int resId;
        switch (colorMode) {
            case 1:
                resId = ResourceIds.colorPaletteMode1;
                break;
            case 2:
                resId = ResourceIds.colorPaletteMode2;
                break;
            default:
                resId = ResourceIds.colorPalette;
                break;
        }
        return BitmapDecoder.decodeResource(getResources(), resId);
    }

    public final int getPixelColor(float x, float y) {
        float bx = toBitmapX(x);
        float by = toBitmapY(y);

        // Clamps to the last valid pixel index on each axis, because Bitmap.getPixel throws for
        // coordinates outside the bitmap.
        if (bx >= bitmap.getWidth()) {
            bx = bitmap.getWidth() - 1;
        } else if (bx < 0) {
            bx = 0;
        }
        if (by >= bitmap.getHeight()) {
            by = bitmap.getHeight() - 1;
        } else if (by < 0) {
            by = 0;
        }
        return bitmap.getPixel((int) bx, (int) by);
    }

    public final void updateBitmap(Context context, int mode) {
        bitmap = getModeBitmap(context, mode);
        // On the first call this builds the child views. Later calls only resize the card, and
        // only when the parent's width differs from the width last stored.
        if (parentWidth == -1) {
            initViews(context);
        } else if (parentWidth != ((View) getParent()).getWidth()) {
            updateLayoutMargins();
        }
        imageView.setImageBitmap(bitmap);
    }

    public final void updateLayoutMargins() {
        int parentWidth = ((View) getParent()).getWidth();
        this.parentWidth = parentWidth;
        cellMargin = (int) ((parentWidth - itemSize * 9f) / 6f);
        int radius = DensityUtils.toPixels(getContext(), 8.0F) * (parentWidth - cellMargin * 2) / bitmap.getWidth();
        CardView cardView = (CardView) imageView.getParent();
        cardView.setRadius(radius);
        LayoutParams cardParams = (LayoutParams) cardView.getLayoutParams();
        cardParams.leftMargin = cellMargin;
        cardParams.rightMargin = cellMargin;
        cardView.setLayoutParams(cardParams);
    }

    /**
     * The bitmap and views must exist before the color is sampled and the selector is moved, so
     * updateBitmap comes first.
     */
    public void selectColor(int mode, Point point) {
        updateBitmap(getContext(), mode);
        currentColor = getPixelColor(point.x, point.y);
        updateSelector(point.x, point.y);
    }

    /** selectColor for the palette cell that was touched, as the doodle screen opens this panel. */
    public void showAt(int mode, Point point) {
        selectColor(mode, point);
    }

    /**
     * The card has left and right margins, so the margin is removed before scaling. Example: x =
     * 136, margin 36, a 1008 px wide image and a 504 px wide bitmap give 100 * 504 / 1008 = 50.
     * Before layout the image width is 0, so the offset is returned unscaled.
     */
    public final float toBitmapX(float x) {
        float bitmapX = x - cellMargin;
        if (imageView.getWidth() == 0) {
            return bitmapX;
        }
        return bitmapX * bitmap.getWidth() / imageView.getWidth();
    }

    public int getCurrentColor() {
        return currentColor;
    }

    /**
     * No offset is removed here because the card has no top margin.
     */
    public final float toBitmapY(float y) {
        if (imageView.getHeight() == 0) {
            return y;
        }
        return y * bitmap.getHeight() / imageView.getHeight();
    }

    public final void handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // These bounds keep the whole selector circle inside the card. With radius 20 and margin
        // 36, x is held between 56 and width - 56.
        float leftX = selectorRadius + cellMargin;
        float rightX = getWidth() - selectorRadius - cellMargin;
        float topY = selectorRadius;
        float bottomY = getHeight() - selectorRadius;
        if (x < leftX) {
            x = leftX;
        } else if (x > rightX) {
            x = rightX;
        }
        if (y < topY) {
            y = topY;
        } else if (y > bottomY) {
            y = bottomY;
        }
        currentColor = getPixelColor(x, y);
        // Only release notifies the listener, and it leaves the selector where it is. Down, move
        // and cancel move the selector, and cancel also changes currentColor without notifying
        // anyone.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (colorChangeListener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                colorChangeListener.onColorChanged(currentColor);
            }
        } else {
            updateSelector(x, y);
        }
    }

    public final void updateSelector(float x, float y) {
        selectorView.setSelectorPosition(x, y);
        selectorView.setCurrentPointColor(currentColor);

        // Place the pointer above the selector circle, centered horizontally on it
        LayoutParams pointerParams = (LayoutParams) pointerView.getLayoutParams();
        // bitmapWidth / 2 is an integer division, so for an odd width the pointer sits half a
        // pixel left of center. The top margin also lifts the pointer by the circle's radius plus
        // pointerOffset.
        pointerParams.leftMargin = (int) (x - bitmapWidth / 2);
        pointerParams.rightMargin = (int) (getWidth() - x - bitmapWidth / 2);
        pointerParams.topMargin = (int) (y - bitmapHeight - selectorRadius - pointerOffset);
        pointerView.setLayoutParams(pointerParams);

        // Tints the ring image with the sampled color so the pointer previews the current choice.
        Drawable tintDrawable = DrawableUtils.tintDrawable(ringDrawable, currentColor);
        pointerView.setForeground(tintDrawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for these actions claims the gesture, so this view keeps receiving its
        // move and up events.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouch(event);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.colorChangeListener = listener;
    }

    public ColorSelectCustomLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectCustomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both sizes are converted from dp once here. itemSize feeds the cellMargin formula and
        // pointerOffset sets the gap above the selector circle.
        pointerOffset = DensityUtils.toPixels(context, 8.0F);
        itemSize = DensityUtils.toPixels(getContext(), 32.0F);
    }

    /**
     * Receives the color int read by Bitmap.getPixel, and is called only when a touch is released.
     */
    public interface OnColorChangeListener {

        void onColorChanged(int color);
    }
}
