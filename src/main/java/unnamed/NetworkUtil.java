/*
 * Checks connectivity through the system ConnectivityManager, using the context supplied by
 * ToastUtil.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetworkUtil {

    /** True when the device has an active, connected network. */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) ToastUtil.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
