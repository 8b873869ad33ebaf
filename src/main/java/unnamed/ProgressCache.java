/*
 * Keeps playback positions per URL in a static LRU cache of at most 100 entries, shared by all
 * instances and keyed by the URL's hashCode. Empty URLs are ignored and read back as 0, as are
 * unknown ones.
 */
package unnamed;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.dueeeke.videoplayer.player.ProgressManager;

public class ProgressCache extends ProgressManager {

    /**
     * Keys are hash codes, so two URLs with the same hash share one slot.
     */
    public static LruCache<Integer, Long> savedProgress = new LruCache<>(100);

    @Override
    public void saveProgress(String url, long progress) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Saving 0 removes the entry rather than storing it.
        if (progress == 0) {
            removeProgress(url);
        } else {
            savedProgress.put(url.hashCode(), progress);
        }
    }

    @Override
    public long getSavedProgress(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        Long progress = savedProgress.get(url.hashCode());
        if (progress == null) {
            return 0;
        }
        return progress;
    }

    public void removeProgress(String url) {
        savedProgress.remove(url.hashCode());
    }
}
