/*
 * Wraps another ImageCache so that each put first evicts one stored entry whose key the comparator
 * treats as equal, then stores under the new key. Gets, removals and key listing pass straight
 * through. The scan and eviction hold the delegate's lock.
 */
package app.cache.keyed;

import android.graphics.Bitmap;

import cache.ImageCache;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class KeyedComparatorCache implements ImageCache {
    public final ImageCache delegate;
    public final Comparator comparator;

    public KeyedComparatorCache(ImageCache delegate, Comparator comparator) {
        this.delegate = delegate;
        this.comparator = comparator;
    }

    @Override
    public Collection keys() {
        return delegate.keys();
    }

    @Override
    public boolean put(String key, Bitmap data) {
        // Drop the first cached entry whose key the comparator treats as equal.
        synchronized (delegate) {
            String oldKey = null;
            Iterator iterator = delegate.keys().iterator();
            while (iterator.hasNext()) {
                String candidate = (String) iterator.next();
                // Keys are matched by the comparator, not by equals: with a case-ignoring
                // comparator, putting "A" would evict a stored "a".
                if (comparator.compare(key, candidate) == 0) {
                    oldKey = candidate;
                    break;
                }
            }
            // Stays null on an empty cache or when no key matched, so the put just adds.
            if (oldKey != null) {
                delegate.remove(oldKey);
            }
        }
        return delegate.put(key, data);
    }

    @Override
    public Bitmap get(String key) {
        return delegate.get(key);
    }

    @Override
    public Bitmap remove(String key) {
        return delegate.remove(key);
    }
}
