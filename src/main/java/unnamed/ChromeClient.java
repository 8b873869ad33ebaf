/*
 * Passes each progress value to the WebActivity's bar.
 */
package unnamed;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.yy.cast.web.WebActivity;

/**
 * 网页加载进度显示在进度条上，加载完成后隐藏
 */
public class ChromeClient extends WebChromeClient {
    public final WebActivity activity;

    public ChromeClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        ProgressBar bar = activity.progressBar;
        // The bar may not be set up yet; progress is then ignored.
        if (bar == null) {
            return;
        }
        bar.setProgress(newProgress);
        // Shown for 0 to 99, hidden at 100.
        bar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }
}
