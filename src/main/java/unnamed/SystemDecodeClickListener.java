package unnamed;

import android.view.View;

import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory;

import org.yy.cast.player.component.ErrorView;

/**
 * Error cover: plays again with the system MediaPlayer and keeps it as the decoder.
 */
public class SystemDecodeClickListener implements View.OnClickListener {
    public final ErrorView errorView;

    public SystemDecodeClickListener(ErrorView errorView) {
        this.errorView = errorView;
    }

    @Override
    public void onClick(View v) {
        ExoDecodeClickListener.switchDecoder(errorView, AndroidMediaPlayerFactory.create(), 2);
    }
}
