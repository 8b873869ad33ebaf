/*
 * Loads pages into its own X5 WebView and reports the videos it finds to a SniffListener.
 * sniffResource filters the resource URLs given to it, and the page script calls back through the
 * JsBridge registered as local_obj. Every listener call is posted to the Handler created in the
 * constructor, so the constructor must run on a thread with a Looper, and callbacks arrive on that
 * thread. currentUrl is volatile because bridge methods read it on a WebView background thread
 * while loadUrl writes it on the caller's thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Pattern;

import org.yy.cast.MApplication;
import org.yy.cast.player.bean.Video;
import org.yy.cast.x5.X5WebView;

public class WebSniffer {
    /**
     * Matches a URL whose part before any ? or # ends in an image extension, with an optional
     * query or fragment after it. "a/b.png?x=1" matches, while "a.png.mp4" and the upper-case
     * "a.PNG" do not.
     */
    public final static Pattern IMAGE_PATTERN = Pattern.compile("[^?#]*\\.(gif|jpeg|png|jpg|bmp)([?#].*)?");

    public WebView webView;
    public boolean ready = false;
    public volatile String currentUrl;
    public SniffListener listener;
    public Handler handler;
    public WebViewClient webViewClient = new SnifferWebViewClient(this);
    public AppData appModule;
    public SourceSelectors sourceSelectors;
    public String libPath;

    public WebSniffer(Context context, SniffListener listener) {
        this.listener = listener;
        // A Handler built with no arguments binds to the constructing thread's Looper and throws
        // if that thread has none.
        handler = new Handler();
        webView = new X5WebView(context);
        webView.setWebViewClient(webViewClient);
        // Makes the bridge available to page JavaScript as local_obj; only methods marked
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsBridge(), "local_obj");
        libPath = NativeLibs.getPath("libxjiagu.so");
        libPath = encode(libPath);
        appModule = ((MApplication) context.getApplicationContext()).getAppData();
        sourceSelectors = SourceSelectors.getInstance();
    }

    /**
     * Returns null for null input; otherwise it encodes with a new StringCoder on each call.
     */
    public final String encode(String content) {
        if (content == null) {
            return null;
        }
        StringCoder coder = new StringCoder();
        coder.setKey("REPLACE_WITH_KEY");
        return coder.encode(content);
    }

    public void loadUrl(String url) {
        Logger.d("load " + url);
        // Stored before loading, so getSourceSelectors answers for the page being loaded.
        currentUrl = url;
        webView.loadUrl(url);
    }

    public void stop() {
        Logger.d("stop ");
        // Loading a blank page stops the current page and its scripts but keeps the WebView for
        // later loads.
        webView.loadUrl("about:blank");
    }

    public void sniffResource(String resourceUrl) {
        // Scripts and stylesheets are dropped by suffix only, so "x.js?v=2" passes this check.
        if (resourceUrl.endsWith(".js") || resourceUrl.endsWith(".css")) {
            return;
        }
        // An image is a URL whose path ends in a picture extension; "/png-player/a.m3u8" is not.
        if (IMAGE_PATTERN.matcher(resourceUrl).matches()) {
            return;
        }
        // Only URLs that contain .m3u8 or .mp4 anywhere count as video; any other URL is dropped
        // without a report.
        if (resourceUrl.contains(".m3u8") || resourceUrl.contains(".mp4")) {
            // 不是一个图片, 判定为视频资源
            String sourceUrl = UrlHandler.findSubVideoUrl(resourceUrl);
            // Uses the embedded video URL that UrlHandler extracts, or the whole URL when it finds
            // none.
            if (!TextUtils.isEmpty(sourceUrl)) {
                resourceUrl = sourceUrl;
            }
            Logger.i("recordResource = " + resourceUrl);
            // Copied into an effectively final local because the lambda cannot capture the
            // reassigned parameter.
            String videoUrl = resourceUrl;
            handler.post(() -> {
                // The listener is checked again when the post runs, since the public field may
                // change between posting and running.
                if (listener != null) {
                    listener.onResourceFound(videoUrl);
                }
            });
        }
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, so each one that
     * reaches the listener posts to handler first.
     */
    class JsBridge {
        // the owning sniffer, read by EnableCastRunnable
        final WebSniffer sniffer = WebSniffer.this;

        public JsBridge() {
        }

        @JavascriptInterface
        public void onVideo(String data) {
            Logger.i("onVideo " + data);
            handler.post(() -> {
                if (listener != null) {
                    // The JSON is parsed on the handler's thread, and only when a listener is set.
                    Video video = JsonUtils.fromJson(data, Video.class);
                    listener.onVideoFound(video);
                }
            });
        }

        @JavascriptInterface
        public void onNoVideo() {
            handler.post(() -> {
                if (listener != null) {
                    listener.onNoVideo();
                }
            });
        }

        @JavascriptInterface
        public void log(String message) {
            Logger.d("enginelog: " + message);
        }

        @JavascriptInterface
        public String getSourceSelectors() {
            // Synchronous call: the string computed from currentUrl goes straight back to the
            // calling page script.
            String selectors = sourceSelectors.getSourceSelectors(currentUrl);
            Logger.d("getSourceSelectors " + selectors);
            return selectors;
        }

        @JavascriptInterface
        public void enableCastBtn(String videoUrl) {
            Logger.i("onSource " + videoUrl);
            // A playable <video> url found by the page script, handed to the listener like any other found url.
            handler.post(new EnableCastRunnable(this, videoUrl));
        }
    }

    /**
     * Every callback arrives on the handler's thread. It carries a video parsed from the page, a
     * report that no video was found, or a video URL as a string.
     */
    public interface SniffListener {
        void onVideoFound(Video video);

        void onNoVideo();

        void onResourceFound(String videoUrl);
    }
}
