/*
 * Marks a clicked source in a SelectionsView by its index, redraws the old and new source rows,
 * then has the view rebuild the episode list.
 */
package unnamed;

import org.yy.cast.player.bean.SelectableData;
import org.yy.cast.player.component.selection.SelectionsView;

/**
 * A parsed source clicked in the panel: marks it and lists its episodes.
 */
public class SourceCallback implements CallbackPresenter.SelectionListener {
    public final SelectionsView view;

    public SourceCallback(SelectionsView view) {
        this.view = view;
    }

    @Override
    public boolean isSelected(SelectableData source) {
        return view.sourceIndex == source.index;
    }

    @Override
    public void select(SelectableData source) {
        int former = view.sourceIndex;
        view.sourceIndex = source.index;
        // Clicking the current source again notifies the same row twice and still rebuilds the
        // episodes.
        view.sourcesAdapter.notifyItemRangeChanged(former, 1);
        view.sourcesAdapter.notifyItemRangeChanged(view.sourceIndex, 1);
        view.updateSelections();
    }
}
