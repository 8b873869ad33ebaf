package unnamed;

import android.view.View;

import org.yy.cast.player.component.ErrorView;

/**
 * Retry on the error cover: hides it and plays the same url again from where it stopped.
 */
public class RetryClickListener implements View.OnClickListener {
    public final ErrorView errorView;

    public RetryClickListener(ErrorView errorView) {
        this.errorView = errorView;
    }

    @Override
    public void onClick(View v) {
        errorView.setVisibility(View.GONE);
        errorView.mControlWrapper.replay(false);
    }
}
