package unnamed;

import android.view.View;

import org.yy.cast.search.SearchSettingActivity;

/**
 * Takes the add dialog's input: updates the engine being edited, or adds a new custom engine,
 * then reloads the grids and shows the custom one.
 */
public class AddEngineCallback {
    public SearchSettingActivity activity;
    /** The engine being edited, null when adding. */
    public SearchEngine engine;

    public AddEngineCallback(SearchSettingActivity activity, SearchEngine engine) {
        this.activity = activity;
        this.engine = engine;
    }

    public void onInput(String name, String url) {
        if (engine != null) {
            engine.setName(name);
            engine.setUrl(url);
            activity.engineManager.updateEngine(engine);
        } else {
            activity.engineManager.addEngine(new SearchEngine(name, url));
        }
        activity.loadEngines();
        activity.selfView.setVisibility(View.VISIBLE);
    }
}
