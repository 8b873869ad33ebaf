/*
 * LRU cache of item bundles by key. On a miss, LruCache.create builds the entry through the
 * manager's loader's loadPrimary.
 */
package unnamed;

import android.util.LruCache;

public class PrimaryResourceCache extends LruCache<String, ItemBundle>{

	public final ResourceCacheManager manager;

	public PrimaryResourceCache(ResourceCacheManager manager, int cacheSize) {
		super(cacheSize);
		this.manager = manager;
	}

	@Override
	public ItemBundle create(String key) {
		// If this returns null, the key stays uncached and get returns null.
		return ResourceCacheManager.getLoader(manager).loadPrimary(key);
	}

}
