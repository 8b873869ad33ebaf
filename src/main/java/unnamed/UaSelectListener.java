/*
 * Handles a pick in the user-agent option list for the main screen or the settings screen,
 * whichever constructor was used. It saves the choice, updates that screen and reports the
 * option's name to analytics.
 */
package unnamed;

import org.yy.cast.MainActivity;
import org.yy.cast.base.view.option.SelectionClickListener;
import org.yy.cast.setting.SettingsFragment;

/**
 * Stores the chosen browser user agent ("ua", 0-based) and shows it on the screen that asked.
 */
public class UaSelectListener implements SelectionClickListener {
    public MainActivity activity;
    public SettingsFragment fragment;

    public UaSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    public UaSelectListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOptionSelected(int position) {
        // Unlike text_size, the position is stored as it is, so the first option is saved as 0.
        ConfigPrefs.putInt("ua", position);
        String name;
        if (activity != null) {
            activity.uaIndex = position;
            name = activity.uaNames[position];
        } else {
            fragment.uaIndex = position;
            fragment.updateUaText();
            name = fragment.uaOptions[position];
        }
        AnalyticsTracker.getInstance().trackUserAgentChange(name);
    }
}
