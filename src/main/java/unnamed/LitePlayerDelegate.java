/*
 * Audio mode of the player. getContentView attaches an AudioController to the given VideoView,
 * which happens only there. play stores the url, sets the controller's title and starts the
 * VideoView, and destroy releases the VideoView.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.dueeeke.videoplayer.player.VideoView;

import org.yy.cast.player.component.AudioController;

/**
 * Type 1: audio playback with AudioController (wave, seek bar, title) on the shared VideoView.
 */
public class LitePlayerDelegate implements PlayerDelegate {
    public final VideoView videoView;
    public final Context context;
    public final AudioController controller;
    public String url;

    public LitePlayerDelegate(VideoView videoView, Context context, PlayStateListener listener) {
        this.videoView = videoView;
        this.context = context;
        this.controller = new AudioController(context, listener);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public View getContentView() {
        videoView.setVideoController(controller);
        return VideoPlayerDelegate.buildContentView(context, videoView);
    }

    @Override
    public void play(String title, String url) {
        // Kept so getPlayingUrl can report it; it stays null until play is first called.
        this.url = url;
        controller.setTitle(title);
        videoView.setUrl(url);
        videoView.start();
    }

    @Override
    public String getPlayingUrl() {
        return url;
    }

    @Override
    public void destroy() {
        videoView.release();
    }
}
