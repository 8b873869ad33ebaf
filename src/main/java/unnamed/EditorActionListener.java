package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import org.yy.cast.search.SearchActivity;

/**
 * The keyboard's action key (or Enter) in the search box does what the enter button does.
 */
public class EditorActionListener implements TextView.OnEditorActionListener {
    public SearchActivity activity;

    public EditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter comes as down then up: act on the down only.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.enterButton.performClick();
        }
        return true;
    }
}
