/*
 * Keeps the chosen source in the SelectionsView's sourceIndex. isSelected compares against that
 * index. select moves the index, refreshes the old and new rows, and then restarts playback from
 * the chosen Selection's webUrl.
 */
package unnamed;

import org.yy.cast.player.bean.SelectableData;
import org.yy.cast.player.bean.Selection;
import org.yy.cast.player.component.selection.SelectionsView;

/**
 * 资源选择监听
 */
public class SourceSelectionListener implements CallbackPresenter.SelectionListener {

    public final SelectionsView view;

    public SourceSelectionListener(SelectionsView view) {
        this.view = view;
    }

    @Override
    public boolean isSelected(SelectableData selectSource) {
        return view.sourceIndex == selectSource.index;
    }

    @Override
    public void select(SelectableData selectSource) {
        // The old index is saved first so that both rows can be refreshed. If the same source is
        // picked again, that one row is refreshed twice.
        int former = view.sourceIndex;
        view.sourceIndex = selectSource.index;
        view.sourcesAdapter.notifyItemRangeChanged(former, 1);
        view.sourcesAdapter.notifyItemRangeChanged(this.view.sourceIndex, 1);
        // The cast needs every argument to be a Selection; otherwise ClassCastException is thrown
        // after the index has already changed.
        Selection selection = (Selection) selectSource;
        view.mControlWrapper.release();
        view.mControlWrapper.setUrl(selection.webUrl);
        view.mControlWrapper.start();
    }

}
