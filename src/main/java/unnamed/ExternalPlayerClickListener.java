/*
 * Hides the error view and hands the current video URL to an external player through an
 * ACTION_VIEW intent. If starting that activity fails, a toast is shown instead.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.yy.cast.player.component.ErrorView;
import org.yy.cast.tv.R;

public class ExternalPlayerClickListener implements View.OnClickListener {
  public final ErrorView errorView;

  public ExternalPlayerClickListener(ErrorView errorView) {
    this.errorView = errorView;
  }

  @Override
  public void onClick(View v) {
    errorView.setVisibility(View.GONE);
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      Uri uri = Uri.parse(errorView.mControlWrapper.getUrl());
      intent.setDataAndType(uri, "video/*");
      // Needed because the view's context is not guaranteed to be an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      errorView.getContext().startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.show(R.string.no_outer_player);
    }
  }
}
