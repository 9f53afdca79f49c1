package doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import androidx.collection.SparseArrayCompat;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.doodle.stickerlist.StickerUtils;

import app.res.DimenRes;
import app.res.ResourceIds;
import app.system.BitmapDecoder;
import app.system.BitmapUtil;
import app.system.AppUtils;
import app.util2.DensityUtils;
import app.util2.SystemServices;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton resource manager for doodle items.
 * <p>
 * Manages ref-counted bitmap caches for resource-backed stickers and text stickers,
 * two cached icon bitmaps, and the vibrator used while an item is over the removal area.
 * Also renders text stickers into bitmaps via {@link Canvas}, and computes the bounds
 * of the removal area.
 */
public class DoodleResources {

    /**
     * The nested holder is initialised on the first getInstance call, and JVM class initialisation
     * makes that thread-safe.
     */
    public abstract static class InstanceHolder {
        public static final DoodleResources instance = new DoodleResources();

        public static DoodleResources getInstance() {
            return instance;
        }
    }

    public final SparseArrayCompat<Bitmap> bitmapById = new SparseArrayCompat<>();
    public final SparseArrayCompat<Integer> refCountById = new SparseArrayCompat<>();
    public final Map<String, Bitmap> bitmapByText = new HashMap<>();
    public final Map<String, Integer> refCountByText = new HashMap<>();

    public Vibrator vibrator;

    public Bitmap firstIcon;
    public Bitmap secondIcon;

    public static DoodleResources getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Clearing the field is what lets the next vibrate2 buzz again.
     */
    public void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * Acquires a cached bitmap for a resource ID, creating and caching it on first call.
     * Increments the reference count for the resource.
     *
     * @param context    the context used to get resources
     * @param resourceId the resource ID to decode
     * @return the decoded (or cached) bitmap
     */
    public Bitmap getCacheBitmap(Context context, int resourceId) {
        // A hit needs entries in both maps. Otherwise the bitmap is decoded again and its count
        // restarts at 1.
        if (bitmapById.containsKey(resourceId)) {
            Integer refCount = refCountById.get(resourceId);
            if (refCount != null) {
                refCountById.put(resourceId, refCount + 1);
                return bitmapById.get(resourceId);
            }
        }

        Bitmap bitmap = BitmapDecoder.decodeResource(context.getResources(), resourceId);
        refCountById.put(resourceId, 1);
        bitmapById.put(resourceId, bitmap);
        return bitmap;
    }

    /**
     * Returns null when the text renders with empty bounds. Nothing is cached then, so a later
     * releaseTextBitmap for it does nothing.
     */
    public Bitmap acquireTextBitmap(Context context, String text) {
        if (bitmapByText.containsKey(text)) {
            Integer refCount = refCountByText.get(text);
            if (refCount != null) {
                refCountByText.put(text, refCount + 1);
                return bitmapByText.get(text);
            }
        }

        Bitmap bitmap = renderText(context, text);
        if (bitmap == null) {
            return null;
        }

        refCountByText.put(text, 1);
        bitmapByText.put(text, bitmap);
        return bitmap;
    }

    public Bitmap getFirstIcon(Context context) {
        if (firstIcon == null) {
            return firstIcon = BitmapDecoder.decodeResource(context.getResources(), ResourceIds.doodle_icon_first);
        }
        return firstIcon;
    }

    /**
     * A new layout and RectF are computed per call, and this runs on every drag move.
     */
    public RectF getBoundsForSize(int size) {
        float[] layout = computeLayout(JTApp.context, size);
        return new RectF(layout[0], layout[1], layout[2], layout[3]);
    }

    public Bitmap getSecondIcon(Context context) {
        if (secondIcon == null) {
            return secondIcon = BitmapDecoder.decodeResource(context.getResources(), ResourceIds.doodle_icon_second);
        }
        return secondIcon;
    }

