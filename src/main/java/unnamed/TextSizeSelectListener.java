/*
 * Handles a pick in the text-size option list for either the main screen or the settings screen,
 * whichever constructor was used. It stores the choice, copies it to that screen's textSizeIndex
 * and reports the option's display name to the analytics tracker.
 */
package unnamed;

import org.yy.cast.MainActivity;
import org.yy.cast.base.view.option.SelectionClickListener;
import org.yy.cast.setting.SettingsFragment;

/**
 * Stores the chosen web text size ("text_size", 1-based) and shows it on the screen that asked.
 */
public class TextSizeSelectListener implements SelectionClickListener {
    public MainActivity activity;
    public SettingsFragment fragment;

    public TextSizeSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    public TextSizeSelectListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOptionSelected(int position) {
        // The preference is 1-based, so position 0 is stored as 1, which ViewClient turns into
        // TEXT_ZOOM[0], a 200% text zoom.
        int index = position + 1;
        ConfigPrefs.putInt("text_size", index);
        String name;
        // Only one of the two fields is set, so a null activity means the fragment constructor was
        // used.
        if (activity != null) {
            activity.textSizeIndex = index;
            name = activity.textSizeNames[position];
        } else {
            fragment.textSizeIndex = index;
            fragment.updateTextSizeText();
            name = fragment.textSizeOptions[position];
        }
        AnalyticsTracker.getInstance().trackTextSizeChange(name);
    }
}
