/*
 * Provides the full video player as player type 0. The constructor fits the shared VideoController
 * with its control components, and getContentView attaches that controller and places the shared
 * VideoView in the player layout. play sets the title, scale and URL before starting, and destroy
 * releases the VideoView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dueeeke.videoplayer.player.VideoView;

import org.yy.cast.player.component.ControlView;
import org.yy.cast.player.component.DecodeView;
import org.yy.cast.player.component.ErrorView;
import org.yy.cast.player.component.LoopView;
import org.yy.cast.player.component.MenuView;
import org.yy.cast.player.component.ScaleView;
import org.yy.cast.player.component.SpeedView;
import org.yy.cast.player.component.VideoController;
import org.yy.cast.player.component.selection.SelectionsView;
import org.yy.cast.tv.R;

/**
 * Type 0: the full video player, VideoController with all its components on the shared VideoView.
 */
public class VideoPlayerDelegate implements PlayerDelegate {
    public final VideoView videoView;
    public final VideoController controller;
    public final Context context;
    public String url;

    public VideoPlayerDelegate(VideoView videoView, VideoController controller, Context context) {
        this.videoView = videoView;
        this.controller = controller;
        this.context = context;
        // The controller outlives a delegate, so its components are added only once.
        if (controller.controlView == null) {
            controller.addControlComponent(new ControlView(context), new MenuView(context),
                    new SpeedView(context), new ScaleView(context), new LoopView(context),
                    new DecodeView(context), new ErrorView(context), new SelectionsView(context));
        }
    }

    /** Puts the shared VideoView into the player layout's container. */
    public static View buildContentView(Context context, VideoView videoView) {
        View root = LayoutInflater.from(context).inflate(R.layout.activity_player, null);
        // A View can have only one parent, so the shared VideoView is detached from its last
        // layout before it is added here, since addView would throw otherwise.
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        ((ViewGroup) root.findViewById(R.id.player_container)).addView(videoView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public View getContentView() {
        videoView.setVideoController(controller);
        return buildContentView(context, videoView);
    }

    @Override
    public void play(String title, String url) {
        // The URL is kept so that getPlayingUrl can report what this delegate last started.
        this.url = url;
        controller.controlView.setTitle(title);
        // The scale is read from the video_scale preference on each play, with 0 when unset, so a
        // change made elsewhere applies to the next video.
        videoView.setScreenScaleType(ConfigPrefs.getInt("video_scale", 0));
        // The URL is set before start, which then opens and plays it.
        videoView.setUrl(url);
        videoView.start();
    }

    @Override
    public String getPlayingUrl() {
        return url;
    }

    @Override
    public void destroy() {
        // Only the VideoView is released, and the controller keeps its components, so a later
        // delegate skips adding them again.
        videoView.release();
    }
}
