/*
 * Rules live in one map from host key to url parts, built by setRules from the saved JSON at
 * construction and again from each downloaded list; isBlocked reads the current map. updateRules
 * asks for the config, and loadRules fetches the list only when the config's version differs from
 * the saved one, then saves data and version together.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yy.cast.base.api.ApiRetrofit;
import org.yy.cast.base.api.BaseBody;
import org.yy.cast.base.api.BaseRepository;
import org.yy.cast.base.api.BaseResponse;
import org.yy.cast.base.api.BaseSubscriber;
import org.yy.cast.rule.api.RuleApi;
import org.yy.cast.rule.api.bean.Rule;
import org.yy.cast.rule.api.bean.RuleConfig;
import org.yy.cast.rule.api.bean.RuleData;
import org.yy.cast.rule.api.bean.UrlConfig;

/**
 * Ad-block rules for the browser. A Rule's key is the page host it applies to ("*" or empty: every
 * page) and its ruleList holds url parts; a request whose url contains one of them is blocked.
 * The rules come from the server (RuleConfig.block gives the list's url and version), are kept in
 * the "block_rule" preferences and read from there at start.
 */
public class BlockRules {
    public static final String ALL_HOSTS = "*";

    public final SharedPreferences prefs;
    public final Gson gson = new Gson();
    public final BaseRepository repository = new BaseRepository();
    /** Replaced whole, never changed in place: the WebView's IO thread reads it without a lock. */
    public volatile Map<String, List<String>> rules = Collections.emptyMap();

    public BlockRules(Context context) {
        prefs = context.getSharedPreferences("block_rule", Context.MODE_PRIVATE);
        String json = prefs.getString("data", null);
        // Unreadable saved JSON is logged and skipped, leaving no rules until the next download.
        if (json != null) {
            try {
                setRules(gson.fromJson(json, RuleData.class));
            } catch (RuntimeException e) {
                Logger.warn("bad saved rules " + e);
            }
        }
    }

    public boolean isBlocked(String url, String host) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // One read of the volatile field, so the whole check uses one map even if setRules swaps
        // it meanwhile.
        Map<String, List<String>> current = rules;
        // Rules for every host are tried first; without a host only these apply.
        if (matches(current.get(ALL_HOSTS), url)) {
            return true;
        }
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (Map.Entry<String, List<String>> entry : current.entrySet()) {
            String key = entry.getKey();
            // A key matches the host itself or any subdomain: key "example.com" matches
            // "m.example.com" but not "badexample.com".
            if ((host.equals(key) || host.endsWith("." + key)) && matches(entry.getValue(), url)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matches(List<String> parts, String url) {
        if (parts != null) {
            for (String part : parts) {
                if (url.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setRules(RuleData data) {
        // A new map is filled and only then published, as the field's rule requires.
        Map<String, List<String>> map = new HashMap<>();
        if (data != null && data.list != null) {
            for (Rule rule : data.list) {
                // Null rules and rules without a list are skipped; null or empty parts are dropped
                // below.
                if (rule == null || rule.ruleList == null) {
                    continue;
                }
                // Rules sharing a key after trimming are merged into one list; an empty or null
                // key goes under "*".
                String key = TextUtils.isEmpty(rule.key) ? ALL_HOSTS : rule.key.trim();
                List<String> parts = map.get(key);
                if (parts == null) {
                    parts = new ArrayList<>();
                    map.put(key, parts);
                }
                for (String part : rule.ruleList) {
                    if (!TextUtils.isEmpty(part)) {
                        parts.add(part.trim());
                    }
                }
            }
        }
        rules = map;
    }

    /** Asks the server for the rule config and loads the block list when its version is new. */
    public void updateRules() {
        RuleApi api = ApiRetrofit.getInstance().getApi(RuleApi.class);
        repository.addSubscription(api.getRuleConfig(new BaseBody()),
                new BaseSubscriber<BaseResponse<RuleConfig>>() {
                    @Override
                    public void onSuccess(BaseResponse<RuleConfig> response) {
                        UrlConfig block = response.data == null ? null : response.data.block;
                        if (block == null || TextUtils.isEmpty(block.url)) {
                            return;
                        }
                        // A null version never counts as current, so such a list is loaded on
                        // every update.
                        if (block.version != null && block.version.equals(prefs.getString("version", null))) {
                            Logger.d("block rules up to date " + block.version);
                            return;
                        }
                        loadRules(api, block);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Logger.warn("rule config failed " + code + "," + message);
                    }
                });
    }

    public final void loadRules(RuleApi api, UrlConfig block) {
        repository.addSubscription(api.getRuleData(block.url), new BaseSubscriber<RuleData>() {
            @Override
            public void onSuccess(RuleData data) {
                setRules(data);
                // Data and version are saved only after a successful download, so a failed one
                // leaves the old version and is tried again on the next update.
                prefs.edit().putString("data", gson.toJson(data)).putString("version", block.version).apply();
                // The count is of host keys, "*" included.
                Logger.d("block rules " + block.version + ": " + rules.size() + " hosts");
            }

            @Override
            public void onError(int code, String message) {
                Logger.warn("rule list failed " + code + "," + message);
            }
        });
    }
}
