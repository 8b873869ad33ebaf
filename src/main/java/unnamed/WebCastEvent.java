/*
 * Carries the URL and title of a web page to cast, both fixed at construction.
 */
package unnamed;

/**
 * 网页投屏事件
 */
public class WebCastEvent {

    private final String url;
    private final String title;

    public WebCastEvent(String url, String title) {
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
