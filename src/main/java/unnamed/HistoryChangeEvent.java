package unnamed;

/**
 * Posted on the event bus after HistoryStore adds, deletes or clears pages.
 */
public class HistoryChangeEvent {
}
