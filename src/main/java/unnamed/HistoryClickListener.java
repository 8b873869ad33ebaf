/*
 * Click handler that starts the history screen from the main activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import org.yy.cast.MainActivity;
import org.yy.cast.history.HistoryActivity;

/**
 * Opens the history screen.
 */
public class HistoryClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public HistoryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Starts the screen from the activity itself, so no new-task flag is needed.
        activity.startActivity(new Intent(activity, HistoryActivity.class));
    }
}
