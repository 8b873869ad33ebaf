/*
 * Abstract disk caching policy that also holds shared singleton instances of each concrete
 * strategy. Callers ask it whether raw data or a transformed resource from a given source should
 * be written, and whether each cached form may be decoded.
 */
package unnamed;

public abstract class DiskCacheStrategy {
    public static final DiskCacheStrategy ALL = new AllCacheStrategy();
    public static final DiskCacheStrategy NONE = new NoneCacheStrategy();
    public static final DiskCacheStrategy DATA = new DataCacheStrategy();
    public static final DiskCacheStrategy RESOURCE = new ResourceCacheStrategy();
    public static final DiskCacheStrategy AUTOMATIC = new AutomaticCacheStrategy();

    public DiskCacheStrategy() {
    }

    public abstract boolean isDataCacheable(DataSource dataSource);

    public abstract boolean isResourceCacheable(boolean isFromAlternateCacheKey, DataSource dataSource, EncodeStrategy encodeStrategy);

    public abstract boolean decodeCachedResource();

    public abstract boolean decodeCachedData();
}