    /**
     * Computes the removal area: the first icon centred horizontally, 16dp above the bottom
     * of a view of the given size, raised by half the excess when the size exceeds the
     * shorter screen side.
     *
     * @param context    the context used to get display metrics and icons
     * @param bitmapSize the size of the view
     * @return an array of [left, top, right, bottom] for the removal area
     */
    public float[] computeLayout(Context context, int bitmapSize) {
        DisplayMetrics metrics = AppUtils.getDisplayMetrics(context);
        // This is the shorter screen side, whatever the orientation.
        int screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        float extraTop = 0;

        // With a size of 1200 and a shorter side of 1080, the area is raised by 60.
        if (DensityUtils.isNavBarVisible(context) && bitmapSize > screenHeight) {
            extraTop = (float) (bitmapSize - screenHeight) / 2;
        }

        float[] contentBounds = new float[4];
        contentBounds[0] = (float) bitmapSize / 2 - (float) getFirstIcon(context).getWidth() / 2;
        contentBounds[1] = bitmapSize - getFirstIcon(context).getHeight() - DensityUtils.dpToPx(context, 16.0f) - extraTop;
        contentBounds[2] = (float) bitmapSize / 2 + (float) getFirstIcon(context).getWidth() / 2;
        contentBounds[3] = bitmapSize - DensityUtils.dpToPx(context, 16.0f) - extraTop;

        return contentBounds;
    }

    public final Bitmap renderText(Context context, String text) {
        Paint paint = new Paint();
        paint.setTextSize(context.getResources().getDimensionPixelSize(DimenRes.doodle_text_size));

        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        if (textBounds.width() <= 0 || textBounds.height() <= 0) {
            return null;
        }

        Bitmap bitmap = BitmapUtil.createArgbBitmap(textBounds.width(), textBounds.height());
        Canvas canvas = new Canvas(bitmap);

        // A baseline of height minus bottom puts the glyph bottom on the bitmap's bottom edge:
        // with top -30 and bottom 8 the height is 38 and the baseline is 30. x is 0 and ignores
        // textBounds.left.
        canvas.drawText(text, 0, (float) textBounds.height() - textBounds.bottom, paint);

        return bitmap;
    }

    /**
     * A non-null vibrator marks a buzz already given. Only the first call after a cancel vibrates,
     * for 50 ms.
     */
    public void vibrate2() {
        if (vibrator == null) {
            vibrator = SystemServices.getVibrator(JTApp.context);
            vibrator.vibrate(50);
        }
    }

    /**
     * Empties the caches and counts but recycles only the two icons, not the cached sticker
     * bitmaps.
     */
    public void release() {
        bitmapById.clear();
        refCountById.clear();
        bitmapByText.clear();
        refCountByText.clear();

        if (firstIcon != null) {
            firstIcon.recycle();
            firstIcon = null;
        }
        if (secondIcon != null) {
            secondIcon.recycle();
            secondIcon = null;
        }
    }

    /**
     * An unknown id is ignored. At zero the bitmap leaves the cache without being recycled.
     */
    public void releaseResBitmap(int resourceId) {
        Integer refCount = refCountById.get(resourceId);
        if (refCount == null) {
            return;
        }

        refCount -= 1;
        refCountById.put(resourceId, refCount);
        if (refCount == 0) {
            bitmapById.remove(resourceId);
        }
    }

    public void releaseTextBitmap(String text) {
        Integer refCount = refCountByText.get(text);
        if (refCount == null) {
            return;
        }

        refCount -= 1;
        refCountByText.put(text, refCount);
        if (refCount == 0) {
            bitmapByText.remove(text);
        }
    }

    /**
     * Only mode 0 items are handled. A bitmap still held by a cache is left alone, since other
     * items may share it.
     */
    public void recycleItemBitmap(DoodleItem item) {
        if (item.getMode() != 0) {
            return;
        }
        if (item instanceof ImageDoodle) {
            ImageDoodle imageDoodle = (ImageDoodle) item;
            if (!bitmapById.containsKey(StickerUtils.getStickerDrawableId(JTApp.context, imageDoodle.getName()))) {
                item.bitmap.recycle();
            }
        } else if (item instanceof EmojiDoodle) {
            EmojiDoodle emojiDoodle = (EmojiDoodle) item;
            if (!bitmapByText.containsKey(emojiDoodle.getText())) {
                item.bitmap.recycle();
            }
        } else {
            item.bitmap.recycle();
        }
    }
}
