package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.yy.cast.SplashActivity;
import org.yy.cast.tv.R;

/**
 * Shows the privacy page on the splash: when the page cannot be loaded the bundled text is shown
 * instead, and the agree button gets the remote's focus back once the page is there.
 */
public class PrivacyWebViewClient extends WebViewClient {
    public final SplashActivity activity;

    public PrivacyWebViewClient(SplashActivity activity) {
        this.activity = activity;
    }

    /** Called for the page itself only, not for its images or scripts. */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.warn("privacy page failed " + errorCode + "," + description);
        view.loadDataWithBaseURL(null, activity.getString(R.string.privacy_content),
                "text/html", "utf-8", null);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.agreeButton != null) {
            activity.agreeButton.requestFocus();
        }
    }
}
