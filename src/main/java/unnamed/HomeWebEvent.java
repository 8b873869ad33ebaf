package unnamed;

import java.util.List;

import org.yy.cast.base.bean.Link;

/**
 * Result of HomeWebLoader: the recommended sites, or null when loading failed.
 */
public class HomeWebEvent {
    public final List<Link> webs;

    public HomeWebEvent(List<Link> webs) {
        this.webs = webs;
    }
}
