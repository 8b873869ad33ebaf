package unnamed;

import android.view.View;

import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;

import org.yy.cast.player.component.ErrorView;

/**
 * Error cover: plays again with IjkPlayer and keeps it as the decoder.
 */
public class IjkDecodeClickListener implements View.OnClickListener {
    public final ErrorView errorView;

    public IjkDecodeClickListener(ErrorView errorView) {
        this.errorView = errorView;
    }

    @Override
    public void onClick(View v) {
        ExoDecodeClickListener.switchDecoder(errorView, IjkPlayerFactory.create(), 1);
    }
}
