package unnamed;

import android.view.View;

/**
 * The download dialog's start button: starts the download.
 */
public class StartDownloadClickListener implements View.OnClickListener {
  public final DownloadDialog dialog;

  public StartDownloadClickListener(DownloadDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    dialog.startDownload();
  }
}
