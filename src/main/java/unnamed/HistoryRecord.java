package unnamed;

/**
 * One visited page shown by HistoryAdapter.
 */
public class HistoryRecord {
    public String title;
    public String url;
    /**
     * visit time in milliseconds
     */
    public long time;
}
