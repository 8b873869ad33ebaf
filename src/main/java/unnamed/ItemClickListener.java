package unnamed;

/**
 * Row callback of the list adapters: OK on a row opens its item, MENU asks for the item's actions.
 */
public interface ItemClickListener<T> {
    void onItemClick(T item);

    void onItemMenu(T item);
}
