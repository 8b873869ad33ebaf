package org.yy.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.yy.cast.history.HistoryActivity;
import org.yy.cast.mirror.MirrorPlayActivity;
import org.yy.cast.player.PlayerActivity;
import org.yy.cast.search.SearchActivity;
import org.yy.cast.search.SearchSettingActivity;
import org.yy.cast.tv.R;
import org.yy.cast.web.GalleryActivity;
import org.yy.cast.web.ResourceActivity;
import org.yy.cast.web.WebActivity;

import unnamed.AnalyticsTracker;
import unnamed.ConfigPrefs;
import unnamed.UdpMessage;

/** The application and every screen start as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final MApplication app = (MApplication) RuntimeEnvironment.getApplication();

    /** A fresh install: the process-wide stores start empty, as in a new process. */
    @Before
    public void freshInstall() {
        ConfigPrefs.prefs = null;
        AnalyticsTracker.instance = null;
        app.onCreate();
    }

    @Test
    public void applicationStartsWithAndWithoutThePrivacyAgreement() {
        // nothing is collected before the user agrees
        assertNull(AnalyticsTracker.getInstance());
        assertNotNull(app.getProxyServer().getCurrentEngine());
        assertNotNull(MApplication.playerManager);

        ConfigPrefs.putBoolean("agree_privacy", true);
        app.onCreate();
        assertNotNull(AnalyticsTracker.getInstance());
    }

    /** Starts what the caller asked for, from the intent it built, and checks the screen shows its layout. */
    private Activity open(Runnable caller, int viewInLayout) {
        caller.run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        assertNotNull(cls.getSimpleName() + " shows its layout", activity.findViewById(viewInLayout));
        return activity;
    }

    @Test
    public void eachScreenStartsFromTheIntentItsCallersBuild() {
        ConfigPrefs.putBoolean("agree_privacy", true);
        app.onCreate();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertTrue(splash.isFinishing());
        Activity main = open(() -> { }, R.id.layout_search);
        assertEquals(MainActivity.class, main.getClass());
        open(() -> main.findViewById(R.id.layout_search).performClick(), R.id.edittext);
        open(() -> main.findViewById(R.id.layout_history).performClick(), R.id.rv_his);
        open(() -> app.startActivity(new Intent(app, SearchSettingActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)), R.id.recyclerview_pre);
        open(() -> WebActivity.start(app, "http://127.0.0.1/"), R.id.webview);
        open(() -> GalleryActivity.start(main, 0, new ArrayList<>(Arrays.asList("http://127.0.0.1/a.png"))),
                R.id.viewpager);
        open(() -> ResourceActivity.start(main, new ArrayList<>(Arrays.asList("http://127.0.0.1/a.m3u8")), "t",
                "http://127.0.0.1/"), R.id.switch_auto);
        // the player binds to the cast service, which runs the command server that the mirror screen answers through
        ServiceController<CastService> service = Robolectric.buildService(CastService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CastService.class),
                service.get().onBind(null));
        open(() -> PlayerActivity.launchWithSpeed(app, "http://127.0.0.1/a.mp4", "t", 1.0f), R.id.player_container);
        open(() -> MirrorPlayActivity.launch(app, UdpMessage.parse("{\"cmd\":\"mirror_start\"}", "127.0.0.1", 1)),
                R.id.screen_share_re_surface_view);
        service.destroy();
    }
}
