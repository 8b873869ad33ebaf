package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The video sniffer's page client: every request of the page goes to WebSniffer.sniffResource, and
 * once a page has loaded the page script (asset sniffer.js) is run in it once.
 */
public class SnifferWebViewClient extends WebViewClient {
    public static final String SCRIPT_ASSET = "sniffer.js";
    public static String script;

    public final WebSniffer sniffer;

    public SnifferWebViewClient(WebSniffer sniffer) {
        this.sniffer = sniffer;
    }

    public static synchronized String getScript(Context context) {
        if (script == null) {
            try (InputStream in = context.getAssets().open(SCRIPT_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                script = out.toString("UTF-8");
            } catch (Exception e) {
                Logger.e("load " + SCRIPT_ASSET + " " + e);
            }
        }
        return script;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        sniffer.ready = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // about:blank (stop) and other non-web pages get no script
        if (sniffer.ready || url == null || !url.startsWith("http")) {
            return;
        }
        sniffer.ready = true;
        String js = getScript(view.getContext());
        if (js != null) {
            view.evaluateJavascript(js, null);
        }
    }

    /** Links to other schemes (apps) are not followed by the hidden page. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return !url.startsWith("http:") && !url.startsWith("https:");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        sniffer.sniffResource(url);
        return null;
    }
}
