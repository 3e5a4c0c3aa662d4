/*
 * Keeps decoded drawables in an LruCache keyed by string. Each entry is weighed by its bitmap size
 * in kilobytes, so the least recently used entries are evicted once the budget is reached. Null
 * keys and values are ignored on both get and put.
 */
package app.util;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Memory cache of decoded drawables for a list screen (the app icons of the send tab), sized to
 * an eighth of the heap and counted in bytes. Safe to use from loader threads.
 */
public class FragmentHelper {
    private final LruCache<String, BitmapDrawable> cache;

    public FragmentHelper() {
        // Budget in KB: a 256 MB heap gives 262144 KB / 8 = 32768 KB. It never goes below 1024 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, BitmapDrawable>(Math.max(1024, maxKb)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // A drawable with no bitmap counts as 1 KB, and larger entries are never counted
                // as less than 1. LruCache rejects negative sizes.
                if (value.getBitmap() == null) {
                    return 1;
                }
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }
        };
    }

    public BitmapDrawable getDrawable(String key) {
        return key == null ? null : cache.get(key);
    }

    public void putDrawable(String key, BitmapDrawable drawable) {
        if (key != null && drawable != null) {
            cache.put(key, drawable);
        }
    }

    /** Empties the cache when the screen goes away. */
    public void release() {
        cache.evictAll();
    }
}
