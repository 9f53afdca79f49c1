package app.webview;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import android.graphics.Bitmap;

import app.util2.LogUtil;

/**
 * Glide bitmap pool adapter whose put logs and swallows any Exception thrown by the base put
 * instead of passing it to the caller.
 */
public class SafeBitmapPoolAdapter extends BitmapPoolAdapter {
    @Override
    public void put(Bitmap bitmap) {
        try {
            super.put(bitmap);
        } catch (Exception e) {
            LogUtil.d("FixBitmapPoolAdapter", "put bitmap fail", e);
        }
    }
}
