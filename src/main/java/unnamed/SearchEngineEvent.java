package unnamed;

/**
 * Posted on the event bus when the user makes another search engine current.
 */
public class SearchEngineEvent {
    public SearchEngine engine;

    public SearchEngineEvent(SearchEngine engine) {
        this.engine = engine;
    }

    public String getName() {
        return engine.getName();
    }
}
