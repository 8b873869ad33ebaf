package unnamed;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;

import org.yy.cast.MApplication;

/**
 * Page selectors for the video parser's page script, from the asset source_selectors.json: an
 * object per host (a parent domain also matches) and "*" for every other site.
 */
public class SourceSelectors {
    public static final String ASSET = "source_selectors.json";
    public static SourceSelectors instance;

    public JsonObject selectors = new JsonObject();

    public SourceSelectors(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET), "UTF-8")) {
            selectors = new JsonParser().parse(reader).getAsJsonObject();
        } catch (Exception e) {
            Logger.e("load " + ASSET + " " + e);
        }
    }

    public static synchronized SourceSelectors getInstance() {
        if (instance == null) {
            instance = new SourceSelectors(MApplication.appContext);
        }
        return instance;
    }

    /** The selectors as JSON text; "{}" when neither the host nor "*" has an entry. */
    public String getSourceSelectors(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        while (host != null) {
            if (selectors.has(host)) {
                return selectors.get(host).toString();
            }
            int dot = host.indexOf('.');
            host = dot < 0 ? null : host.substring(dot + 1);
        }
        return selectors.has("*") ? selectors.get("*").toString() : "{}";
    }
}
