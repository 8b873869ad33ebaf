/*
 * Handles taps in a WebActivity's page menu. It closes the menu dialog first, then dispatches on
 * the tapped view's id to search, favourites, the url dialog, back or forward, reload, quit, the
 * mode switch, the picture gallery or the resource list. It reads and changes the activity's
 * menuDialog, webView, focusMode and videoUrls directly.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.yy.cast.base.bean.Link;
import org.yy.cast.search.SearchActivity;
import org.yy.cast.tv.R;
import org.yy.cast.web.GalleryActivity;
import org.yy.cast.web.ResourceActivity;
import org.yy.cast.web.WebActivity;
import org.yy.cast.x5.X5WebView;

/**
 * 网页菜单的点击处理
 */
public class MenuClickListener implements View.OnClickListener {
    public final WebActivity activity;

    public MenuClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The menu may not exist yet, so a null dialog is skipped; every branch below runs after
        // this dismissal.
        if (activity.menuDialog != null) {
            activity.menuDialog.dismiss();
        }
        X5WebView webView = activity.webView;
        int id = v.getId();
        if (id == R.id.layout_search) {
            activity.startActivity(new Intent(activity, SearchActivity.class));
        } else if (id == R.id.layout_star) {
            // Saves the current page as a favourite from the web view's url and title, records it
            // for analytics and confirms with a toast.
            Link link = new Link();
            link.url = webView.getUrl();
            link.title = webView.getTitle();
            FavoriteManager.getInstance().addFavorite(link);
            AnalyticsTracker.getInstance().trackWebStar(link.url, link.title);
            ToastUtil.show(R.string.web_star_done);
        } else if (id == R.id.layout_qrcode) {
            activity.showUrlDialog();
        } else if (id == R.id.layout_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == R.id.layout_forward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == R.id.layout_refresh) {
            webView.reload();
        } else if (id == R.id.layout_quit) {
            activity.finish();
        } else if (id == R.id.layout_switch) {
            // While focus mode is on, a press only leaves it. Otherwise the press toggles mouse
            // mode and is tracked with false.
            if (activity.focusMode) {
                activity.focusMode = false;
                ToastUtil.show(R.string.web_leave_focus_mode);
            } else {
                activity.toggleMouseMode();
                AnalyticsTracker.getInstance().trackModeChange(false);
            }
        } else if (id == R.id.layout_picture) {
            ArrayList<String> images = activity.collectImageUrls();
            if (images.isEmpty()) {
                ToastUtil.show(R.string.web_no_picture);
            } else {
                GalleryActivity.start(activity, 0, images);
            }
        } else if (id == R.id.layout_resource) {
            // The video url list is copied into a new ArrayList before it goes to the resource
            // screen.
            ResourceActivity.start(activity, new ArrayList<String>(activity.videoUrls),
                    webView.getTitle(), webView.getUrl());
        }
    }
}
