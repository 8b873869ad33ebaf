package unnamed;

import com.dueeeke.videoplayer.player.VideoView;
import org.yy.cast.player.PlayerActivity;

/**
 * Reports playing (0), paused (1) and stopped (2) to the renderer; the controllers hand on completion
 * only when playback really ends, so it also closes the player.
 */
public class PlayStateHandler implements PlayStateListener {
    public final PlayerActivity activity;

    public PlayStateHandler(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        RendererService reporter = activity.reporter;
        switch (playState) {
            case VideoView.STATE_PLAYING:
                if (reporter != null) reporter.sendEvent(0);
                break;
            case VideoView.STATE_PAUSED:
                if (reporter != null) reporter.sendEvent(1);
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                if (reporter != null) reporter.sendEvent(2);
                activity.finish();
                break;
        }
    }
}
