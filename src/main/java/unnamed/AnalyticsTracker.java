/*
 * Sends user actions in a browser-style app as named Umeng events, some with a small string map of
 * attributes. init creates one shared tracker, and creating it calls UMConfigure.init with the
 * given context. preInit is a separate static call that creates no tracker. Callers then use
 * getInstance and call one track method per action; each builds a new HashMap and passes it, with
 * the stored context, to MobclickAgent.onEvent.
 */
package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {
    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    public static AnalyticsTracker instance;
    /**
     * The same context is sent with every event; the constructor sets it once.
     */
    public Context context;
    
    /**
     * Each construction initializes the SDK again, so create the tracker through init, which does
     * it only once.
     */
    public AnalyticsTracker(Context context) {
        this.context = context;
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY",
                "safa", 2, null);
    }

    /**
     * Synchronized so two threads calling at once still create only one tracker; calls after the
     * first ignore their context.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
    }

    /**
     * Leaves instance unset, so track methods still need init afterwards.
     */
    public static void preInit(Context context) {
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY",
                "safa");
    }

    /**
     * Returns null before init, and any track call on that null result throws
     * NullPointerException.
     */
    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void trackPhoneQrClick() {
        MobclickAgent.onEvent(context, "phone_qr_click");
    }

    public void trackUpdateClick() {
        MobclickAgent.onEvent(context, "update_click");
    }

    /**
     * Takes url first but stores it under key "url", so the map keys decide the meaning, not the
     * order of arguments.
     */
    public void trackWebQr(String url, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("url", url);
        MobclickAgent.onEvent(context, "web_qr", map);
    }

    public void trackInputUrl(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        MobclickAgent.onEvent(context, "input_url", map);
    }

    public void trackWebStar(String url, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("url", url);
        MobclickAgent.onEvent(context, "web_star", map);
    }

    public void trackWebParseChange(boolean isOpen) {
        Map<String, String> map = new HashMap<>();
        // On/off flags become strings under key "switch"; for example true gives {switch=open} and
        // false gives {switch=close}.
        map.put("switch", isOpen ? "open" : "close");
        MobclickAgent.onEvent(context, "web_parse_change", map);
    }

    public void trackTextSizeChange(String size) {
        Map<String, String> map = new HashMap<>();
        map.put("size", size);
        MobclickAgent.onEvent(context, "text_size_change", map);
    }


    public void trackAdSwitch(boolean isOpen) {
        Map<String, String> map = new HashMap<>();
        map.put("switch", isOpen ? "open" : "close");
        MobclickAgent.onEvent(context, "ad_switch", map);
    }

    public void trackFocusModeSwitch(boolean isOpen) {
        Map<String, String> map = new HashMap<>();
        map.put("switch", isOpen ? "open" : "close");
        MobclickAgent.onEvent(context, "focus_mode_switch", map);
    }

    /**
     * 切换模式的方式1 长OK 2 菜单
     * @param longOk 是否为长OK的方式
     */
    public void trackModeChange(boolean longOk) {
        Map<String, String> map = new HashMap<>();
        // Reuses the "switch" key, but sends "long_ok" for true and "menu" for false instead of
        // open/close.
        map.put("switch", longOk ? "long_ok": "menu");
        MobclickAgent.onEvent(context, "mode_change", map);
    }

    public void trackHistoryEnter(String url, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("url", url);
        MobclickAgent.onEvent(context, "history_enter", map);
    }

    public void trackPicGallery() {
        MobclickAgent.onEvent(context, "pic_gallery");
    }

    public void trackPicModeChange(boolean isOpen) {
        Map<String, String> map = new HashMap<>();
        map.put("switch", isOpen ? "open" : "close");
        MobclickAgent.onEvent(context, "pic_mode_change", map);
    }

    /**
     * Takes title before url, the opposite of trackWebQr and trackHistoryEnter; the keys "title"
     * and "url" keep the event correct.
     */
    public void trackWebStay(String title, String url) {
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("url", url);
        MobclickAgent.onEvent(context, "web_stay", map);
    }

    /**
     * Sends the search text and the engine's URL under the keys "keyword" and "engineUrl".
     */
    public void trackSearch(String keyword, String engineUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("engineUrl", engineUrl);
        MobclickAgent.onEvent(context, "search", map);
    }

    public void trackUserAgentChange(String userAgent) {
        Map<String, String> map = new HashMap<>();
        map.put("ua", userAgent);
        MobclickAgent.onEvent(context, "ua_change", map);
    }
}
