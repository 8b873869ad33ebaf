package unnamed;

/**
 * Posted by WebParseEngine: type 1 carries a playable url found on the page, type 2 says the
 * page's title and sources are known (read them from the engine).
 */
public class WebParseEvent {
    public final int type;
    public final String url;

    public WebParseEvent(int type, String url) {
        this.type = type;
        this.url = url;
    }
}
