/*
 * Alert dialog about a video url found in a WebActivity. The positive button opens the player with
 * the url, title, page url and speed 1; the negative button only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.yy.cast.player.PlayerActivity;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

/**
 * 网页中发现视频时询问：用播放器播放，或取消留在网页
 */
public class PlayChoiceDialog extends AlertDialog {

    public PlayChoiceDialog(WebActivity activity, String url, String title, String webUrl) {
        super(activity);
        setTitle(R.string.web_found_video);
        // Without a title, the message is just the url; otherwise it shows the title and the url
        // on two lines.
        setMessage(title == null ? url : title + "\n" + url);
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.web_play),
                (dialog, which) -> PlayerActivity.launchWithWebUrl(activity, url, title, webUrl, 1f));
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.web_cancel),
                (dialog, which) -> dialog.dismiss());
    }
}
