/*
 * Keeps the four built-in search engines, the user's own engines and the selected one. The
 * constructor fills the presets, reads the custom list as JSON from the "custom" key, then looks
 * the saved "current" id up across both lists, falling back to the first preset. The current flag
 * is moved by setCurrent; setCurrentEngine also saves the id. Each change to the custom list
 * rewrites the whole list as JSON.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Preset and custom search engines and the current one. Custom engines and the current engine's
 * id are kept in the "search_engine" preferences; the lists handed out are the live ones.
 */
public class EngineManager {
    public final SharedPreferences prefs;
    public final Gson gson = new Gson();
    public final List<SearchEngine> presetEngines = new ArrayList<>();
    public List<SearchEngine> customEngines;
    public SearchEngine currentEngine;

    public EngineManager(Context context) {
        prefs = context.getSharedPreferences("search_engine", Context.MODE_PRIVATE);
        addPreset("百度", "https://www.baidu.com/s?wd=%s", "baidu");
        addPreset("必应", "https://cn.bing.com/search?q=%s", "bing");
        addPreset("搜狗", "https://www.sogou.com/web?query=%s", "sogou");
        addPreset("360搜索", "https://www.so.com/s?q=%s", "so360");
        // A stored value of JSON null makes Gson return null, which the check below turns into an
        // empty list.
        customEngines = gson.fromJson(prefs.getString("custom", "[]"),
                new TypeToken<ArrayList<SearchEngine>>() { }.getType());
        if (customEngines == null) {
            customEngines = new ArrayList<>();
        }
        SearchEngine current = findById(prefs.getString("current", null));
        setCurrent(current != null ? current : presetEngines.get(0));
    }

    public final void addPreset(String name, String url, String id) {
        SearchEngine engine = new SearchEngine(name, url, id);
        engine.preset = true;
        presetEngines.add(engine);
    }

    /**
     * Presets are searched first, so a custom engine with a preset's id is never found by id.
     */
    public final SearchEngine findById(String id) {
        if (id == null) {
            return null;
        }
        for (SearchEngine engine : presetEngines) {
            if (id.equals(engine.id)) {
                return engine;
            }
        }
        for (SearchEngine engine : customEngines) {
            if (id.equals(engine.id)) {
                return engine;
            }
        }
        return null;
    }

    public List<SearchEngine> getPresetEngines() {
        return presetEngines;
    }

    public List<SearchEngine> getCustomEngines() {
        return customEngines;
    }

    public SearchEngine getCurrentEngine() {
        return currentEngine;
    }

    public void setCurrentEngine(SearchEngine engine) {
        setCurrent(engine);
        prefs.edit().putString("current", engine.id).apply();
    }

    /**
     * Clears the flag on the old engine before setting it on the new one; unlike setCurrentEngine
     * it does not save, which lets the constructor restore the selection without rewriting
     * preferences.
     */
    public final void setCurrent(SearchEngine engine) {
        if (currentEngine != null) {
            currentEngine.current = false;
        }
        currentEngine = engine;
        engine.current = true;
    }

    public void addEngine(SearchEngine engine) {
        customEngines.add(engine);
        saveCustomEngines();
    }

    /** Saves an engine of the custom list after its name or url was changed. */
    public void updateEngine(SearchEngine engine) {
        // Writes the whole custom list, so the change is stored only if the edited object is the
        // one held in the list.
        saveCustomEngines();
    }

    /** Removes the custom engine at index; removing the current one makes the first preset current. */
    public void removeEngine(SearchEngine engine, int index) {
        // Removes by position; the current check below reads the passed engine, so it reflects the
        // removed one only when both refer to the same entry.
        customEngines.remove(index);
        saveCustomEngines();
        if (engine.current) {
            setCurrentEngine(presetEngines.get(0));
        }
    }

    public final void saveCustomEngines() {
        prefs.edit().putString("custom", gson.toJson(customEngines)).apply();
    }
}
