/*
 * Click handler that dismisses the dialog held by the given DownloadDialogListener and does
 * nothing else.
 */
package unnamed;

import android.view.View;

/**
 * 下载完成后点击“确定”：关闭对话框
 */
public class OkClickListener implements View.OnClickListener {
    public final DownloadDialogListener listener;

    public OkClickListener(DownloadDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.dialog.dismiss();
    }
}
