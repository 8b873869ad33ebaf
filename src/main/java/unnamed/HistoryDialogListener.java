package unnamed;

import org.yy.cast.base.bean.Link;
import org.yy.cast.history.HistoryActivity;

/**
 * Answer of a visited page's dialog: open the page, or delete it from the history (the store's
 * event then refreshes the screen).
 */
public class HistoryDialogListener implements SearchDialog.InputDialogCallback<Link> {
    public HistoryActivity activity;

    public HistoryDialogListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Link link) {
        activity.onItemClick(link);
    }

    @Override
    public void onDelete(Link link) {
        activity.historyStore.delete(link.url);
    }
}
