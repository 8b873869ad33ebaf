/*
 * Install button after a web download: hands the task's file to the installer and closes the
 * download dialog.
 */
package unnamed;

import android.view.View;

import com.liulishuo.okdownload.DownloadTask;

/**
 * 下载完成后点击“安装”：安装下载好的 apk 并关闭对话框
 */
public class InstallClickListener implements View.OnClickListener {
    public final DownloadDialogListener listener;
    public final DownloadTask task;

    public InstallClickListener(DownloadDialogListener listener, DownloadTask task) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        // With no file the dialog still closes, without installing.
        if (task.getFile() != null) {
            ApkInstaller.install(listener.dialog.getContext(), task.getFile());
        }
        listener.dialog.dismiss();
    }
}
