package unnamed;

import android.text.TextUtils;

import org.yy.cast.MainActivity;
import org.yy.cast.update.api.bean.Version;
import org.yy.cast.web.WebActivity;

/**
 * The user agreed to a (not forced) update: open its web page if it has one, else download the apk.
 */
public class UpdateDialogListener implements ConfirmDialog.Listener {
    public final MainActivity activity;
    public final UpdateEvent event;

    public UpdateDialogListener(MainActivity activity, UpdateEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onConfirm() {
        Version version = event.getUpdateInfo();
        if (!TextUtils.isEmpty(version.webUrl)) {
            WebActivity.start(activity, version.webUrl);
        } else {
            activity.updateDialog = new ForceUpdateDialog(activity, version.apkUrl, false);
            activity.updateDialog.show();
        }
    }
}
