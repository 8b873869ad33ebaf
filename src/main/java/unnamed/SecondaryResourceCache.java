/*
 * LRU cache of item bundles by key. On a miss, the entry is built through the manager's loader's
 * loadSecondary instead of loadPrimary.
 */
package unnamed;

import android.util.LruCache;

public class SecondaryResourceCache extends LruCache<String, ItemBundle> {

    public final ResourceCacheManager manager;

    public SecondaryResourceCache(ResourceCacheManager manager, int maxSize) {
        super(maxSize);
        this.manager = manager;
    }

    @Override
    public ItemBundle create(String key) {
        // If this returns null, nothing is cached for the key and get returns null.
        return ResourceCacheManager.getLoader(manager).loadSecondary(key);
    }
}
