/*
 * Drives the browser's WebView for WebActivity. Each page start resets the activity's per-page
 * lists and applies the text size. Each page finish injects the activity's script, records history
 * and schedules the stay report. Each resource request is either blocked or passed to the activity
 * for sniffing, and links with other schemes are handed to UrlHandler.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

import org.yy.cast.web.WebActivity;

/**
 * 浏览器的 WebViewClient：广告拦截、视频嗅探、看图脚本注入、历史记录和字体大小
 */
public class ViewClient extends WebViewClient {
    /** 网页停留多久后上报 */
    public static final long STAY_REPORT_DELAY = 30 * 1000L;
    /** text_size 1-5 对应的缩放比例，1 最大 */
    public static final int[] TEXT_ZOOM = {200, 150, 100, 75, 50};

    public final WebActivity activity;

    public ViewClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.host = Uri.parse(url).getHost();
        activity.videoStarted = false;
        activity.imageUrls.clear();
        activity.videoUrls.clear();
        int size = ConfigPrefs.getInt("text_size", 2);
        // text_size is clamped to 1..5 before indexing, so the default 2 gives 150%, a stored 0
        // gives 200% and a stored 9 gives 50%.
        view.getSettings().setTextZoom(TEXT_ZOOM[Math.max(1, Math.min(size, TEXT_ZOOM.length)) - 1]);
        // This cancels the stay report of the page being left, so only a page that stays loaded
        // past the delay gets reported.
        activity.handler.removeCallbacks(activity.pendingTask);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String script = activity.injectedScript;
        if (!TextUtils.isEmpty(script)) {
            view.evaluateJavascript(script, null);
        }
        // startsWith "http" also matches https, and pages with other schemes are kept out of
        // history.
        if (url != null && url.startsWith("http")) {
            HistoryStore.getInstance(activity).add(view.getTitle(), url);
        }
        activity.handler.removeCallbacks(activity.pendingTask);
        activity.handler.postDelayed(activity.pendingTask, STAY_REPORT_DELAY);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Returning false lets the WebView load web links itself, while true means UrlHandler
            // took the URL and the WebView stays where it is.
            return false;
        }
        UrlHandler.handleUrl(url, activity);
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // WebView calls this off the main thread, so shouldBlock and handleResourceUrl run on a
        // background thread.
        if (activity.shouldBlock(url)) {
            Logger.d("block " + url);
            // A blocked request gets an empty text body instead of reaching the network.
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }
        activity.handleResourceUrl(url);
        return super.shouldInterceptRequest(view, request);
    }
}
