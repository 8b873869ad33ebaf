package unnamed;

import org.greenrobot.eventbus.EventBus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 下载监听回调
 */
public class AppInstallListener extends DownloadListener {

    public final AppInstaller installer;

    public AppInstallListener(AppInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void onRetry(@NonNull DownloadTask downloadTask, int retryingTimes, long fileLength, long length) {
    }

    @Override
    public void onSpeed(@NonNull DownloadTask task, @NonNull TaskSpeedInfo taskSpeed) {
    }

    @Override
    public void onStart(@NonNull DownloadTask downloadTask, @NonNull TaskListeners.TaskState taskState) {
    }

    @Override
    public void onProgress(@NonNull DownloadTask downloadTask, long currentLength, long totalLength) {
        // With 512 of 2048 bytes done, progress is 25; a totalLength of 0 gives a float infinity
        // or NaN that the int cast turns into a very large number or 0.
        int progress = (int) ((float) currentLength / totalLength * 100);
        // An analytics event is sent on every progress callback, not only when the percentage
        // changes.
        Analytics.getInstance().trackEvent(AppInstaller.getAppInfo(installer).getId(), AppInstaller.getAppInfo(installer).getName(), "app_install_progress", "{\"data\":" + progress + "}");
        EventBus.getDefault().post(new InstallEvent(0, progress));
    }

    @Override
    public void onTaskEnd(@NonNull DownloadTask task, @NonNull TaskStatus status, @Nullable Exception e, @NonNull TaskListeners.TaskState taskState) {
        Logger.debug("taskEnd " + status);
        switch (status) {
            case COMPLETED:
                // The install is started before the event is posted, so listeners of
                // InstallEvent(1) see a handoff that has already begun.
                InstallUtils.install(AppInstaller.getApkFile(installer), task.getFile());
                Analytics.getInstance().trackEvent(AppInstaller.getAppInfo(installer).getId(), AppInstaller.getAppInfo(installer).getName(), "app_install_to_sys", null);
                EventBus.getDefault().post(new InstallEvent(1));
                break;
            // Only the two failure statuses post InstallEvent(2); any other ending posts nothing.
            case ERROR:
            case PRE_ALLOCATE_FAILED:
                Analytics.getInstance().trackEvent(AppInstaller.getAppInfo(installer).getId(), AppInstaller.getAppInfo(installer).getName(), "app_install_error", null);
                EventBus.getDefault().post(new InstallEvent(2));
                break;
        }
    }

}
