/*
 * Runnable that calls the activity's playVideo with one stored url when run, so it can be posted
 * to another thread.
 */
package unnamed;

import org.yy.cast.web.WebActivity;

/**
 * 在主线程上播放嗅探到的视频链接
 */
public class OpenUrlTask implements Runnable {
    public final WebActivity activity;
    public final String url;

    public OpenUrlTask(WebActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.playVideo(url);
    }
}
