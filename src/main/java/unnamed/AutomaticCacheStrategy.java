/*
 * Disk caching policy that decides, by data source, whether raw data or a transformed resource is
 * written; both cached forms may be decoded.
 */
package unnamed;

/**
 * 适应数据来源的缓存策略：
 * 1.当数据来源于网络时，缓存原始数据
 * 2.当数据来源于本地时，仅对经过变换的数据进行缓存
 */
public class AutomaticCacheStrategy extends DiskCacheStrategy {

    @Override
    public boolean isDataCacheable(DataSource dataSource) {
        return (dataSource == DataSource.REMOTE);
    }

    @Override
    public boolean isResourceCacheable(boolean isFromAlternateCacheKey, DataSource dataSource,
                                       EncodeStrategy encodedStrategy) {
        // A resource is cached only when it was transformed and either came from local data or was
        // reread from the data disk cache under an alternate key.
        return ((isFromAlternateCacheKey && dataSource == DataSource.DATA_DISK_CACHE) || dataSource == DataSource.LOCAL)
               && (encodedStrategy == EncodeStrategy.TRANSFORMED);
    }

    @Override
    public boolean decodeCachedResource() {
        return true;
    }

    @Override
    public boolean decodeCachedData() {
        return true;
    }
}
