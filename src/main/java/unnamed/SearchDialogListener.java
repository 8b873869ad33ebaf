package unnamed;

import android.view.View;

import org.yy.cast.search.SearchActivity;

/**
 * Answer of a keyword's dialog on the search screen: search it, or delete it from the history.
 */
public class SearchDialogListener implements SearchDialog.InputDialogCallback<String> {
    public SearchActivity activity;

    public SearchDialogListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(String keyword) {
        activity.search(keyword);
    }

    @Override
    public void onDelete(String keyword) {
        // The adapter shows the history's live list, so it only needs to be told.
        activity.historyStore.remove(keyword);
        activity.historyView.getAdapter().notifyDataSetChanged();
        if (activity.historyStore.getHistory().isEmpty()) {
            activity.tipView.setVisibility(View.GONE);
            activity.searchEdit.requestFocus();
        }
    }
}
