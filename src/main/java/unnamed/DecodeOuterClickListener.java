package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.yy.cast.player.component.DecodeView;
import org.yy.cast.tv.R;

/**
 * Decoder chooser: hands the url to an outside player, like ExternalPlayerClickListener.
 */
public class DecodeOuterClickListener implements View.OnClickListener {
    public final DecodeView decodeView;

    public DecodeOuterClickListener(DecodeView decodeView) {
        this.decodeView = decodeView;
    }

    @Override
    public void onClick(View v) {
        decodeView.setVisibility(View.GONE);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(decodeView.mControlWrapper.getUrl()), "video/*");
            // Starts in a new task, since the view's context need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            decodeView.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(R.string.no_outer_player);
        }
    }
}
