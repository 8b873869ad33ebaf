package unnamed;

import android.view.View;

/**
 * One of PlayerActivity's modes: 0 video, 1 audio (lite), 2 picture display.
 */
public interface PlayerDelegate {
    int getType();

    View getContentView();

    void play(String title, String url);

    String getPlayingUrl();

    void destroy();
}
