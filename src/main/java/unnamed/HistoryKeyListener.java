package unnamed;

import android.view.KeyEvent;
import android.view.View;

import org.yy.cast.history.HistoryAdapter;
import org.yy.cast.search.SearchHistoryAdapter;

/**
 * Remote keys on a history row: OK runs the row (searches the keyword, opens the record), MENU
 * opens its menu. Serves the keyword rows of SearchHistoryAdapter and the record rows of
 * HistoryAdapter.
 */
public class HistoryKeyListener implements View.OnKeyListener {
    public SearchHistoryAdapter.HistoryViewHolder keywordHolder;
    public SearchHistoryAdapter keywordAdapter;
    public HistoryAdapter.ViewHolder recordHolder;
    public HistoryAdapter recordAdapter;

    public HistoryKeyListener(SearchHistoryAdapter.HistoryViewHolder holder, SearchHistoryAdapter adapter) {
        this.keywordHolder = holder;
        this.keywordAdapter = adapter;
    }

    public HistoryKeyListener(HistoryAdapter.ViewHolder holder, HistoryAdapter adapter) {
        this.recordHolder = holder;
        this.recordAdapter = adapter;
    }

    public static boolean isOkKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ok = isOkKey(keyCode);
        if (!ok && keyCode != KeyEvent.KEYCODE_MENU) {
            return false;
        }
        // Both the down and the up are taken; the row acts once, on the up.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keywordHolder != null) {
                if (ok) {
                    keywordAdapter.listener.onSearch(keywordHolder.keyword);
                } else {
                    keywordAdapter.listener.showDialog(keywordHolder.keyword);
                }
            } else if (ok) {
                recordAdapter.itemClickListener.onItemClick(recordHolder.item);
            } else {
                recordAdapter.itemClickListener.onItemMenu(recordHolder.item);
            }
        }
        return true;
    }
}
