package app.webview;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import android.graphics.Bitmap;

import app.util2.LogUtil;

/**
 * LRU Glide bitmap pool whose synchronized put logs any Exception from the base put and drops it.
 * The bitmap is then neither pooled nor rethrown.
 */
public class SafeLruBitmapPool extends LruBitmapPool {
    public SafeLruBitmapPool(long maxSize) {
        super(maxSize);
    }

    @Override
    public synchronized void put(Bitmap bitmap) {
        try {
            super.put(bitmap);
        } catch (Exception e) {
            LogUtil.d("FixLruBitmapPool", "put bitmap fail", e);
        }
    }
}
