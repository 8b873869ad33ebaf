/*
 * Fetches an update apk with okdownload into an app folder, shows its percent in a bar and a text,
 * and starts the installer when it completes. onCreate wires the views and starts the first
 * download; ProgressListener feeds showProgress and, at the end, sets apkFile and clears
 * downloading. The clickable text reads those two fields: a finished file is installed again, a
 * stopped download is restarted, a running one is left alone.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;

import org.yy.cast.tv.R;

/**
 * Downloads the new apk with progress and hands it to the installer. A forced update cannot be
 * dismissed; after a failure (or when the installer was left) a click on the message tries again.
 */
public class ForceUpdateDialog extends Dialog {
    public static final String APK_NAME = "update.apk";

    public final String apkUrl;
    public final boolean force;
    public DownloadTask task;
    public File apkFile;
    public boolean downloading;
    public TextView progressView;
    public ProgressBar progressBar;

    public ForceUpdateDialog(Context context, String apkUrl, boolean force) {
        super(context);
        this.apkUrl = apkUrl;
        this.force = force;
        // A forced dialog ignores the back key; touches outside never close it either way.
        setCancelable(!force);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_force_update);
        progressView = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.pb_download);
        progressView.setFocusable(true);
        // After a completed download a click reopens the installer; after a failure apkFile is
        // still null and downloading false, so the click starts a fresh download.
        progressView.setOnClickListener(v -> {
            if (apkFile != null) {
                ApkInstaller.install(getContext(), apkFile);
            } else if (!downloading) {
                download();
            }
        });
        // Cancelling (back key, only when not forced) also stops the transfer; taskEnd then sees
        // CANCELED and writes no failure text.
        setOnCancelListener(d -> {
            if (task != null) {
                task.cancel();
            }
        });
        progressView.requestFocus();
        download();
    }

    public final void download() {
        File dir = getContext().getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), "apk");
        }
        dir.mkdirs();
        // Set before enqueueing so a click during the transfer does not start a second task.
        downloading = true;
        showProgress(0);
        // Always saved as update.apk in the same folder, and setPassIfAlreadyCompleted(false)
        // fetches it again even if a finished copy exists there.
        task = new DownloadTask.Builder(apkUrl, dir)
                .setFilename(APK_NAME)
                .setPassIfAlreadyCompleted(false)
                .setMinIntervalMillisCallbackProcess(300)
                .build();
        task.enqueue(new ProgressListener());
    }

    public final void showProgress(int progress) {
        progressBar.setProgress(progress);
        progressView.setText(getContext().getString(R.string.update_downloading, progress));
    }

    /** Callbacks arrive on the main thread (okdownload's default). */
    public class ProgressListener extends DownloadListener1 {
        @Override
        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            // An unknown length leaves the display at its last value; 5242880 of 20971520 bytes
            // shows 25.
            if (totalLength > 0) {
                showProgress((int) (currentOffset * 100 / totalLength));
            }
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                            @NonNull Listener1Assist.Listener1Model model) {
            downloading = false;
            Logger.d("update download end " + cause + "," + realCause);
            // The path is also stored in UpdateChecker's shared instance; an optional update
            // closes after handing the file to the installer, while a forced one stays so its text
            // can reopen the installer.
            if (cause == EndCause.COMPLETED) {
                showProgress(100);
                apkFile = task.getFile();
                UpdateChecker.getInstance().apkPath = apkFile.getPath();
                ApkInstaller.install(getContext(), apkFile);
                if (!force) {
                    dismiss();
                }
            } else if (cause != EndCause.CANCELED) {
                progressView.setText(R.string.update_download_failed);
            }
        }
    }
}
