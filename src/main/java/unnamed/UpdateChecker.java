/*
 * A process-wide singleton that tracks an update check through idle, checking, failed and done
 * states, and keeps the path of a downloaded apk. check marks the state as checking, posts an
 * UpdateEvent, and starts a fetch with a callback bound to this instance. Every method
 * synchronizes on the instance.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

public class UpdateChecker {
    public final int STATE_IDLE = 0;
    public final int STATE_CHECKING = 1;
    public final int STATE_FAILED = 3;
    public final int STATE_DONE = 4;

    public int state = STATE_IDLE;
    public static UpdateChecker instance;

    synchronized public static UpdateChecker getInstance() {

        if (instance == null) {
            instance = new UpdateChecker();
        }

        return instance;
    }

    synchronized public final void setState(int state) {
        this.state = state;
    }

    synchronized public void check(boolean byUser) {
        // Automatic checks run only from idle. A user-initiated check may retry after a failure or
        // a finished check, but never while one is running.
        if (state != STATE_IDLE) {
            if (!byUser) {
                Logger.e("should not check again!");
                return;
            } else if (state == STATE_FAILED || state == STATE_DONE) {
                // retry
            } else {
                Logger.d("should not try to check when checking!");
                return;
            }
        }

        setState(STATE_CHECKING);
        UpdateEvent event = new UpdateEvent(2);
        EventBus.getDefault().post(event);

        new UpdateFetcher().fetch(new UpdateCheckCallback(this));
    }

    /**
     * Path of the downloaded new-version apk; set by the download when it completes.
     */
    public String apkPath;

    synchronized public boolean isChecking() {
        return state == STATE_CHECKING;
    }

    synchronized public String getApkPath() {
        return apkPath;
    }

    synchronized public boolean isNewVersionDownloaded() {
        return apkPath != null && new java.io.File(apkPath).isFile();
    }
}
