// Stand-in for the leanback widget library (not served): RecyclerView adapter over an ArrayObjectAdapter.
package android.support.v17.leanback.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Every item is made and bound by the adapter's one presenter here, unlike leanback, which picks a
 * presenter per item through a PresenterSelector and gives each presenter its own view type.
 */
public class ItemBridgeAdapter extends RecyclerView.Adapter<ItemBridgeAdapter.ViewHolder> {
    private final ArrayObjectAdapter mAdapter;

    public ItemBridgeAdapter(ArrayObjectAdapter adapter) {
        mAdapter = adapter;
        adapter.mBridges.add(this);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final Presenter.ViewHolder mHolder;
        Object mItem;

        ViewHolder(Presenter.ViewHolder holder) {
            super(holder.view);
            mHolder = holder;
        }

        public Object getItem() {
            return mItem;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mAdapter.getPresenter().onCreateViewHolder(parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mItem = mAdapter.get(position);
        mAdapter.getPresenter().onBindViewHolder(holder.mHolder, holder.mItem);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        mAdapter.getPresenter().onUnbindViewHolder(holder.mHolder);
        holder.mItem = null;
    }

    @Override
    public int getItemCount() {
        return mAdapter.size();
    }
}
