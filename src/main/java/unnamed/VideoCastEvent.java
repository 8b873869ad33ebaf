/*
 * Carries the URL and title of a video to cast, both fixed at construction.
 */
package unnamed;

/**
 * 视频投屏事件
 */
public class VideoCastEvent {

    private final String url;
    private final String title;

    public VideoCastEvent(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
