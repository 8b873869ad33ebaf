package org.yy.cast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AnalyticsTracker;
import unnamed.FavoriteManager;
import unnamed.ProgressCache;
import unnamed.WebParseEngine;

/**
 * The application's start, as the runner makes it once before the test: a fresh install in a new process (each
 * test class runs in its own JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallSetsUpStoresAndPlayerButNoAnalyticsBeforeTheAgreement() {
        assertNull(AnalyticsTracker.getInstance());
        // what the screens and the player take from the start
        assertNotNull(FavoriteManager.getInstance());
        assertNotNull(WebParseEngine.getInstance());
        VideoViewConfig config = VideoViewManager.getConfig();
        assertTrue("the stored decoder, Exo when none is stored",
                config.getPlayerFactory() instanceof ExoMediaPlayerFactory);
        assertTrue("played videos resume where they stopped", config.getProgressManager() instanceof ProgressCache);
    }
}
