/*
 * Data holder for one search engine: its display name, url pattern and id string, with accessors.
 */
package unnamed;

/**
 * A search engine: name and a url pattern with one %s for the encoded keyword.
 */
public class SearchEngine {
    public String id;
    public String name;
    public String url;
    /**
     * The preset and current flags are transient, so they are left out when the engine is
     * serialized.
     */
    public transient boolean preset;
    public transient boolean current;

    public SearchEngine(String name, String url) {
        // Without an explicit id, the creation time in milliseconds becomes the id, so two engines
        // made in the same millisecond share one.
        this(name, url, "" + System.currentTimeMillis());
    }

    public SearchEngine(String name, String url, String id) {
        this.name = name;
        this.url = url;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPreset() {
        return preset;
    }

    public boolean isCurrent() {
        return current;
    }
}
