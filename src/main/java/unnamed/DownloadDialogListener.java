/*
 * Drives a DownloadDialog's views from okdownload callbacks and writes the views directly.
 * taskStart switches the dialog to its downloading layout, and progress updates the size text and
 * the bar. taskEnd either shows an action button suited to the file or closes the dialog with a
 * toast.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import org.yy.cast.tv.R;

/**
 * 下载回调
 */
public class DownloadDialogListener extends DownloadListener1 {

    public final DownloadDialog dialog;

    public DownloadDialogListener(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }

    @Override
    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
    }

    @Override
    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model state) {
        // Every view that an earlier run could have changed is reset here: the bar to 0, the
        // detail text to empty, the action button hidden and the cancel button shown.
        dialog.titleView.setText(R.string.download_downloading);
        dialog.hintView.setVisibility(View.GONE);
        dialog.progressBar.setVisibility(View.VISIBLE);
        dialog.progressBar.setProgress(0);
        dialog.detailText.setText("");
        dialog.detailText.setVisibility(View.VISIBLE);
        dialog.actionButton.setVisibility(View.GONE);
        dialog.cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
        // The detail text shows the downloaded size before the total size.
        dialog.detailText.setText(FileSizeFormatter.format(currentOffset, true) + "/" + FileSizeFormatter.format(totalLength, true));
        // The bar is set through dialog.updateProgress, which receives the raw byte counts rather
        // than a percentage.
        dialog.updateProgress(currentOffset, totalLength);
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause status, @Nullable Exception exception, @NonNull Listener1Assist.Listener1Model state) {
        switch (status) {
            case COMPLETED:
                dialog.titleView.setText(R.string.download_complete);
                // The choice rests on the dialog's fileName rather than on the downloaded file,
                // and any name ending in "apk" matches. The install listener receives the task so
                // that it can reach the file.
                if (dialog.fileName.endsWith("apk")) {
                    dialog.actionButton.setText(R.string.install);
                    dialog.actionButton.setOnClickListener(new InstallClickListener(this,task));
                } else {
                    dialog.actionButton.setText(R.string.ok);
                    dialog.actionButton.setOnClickListener(new OkClickListener(this));
                }
                dialog.actionButton.setVisibility(View.VISIBLE);
                dialog.cancelButton.setVisibility(View.GONE);
                break;
            case ERROR:
            case PRE_ALLOCATE_FAILED:
                // Failures and busy duplicates both end by closing the dialog, and only the toast
                // text differs. Causes not listed, such as CANCELED, leave the dialog as it is.
                ToastUtil.showToast("下载失败");
                dialog.dismiss();
                break;
            case SAME_TASK_BUSY:
            case FILE_BUSY:
                ToastUtil.showToast("重复下载");
                dialog.dismiss();
                break;
        }
    }

}
