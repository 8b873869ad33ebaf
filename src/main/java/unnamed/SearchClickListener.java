/*
 * Click handler that starts the search activity, using the main activity as both the intent's
 * context and its launcher.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import org.yy.cast.MainActivity;
import org.yy.cast.search.SearchActivity;

/**
 * Opens the search screen.
 */
public class SearchClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public SearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }
}
