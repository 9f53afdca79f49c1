package app.system;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmaps for drawing; null when the source can't be read.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    public static Bitmap decodeResource(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    public static Bitmap decodeFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** Decoded with the largest sampling that still keeps at least width x height pixels. */
    public static Bitmap decodeFile(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        int[] size = BitmapUtil.getImageSize(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = BitmapUtil.calculateSampleSize(size[0], size[1], width, height);
        return BitmapFactory.decodeFile(path, options);
    }
}
