/*
 * Dismiss handler that clears the web activity's menuDialog field, so the activity no longer
 * refers to the dismissed dialog.
 */
package unnamed;

import android.content.DialogInterface;

import org.yy.cast.web.WebActivity;

public class WebActivityDismissListener implements DialogInterface.OnDismissListener {

    public final WebActivity activity;

    public WebActivityDismissListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.menuDialog = null;
    }
}
