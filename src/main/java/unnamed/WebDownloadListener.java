/*
 * Opens a DownloadDialog whenever the WebView reports a download, passing the URL, a guessed file
 * name and the reported length.
 */
package unnamed;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import org.yy.cast.web.WebActivity;

/**
 * 网页触发下载时打开下载对话框
 */
public class WebDownloadListener implements DownloadListener {
    public final WebActivity activity;

    public WebDownloadListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        Logger.d("onDownloadStart " + url);
        // The name is derived from the URL, the Content-Disposition header and the MIME type.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        new DownloadDialog(activity, url, fileName, contentLength).show();
    }
}
