package unnamed;

import android.view.View;

/**
 * Click handler that opens the given dialog through DownloadDialog.show.
 */
public class PlayerClickListener implements View.OnClickListener {
  public final DownloadDialog player;

  public PlayerClickListener(DownloadDialog player) {
    this.player = player;
  }

  @Override
  public void onClick(View view) {
    DownloadDialog.show(player);
  }
}
