/*
 * A JsonCache bounded by total byte size, built on android.util.LruCache, which evicts least
 * recently used entries while the sum of sizeOf exceeds the limit.
 */
package doodle.glide;

import android.util.LruCache;

public final class LruJsonCache implements JsonCache {
    private final LruCache<String, CacheEntry> lru;

    public LruJsonCache() {
        // The default limit is 10 * 1024 * 1024 = 10,485,760 bytes.
        this(10 * 1024 * 1024);
    }

    @SuppressWarnings("WeakerAccess")
    public LruJsonCache(int maxBytes) {
        lru = new LruCache<String, CacheEntry>(maxBytes) {
            @Override
            protected int sizeOf(String key, CacheEntry value) {
                return value.size;
            }
        };
    }

    public int maxBytes() {
        return lru.maxSize();
    }

    @Override
    public String get(String key) {
        CacheEntry cacheEntry = lru.get(key);
        return cacheEntry != null ? cacheEntry.value : null;
    }

    @Override
    public void put(String key, String json) {
        // Byte length is measured in the platform default charset. A value larger than the whole
        // limit is not stored, and the key's older value is removed so get never returns stale
        // json.
        int size = json.getBytes().length;
        if (size > maxBytes()) {
            lru.remove(key);
            return;
        }
        CacheEntry entry = new CacheEntry(json, size);
        lru.put(key, entry);
    }

    private static final class CacheEntry {

        final String value;

        final int size;

        CacheEntry(String value, int size) {
            this.value = value;
            this.size = size;
        }
    }
}
