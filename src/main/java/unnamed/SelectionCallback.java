/*
 * Links episode items to the selection state of a SelectionsView. isSelected compares an item with
 * the view's selected episode, and select moves the mark, redraws the affected rows and forwards
 * the click to the view's listener.
 */
package unnamed;

import org.yy.cast.player.bean.SelectableData;
import org.yy.cast.player.bean.Selection;
import org.yy.cast.player.component.selection.SelectionsView;

/**
 * An episode clicked in the panel: marks it and hands it to the panel's SelectionClickListener.
 */
public class SelectionCallback implements CallbackPresenter.SelectionListener {
    public final SelectionsView view;

    public SelectionCallback(SelectionsView view) {
        this.view = view;
    }

    @Override
    public boolean isSelected(SelectableData selection) {
        return ((Selection) selection).sameWith(view.selected);
    }

    @Override
    public void select(SelectableData data) {
        Selection selection = (Selection) data;
        Selection former = view.selected;
        view.selected = selection;
        // The old row is redrawn only when its source (rIndex) is the one listed now; otherwise
        // its index refers to another source's episodes.
        if (former != null && former.rIndex == view.sourceIndex) {
            view.selectionsAdapter.notifyItemRangeChanged(former.index, 1);
        }
        view.selectionsAdapter.notifyItemRangeChanged(selection.index, 1);
        if (view.selectionClickListener != null) {
            view.selectionClickListener.onSelectionClick(selection);
        }
    }
}
