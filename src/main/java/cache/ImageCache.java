package cache;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * A memory cache of bitmaps by key.
 */
public interface ImageCache {

    /** Stores the bitmap under the key; false when the cache did not take it. */
    boolean put(String key, Bitmap value);

    Bitmap get(String key);

    /** Removes the key and gives the bitmap it held, or null. */
    Bitmap remove(String key);

    Collection<String> keys();
}
