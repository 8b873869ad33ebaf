/*
 * Turns okdownload callbacks for an app download into two outputs: a notify message sent through
 * BaseCommandHandler to the client IP and port held in installer.event, and an InstallEvent posted
 * on the default EventBus. Progress goes out as "app_install_progress" with a small JSON body. A
 * completed download is handed to ApkInstaller and reported as "app_install_to_sys", while ERROR
 * and PRE_ALLOCATE_FAILED are reported as "app_install_error". connected, retry and taskStart do
 * nothing. installer must already hold its context and event, since every reporting path reads
 * them.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

/**
 * 下载监听回调
 */
public class AppInstallListener extends DownloadListener1 {

    public final AppInstaller installer;

    public AppInstallListener(AppInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void connected(@NonNull DownloadTask downloadTask, int blockCount, long currentOffset, long totalLength) {
    }

    @Override
    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
    }

    @Override
    public void taskStart(@NonNull DownloadTask downloadTask, @NonNull Listener1Assist.Listener1Model taskState) {
    }

    @Override
    public void progress(@NonNull DownloadTask downloadTask, long currentLength, long totalLength) {
        // With 512 of 2048 bytes done, progress is 25; with no length from the server there is no
        // percentage to report.
        if (totalLength <= 0) {
            return;
        }
        // The float division happens before the multiply by 100, and the cast truncates, so 1023
        // of 2048 gives 49.95 and reports 49, not 50.
        int progress = (int) ((float) currentLength / totalLength * 100);
        // The phone is notified on every progress callback, not only when the percentage
        // changes.
        BaseCommandHandler.getInstance().sendNotify(installer.event.getData().getClientIp(), installer.event.getData().getPort(), "app_install_progress", "{\"data\":" + progress + "}");
        // A first argument of 0 goes with a percentage here, 1 goes with the hand-off to the
        // installer, and 2 goes with failure, as used in taskEnd.
        EventBus.getDefault().post(new InstallEvent(0, progress));
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause status, @Nullable Exception e, @NonNull Listener1Assist.Listener1Model taskState) {
        Logger.d("taskEnd " + status);
        // Causes not listed, such as CANCELED, send no notify and post no event, so the client
        // receives no final message for them.
        switch (status) {
            case COMPLETED:
                // The install is started before the client is notified, so "app_install_to_sys"
                // says only that the file was passed on, not that the install finished.
                ApkInstaller.install(installer.context, task.getFile());
                BaseCommandHandler.getInstance().sendNotify(installer.event.getData().getClientIp(), installer.event.getData().getPort(), "app_install_to_sys", null);
                EventBus.getDefault().post(new InstallEvent(1));
                break;
            case ERROR:
            case PRE_ALLOCATE_FAILED:
                BaseCommandHandler.getInstance().sendNotify(installer.event.getData().getClientIp(), installer.event.getData().getPort(), "app_install_error", null);
                EventBus.getDefault().post(new InstallEvent(2));
                break;
        }
    }

}
