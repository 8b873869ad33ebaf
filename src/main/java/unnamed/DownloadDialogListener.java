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

    /**
     * Resets the dialog to a running state: progress at 0, empty detail text, only the cancel
     * button shown.
     */
    @Override
    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model state) {
        DownloadDialog.getTitleView(dialog).setText(R.string.download_downloading);
        DownloadDialog.getHintView(dialog).setVisibility(View.GONE);
        DownloadDialog.getProgressBar(dialog).setVisibility(View.VISIBLE);
        DownloadDialog.getProgressBar(dialog).setProgress(0);
        DownloadDialog.getDetailText(dialog).setText("");
        DownloadDialog.getDetailText(dialog).setVisibility(View.VISIBLE);
        DownloadDialog.getActionButton(dialog).setVisibility(View.GONE);
        DownloadDialog.getCancelButton(dialog).setVisibility(View.VISIBLE);
    }

    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
        // The detail text shows the downloaded size before the total size.
        DownloadDialog.getDetailText(dialog).setText(FileSizeFormatter.format(currentOffset, true) + "/" + FileSizeFormatter.format(totalLength, true));
        DownloadDialog.updateProgress(dialog, DownloadDialog.getProgressBar(dialog), currentOffset, totalLength);
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause status, @Nullable Exception exception, @NonNull Listener1Assist.Listener1Model state) {
        switch (status) {
            case COMPLETED:
                DownloadDialog.getTitleView(dialog).setText(R.string.download_complete);
                // Only a name ending in "apk" gets an install action; any other completed file
                // just offers OK.
                if (DownloadDialog.getFileName(dialog).endsWith("apk")) {
                    DownloadDialog.getActionButton(dialog).setText(R.string.install);
                    DownloadDialog.getActionButton(dialog).setOnClickListener(new InstallClickListener(this,task));
                } else {
                    DownloadDialog.getActionButton(dialog).setText(R.string.ok);
                    DownloadDialog.getActionButton(dialog).setOnClickListener(new OkClickListener(this));
                }
                // On completion the action button replaces cancel, so exactly one of them is
                // visible.
                DownloadDialog.getActionButton(dialog).setVisibility(View.VISIBLE);
                DownloadDialog.getCancelButton(dialog).setVisibility(View.GONE);
                break;
            // Both failure statuses close the dialog after a toast; statuses not listed here, such
            // as canceled, leave the dialog as it is.
            case ERROR:
            case PRE_ALLOCATE_FAILED:
                ToastUtil.showToast("下载失败");
                dialog.dismiss();
                break;
            // A task or file already in use is shown as a repeat download and the dialog is
            // closed.
            case SAME_TASK_BUSY:
            case FILE_BUSY:
                ToastUtil.showToast("重复下载");
                dialog.dismiss();
                break;
        }
    }

}
