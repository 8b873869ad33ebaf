/*
 * Works on the VideoController's fields directly; the web parse engine then loads the chosen
 * episode.
 */
package unnamed;

import android.view.View;

import org.yy.cast.player.bean.Selection;
import org.yy.cast.player.component.VideoController;

/**
 * Plays a clicked episode: releases the player, shows loading and waits for the parsed url.
 */
public class ControllerSelectionClickListener implements SelectionClickListener {
    public final VideoController controller;

    public ControllerSelectionClickListener(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onSelectionClick(Selection selection) {
        // The running video is released before the new episode is chosen, so the old one stops.
        controller.mControlWrapper.release();
        controller.mLoadingProgress.setVisibility(View.VISIBLE);
        // The flag is set before select starts the parse.
        controller.waitingVideoUrl = true;
        controller.webParseEngine.select(selection);
        // Read after select, so the title is the new episode's.
        controller.controlView.setTitle(controller.webParseEngine.getTitle());
    }
}
