package unnamed;

import android.view.View;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.player.PlayerFactory;

import org.yy.cast.MainActivity;
import org.yy.cast.player.component.ErrorView;

/**
 * Error cover: plays again with ExoPlayer and keeps it as the decoder.
 */
public class ExoDecodeClickListener implements View.OnClickListener {
    public final ErrorView errorView;

    public ExoDecodeClickListener(ErrorView errorView) {
        this.errorView = errorView;
    }

    /** As DecodeView.onClick: release, swap the factory, start again, store the mode. */
    static void switchDecoder(ErrorView errorView, PlayerFactory factory, int mode) {
        errorView.setVisibility(View.GONE);
        ControlWrapper wrapper = errorView.mControlWrapper;
        wrapper.release();
        wrapper.setPlayerFactory(factory);
        wrapper.start();
        MainActivity.setDecodeMode(mode);
    }

    @Override
    public void onClick(View v) {
        switchDecoder(errorView, ExoMediaPlayerFactory.create(), 0);
    }
}
