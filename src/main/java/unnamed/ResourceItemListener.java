/*
 * Plays a video link picked from the resource list, passing the page's title and address to the
 * player launcher together with the link and the value 1f.
 */
package unnamed;

import org.yy.cast.player.PlayerActivity;
import org.yy.cast.web.ResourceActivity;
import org.yy.cast.web.SelectionClickListener;

/**
 * 资源列表点击：用网页的标题和地址播放所选的视频链接
 */
public class ResourceItemListener implements SelectionClickListener {
    public final ResourceActivity activity;

    public ResourceItemListener(ResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(String url) {
        PlayerActivity.launchWithWebUrl(activity, url, activity.title,
                activity.webUrl, 1f);
    }
}
