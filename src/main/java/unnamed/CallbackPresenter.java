/*
 * Used with leanback adapters: each bound item gets its title, its selected mark from the
 * listener, and a click that calls listener.select with that item.
 */
package unnamed;

import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;

import org.yy.cast.player.bean.SelectableData;
import org.yy.cast.view.SelectedView;

/**
 * Shows SelectableData items as SelectedView rows; the listener marks the selected one and
 * handles clicks.
 */
public class CallbackPresenter extends Presenter {

    public interface SelectionListener {
        boolean isSelected(SelectableData data);

        void select(SelectableData data);
    }

    public final SelectionListener listener;

    public CallbackPresenter(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        SelectedView view = new SelectedView(parent.getContext());
        view.setClickable(true);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        SelectableData data = (SelectableData) item;
        SelectedView view = (SelectedView) viewHolder.view;
        view.setTitle(data.title);
        // isSelected is asked only at bind time, so a change of selection shows only after the
        // rows are bound again.
        view.setStatusSelected(listener.isSelected(data));
        view.setOnClickListener(v -> listener.select(data));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Clearing the click listener keeps a recycled view from selecting the item it showed
        // before.
        viewHolder.view.setOnClickListener(null);
    }
}
