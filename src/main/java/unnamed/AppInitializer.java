package unnamed;

import android.content.pm.ApplicationInfo;

import rx.plugins.RxJavaHooks;

/**
 * Start-up work that needs only ToastUtil's context, run by MApplication right after it.
 */
public class AppInitializer {

    public static void init() {
        // Debug and info lines (request and response bodies among them) only in debuggable builds.
        Logger.enabled = (ToastUtil.getContext().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // A background request that fails where no subscriber takes the error is logged instead
        // of ending the app.
        RxJavaHooks.setOnError(e -> Logger.e("rx error " + e));
    }
}
