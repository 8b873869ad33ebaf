/*
 * Keeps searched keywords newest first and without duplicates, capped at MAX_SIZE, as a Gson JSON
 * array under KEY in ConfigPrefs. The constructor loads the list, and add and remove rewrite the
 * whole array after each change.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Searched keywords, newest first and each once, kept as JSON in ConfigPrefs across starts.
 */
public class SearchHistory {
    public static final String KEY = "search_history";
    public static final int MAX_SIZE = 30;

    public List<String> history;

    public SearchHistory() {
        String json = ConfigPrefs.getString(KEY);
        // Empty text, or JSON that parses to null, starts an empty list; copying into an ArrayList
        // keeps the list mutable.
        List<String> saved = TextUtils.isEmpty(json) ? null
                : new Gson().<List<String>>fromJson(json, new TypeToken<List<String>>() {}.getType());
        history = saved != null ? new ArrayList<>(saved) : new ArrayList<>();
    }

    /**
     * The live list: add and remove change it in place.
     */
    public List<String> getHistory() {
        return history;
    }

    public void add(String keyword) {
        // Moves a repeat to the front: with [b, a], add("a") gives [b], then [a, b]; a 31st entry
        // drops the oldest from the tail.
        history.remove(keyword);
        history.add(0, keyword);
        while (history.size() > MAX_SIZE) {
            history.remove(history.size() - 1);
        }
        save();
    }

    public void remove(String keyword) {
        // Saves only when the keyword was actually present.
        if (history.remove(keyword)) {
            save();
        }
    }

    public final void save() {
        ConfigPrefs.putString(KEY, new Gson().toJson(history));
    }
}
