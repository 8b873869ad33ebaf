/*
 * Routes incoming URIs. http and https URIs open in WebActivity, and the custom tttp scheme can
 * add and select a search engine taken from its query parameters. handleUrl parses a string, and
 * handleUri wraps handleIntent so that any exception becomes false. findSubVideoUrl works apart
 * from these and pulls nested video URLs out of URL-encoded query values.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.yy.cast.MApplication;
import org.yy.cast.web.WebActivity;

public class UrlHandler {

    /**
     * Matches http or https followed by a dotted host name with a 2 to 6 letter suffix, or a
     * dotted IPv4 form, then optional ports and a path.
     */
    public static final Pattern VIDEO_URL_PATTERN = Pattern.compile("((http|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", Pattern.CASE_INSENSITIVE);
    public static final Pattern SUB_VIDEO_URL_PATTERN = Pattern.compile("\\=https?://.*((\\.m3u8)|(\\.mp4))");

    public static boolean handleUrl(String url, Context context) {
        Logger.d("handleUrl " + url);
        return handleUri(Uri.parse(url), context);
    }

    public static boolean handleIntent(Uri uri, Context context) {
        boolean handled = false;
        // Opaque URIs such as mailto:x are rejected because getQueryParameter, used for the tttp
        // scheme, only works on hierarchical URIs.
        if (uri == null || !uri.isHierarchical()) {
            Log.d("UrlHandler", "handleIntent uri=null or not Hierarchical");
            return false;
        }
        Log.d("UrlHandler", "handleIntent data=" + uri.toString());
        String scheme = uri.getScheme();
        // 0: https, 1: http, 2: tttp
        int schemeType = -1;
        // A switch on a null String throws NullPointerException, for example for a relative URI
        // with no scheme; handleUri catches it and returns false.
        switch (scheme) {
            case "https":
                schemeType = 0;
                break;
            case "http":
                schemeType = 1;
                break;
            case "tttp":
                schemeType = 2;
                break;
        }

        if (schemeType == 0 || schemeType == 1) {
            WebActivity.start(context, uri.toString());
            handled = true;
        } else if (schemeType == 2) {
            handled = handleInstallEngine(uri);
        }
        return handled;
    }

    public static String findSubVideoUrl(String str) {
        String result;
        Matcher matcher;
        try {
            result = URLDecoder.decode(str, "UTF-8");
            String url;
            try {
                matcher = SUB_VIDEO_URL_PATTERN.matcher(result);
                while (true) {
                    if (!matcher.find()) {
                        return str;
                    }
                    // substring(1) drops the leading equals sign that the pattern includes in its
                    // match.
                    url = matcher.group().substring(1);
                    Logger.d("findSubVideoUrl find " + url);
                    str = url;
                    matcher = SUB_VIDEO_URL_PATTERN.matcher(URLDecoder.decode(url, "UTF-8"));
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                url = str;
                e.printStackTrace();
                return url;
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            result = str;
            e.printStackTrace();
            return result;
            
        }
    }

    public static boolean handleUri(Uri uri, Context context) {
        try {
            return handleIntent(uri, context);
        } catch (Exception e) {
            Log.i("UrlHandler", "handleUriImp exception=" + e);
            return false;
        }
    }

    public static boolean handleInstallEngine(Uri uri) {
        String type = uri.getQueryParameter("type");
        // A tttp URI without a type parameter makes equals throw NullPointerException, which
        // handleUri turns into false.
        if (!type.equals("installSE")) {
            return false;
        }
        
        String name = uri.getQueryParameter("name");
        String url = uri.getQueryParameter("url");
        // The url template must contain %s, so q=%s passes while a URL with no %s is rejected.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url) || !url.contains("%s")) {
            return false;
        }
        AppData appData = ((MApplication) MApplication.appContext).getAppData();
        // The current time in milliseconds, as a string, is the third SearchEngine argument, so it
        // differs for each added engine.
        SearchEngine engine = new SearchEngine(name, url, "" + System.currentTimeMillis());
        appData.add(engine);
        // The engine is added before it is selected, so the new engine becomes the current choice
        // in AppData.
        appData.select(engine);
        return true;
    }

}
