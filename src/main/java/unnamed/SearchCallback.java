package unnamed;

/**
 * Host of a list of searchable items. The search screen names the two actions onSearch and
 * showDialog, the history screen onItemClick and onItemLongClick; each pair is one action, so a
 * host overrides one name of each pair and the other hands on to it.
 */
public interface SearchCallback<T> {
    /** Runs the item: searches a keyword, opens a page. */
    default void onSearch(T item) {
        onItemClick(item);
    }

    /** Opens the item's dialog. */
    default void showDialog(T item) {
        onItemLongClick(item);
    }

    default void onItemClick(T item) {
        onSearch(item);
    }

    default void onItemLongClick(T item) {
        showDialog(item);
    }
}
