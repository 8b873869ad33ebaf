/*
 * Shows a web download as a dialog: first the file name and size with a start button, then, once
 * startDownload runs, an okdownload task whose listener gets this dialog and can push progress
 * through updateProgress. The views exist only after onCreate, so updateProgress and the listeners
 * must run after the dialog is shown. Dismissing cancels any task, so closing the dialog stops the
 * download.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.okdownload.DownloadTask;

import java.io.File;

import org.yy.cast.tv.R;

/**
 * 网页下载对话框：先确认文件，点击下载后显示进度，完成后可安装 apk
 */
public class DownloadDialog extends Dialog {
    public final String url;
    public final String fileName;
    public final long contentLength;
    public TextView titleView;
    public TextView hintView;
    public ProgressBar progressBar;
    public TextView detailText;
    public Button actionButton;
    public Button cancelButton;
    public DownloadTask task;

    public DownloadDialog(Context context, String url, String fileName, long contentLength) {
        super(context);
        this.url = url;
        this.fileName = fileName;
        this.contentLength = contentLength;
    }

    /**
     * Scales to a percent: 750 of 3000 bytes gives 25. An unknown total (0 or less) leaves the bar
     * as it is.
     */
    public void updateProgress(long current, long total) {
        if (total > 0) {
            progressBar.setMax(100);
            progressBar.setProgress((int) (current * 100 / total));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download);
        titleView = findViewById(R.id.tv_title);
        hintView = findViewById(R.id.tv_hint);
        progressBar = findViewById(R.id.progress_bar);
        detailText = findViewById(R.id.tv_detail);
        actionButton = findViewById(R.id.btn_action);
        cancelButton = findViewById(R.id.btn_cancel);

        titleView.setText(R.string.download_title);
        // An unknown length (0 or less) gives an empty size in the hint; 1536 gives "1.5 kB" in SI
        // units.
        String size = contentLength > 0 ? FileSizeFormatter.format(contentLength, true) : "";
        hintView.setText(getContext().getString(R.string.download_hint, fileName, size));
        progressBar.setVisibility(View.GONE);
        detailText.setVisibility(View.GONE);
        actionButton.setText(R.string.download_start);
        actionButton.setOnClickListener(new StartDownloadClickListener(this));
        actionButton.requestFocus();
        cancelButton.setOnClickListener(v -> dismiss());
    }

    public final void startDownload() {
        // Prefers the app's external downloads folder and falls back to files/download in internal
        // storage when no external storage is available.
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), "download");
        }
        dir.mkdirs();
        // Progress callbacks come at most every 300 ms, and a finished file under this name is
        // fetched again rather than skipped.
        task = new DownloadTask.Builder(url, dir)
                .setFilename(fileName)
                .setMinIntervalMillisCallbackProcess(300)
                .setPassIfAlreadyCompleted(false)
                .build();
        task.enqueue(new DownloadDialogListener(this));
    }

    @Override
    public void dismiss() {
        if (task != null) {
            task.cancel();
        }
        super.dismiss();
    }
}
