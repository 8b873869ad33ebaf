package unnamed;

import org.yy.cast.search.SearchSettingActivity;

/**
 * Answer of a custom engine's dialog: edit it in the add dialog, or delete it.
 */
public class SettingDialogListener implements SearchDialog.InputDialogCallback<SearchEngine> {
    public SearchSettingActivity activity;

    public SettingDialogListener(SearchSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(SearchEngine engine) {
        activity.showAddDialog(engine);
    }

    @Override
    public void onDelete(SearchEngine engine) {
        activity.removeEngine(engine);
    }
}
