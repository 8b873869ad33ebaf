// Stand-in for the leanback widget library (not served): a list of items shown by one Presenter.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Changes are passed on to the ItemBridgeAdapters showing this adapter. */
public class ArrayObjectAdapter {
    private final Presenter mPresenter;
    private final ArrayList<Object> mItems = new ArrayList<>();
    final List<ItemBridgeAdapter> mBridges = new ArrayList<>();

    public ArrayObjectAdapter(Presenter presenter) {
        mPresenter = presenter;
    }

    public Presenter getPresenter() {
        return mPresenter;
    }

    public int size() {
        return mItems.size();
    }

    public Object get(int index) {
        return mItems.get(index);
    }

    public void add(int index, Object item) {
        mItems.add(index, item);
        for (ItemBridgeAdapter bridge : mBridges) {
            bridge.notifyItemRangeInserted(index, 1);
        }
    }

    public void addAll(int index, Collection<?> items) {
        mItems.addAll(index, items);
        for (ItemBridgeAdapter bridge : mBridges) {
            bridge.notifyItemRangeInserted(index, items.size());
        }
    }

    /** Removes up to count items from position; returns how many went. */
    public int removeItems(int position, int count) {
        int removed = Math.min(count, mItems.size() - position);
        if (removed <= 0) {
            return 0;
        }
        mItems.subList(position, position + removed).clear();
        for (ItemBridgeAdapter bridge : mBridges) {
            bridge.notifyItemRangeRemoved(position, removed);
        }
        return removed;
    }

    public void clear() {
        int size = mItems.size();
        if (size == 0) {
            return;
        }
        mItems.clear();
        for (ItemBridgeAdapter bridge : mBridges) {
            bridge.notifyItemRangeRemoved(0, size);
        }
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        for (ItemBridgeAdapter bridge : mBridges) {
            bridge.notifyItemRangeChanged(positionStart, itemCount);
        }
    }
}
