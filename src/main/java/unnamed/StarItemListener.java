package unnamed;

import android.text.TextUtils;

import org.yy.cast.MainActivity;
import org.yy.cast.base.bean.Link;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

/**
 * A favourite on the main screen: a click opens the page, the menu key or a long press offers removal.
 */
public class StarItemListener {
    public final MainActivity activity;

    public StarItemListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(Link link) {
        WebActivity.start(activity, link.url);
    }

    public void onItemMenu(Link link) {
        String name = TextUtils.isEmpty(link.title) ? link.url : link.title;
        new ConfirmDialog(activity, activity.getString(R.string.star_remove_confirm, name),
                () -> FavoriteManager.getInstance().removeFavorite(link.url)).show();
    }
}
