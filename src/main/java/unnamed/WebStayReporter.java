/*
 * Runnable that sends the WebView's current title and URL as a web_stay event;
 * AnalyticsTracker.init must have run first.
 */
package unnamed;

import org.yy.cast.web.WebActivity;

public class WebStayReporter implements Runnable {
    public final WebActivity activity;

    public WebStayReporter(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AnalyticsTracker.getInstance().trackWebStay(activity.webView.getTitle(),
                activity.webView.getUrl());
    }
}
