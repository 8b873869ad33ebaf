/*
 * Launches SplashActivity from a launcher intent with prefs reloaded and no analytics tracker,
 * checking that a fresh install shows the privacy page with OK focused and opens nothing until a
 * button is pressed. OK stores the agreement, creates the tracker, opens MainActivity and
 * finishes, and the next start goes straight to MainActivity. Cancel finishes without storing the
 * agreement or creating the tracker.
 */
package org.yy.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.yy.cast.tv.R;

import unnamed.AnalyticsTracker;
import unnamed.ConfigPrefs;

/** App start: the privacy page on a fresh install, agree/cancel, and the next start straight to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private MApplication app;

    @Before
    public void setUp() {
        app = (MApplication) RuntimeEnvironment.getApplication();
        ConfigPrefs.prefs = null;
        ConfigPrefs.init(app);
        AnalyticsTracker.instance = null;
    }

    private static Intent launcher() {
        // An explicit launcher intent naming the splash class in the org.yy.cast.tv package.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("org.yy.cast.tv", SplashActivity.class.getName());
    }

    @Test
    public void freshInstallAgreeOpensMainAndNextStartSkipsPrivacy() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.webview).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_cancel).getVisibility());
        assertTrue(splash.findViewById(R.id.btn_ok).hasFocus());
        // Nothing is opened until one of the buttons is pressed.
        assertNull(shadowOf(app).getNextStartedActivity());

        splash.findViewById(R.id.btn_ok).performClick();
        assertNotNull(AnalyticsTracker.getInstance());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the next start: finish() in onCreate skips the rest of the lifecycle, as on a device
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launcher()).create().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void cancelClosesWithoutAgreeing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        splash.findViewById(R.id.btn_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Cancel leaves the agreement unstored, so the next start shows the privacy page again.
        assertFalse(ConfigPrefs.getBoolean("agree_privacy"));
        assertNull(AnalyticsTracker.getInstance());
    }
}
