/*
 * Bridges CacheStore listener events to one CacheOwner, refreshing its value when the cache is
 * ready and clearing its memory cache on eviction.
 */
package unnamed;

public class CacheCallback implements CacheStore.Listener {
    public final CacheOwner myClass;

    public CacheCallback(CacheOwner owner) {
        this.myClass = owner;
    }

    @Override
    public void onCacheReady() {
        CacheOwner.setValue(myClass, CacheOwner.getSource(this.myClass).read());
    }

    @Override
    public void onCacheEvict() {
        CacheOwner.getMemoryCache(this.myClass).evictAll();
    }

}
