/*
 * Runs MainActivity with the privacy agreement stored and clicks its tiles, option dialogs,
 * switches and favourites, then reads back the started activities, dialogs, list rows and stored
 * choices. setUp clears the static fields of the prefs, analytics, favourites and update checker,
 * re-initialising the first three, so each test starts from fresh objects; every controller that
 * start builds is torn down afterwards. rows lays a list out at a fixed size so its children exist
 * to click, and choose opens a tile's option dialog, reports the marked row and clicks another.
 */
package org.yy.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.yy.cast.base.bean.Link;
import org.yy.cast.history.HistoryActivity;
import org.yy.cast.search.SearchActivity;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

import unnamed.AnalyticsTracker;
import unnamed.ConfigPrefs;
import unnamed.FavoriteManager;
import unnamed.UpdateChecker;

/** The main screen: tiles, option lists, switches, back-to-exit, and the favourites grid. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MApplication app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = (MApplication) RuntimeEnvironment.getApplication();
        // Clearing prefs before init makes init load them again for this test; the stored
        // agreement lets AnalyticsTracker.init create a tracker.
        ConfigPrefs.prefs = null;
        ConfigPrefs.init(app);
        ConfigPrefs.putBoolean("agree_privacy", true);
        AnalyticsTracker.instance = null;
        AnalyticsTracker.init(app);
        FavoriteManager.instance = null;
        FavoriteManager.init(app);
        UpdateChecker.instance = null;
    }

    @After
    public void tearDown() {
        // Pausing, stopping and destroying every activity started in the test keeps it from
        // receiving favourite changes or posted work in later tests.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    private MainActivity start() {
        ActivityController<MainActivity> c =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        started.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static List<View> rows(ViewGroup list) {
        // Runs posted work for a second and then forces an 800 by 1600 layout, so the list
        // attaches rows for its items; only attached children are returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> titles(ViewGroup grid) {
        List<String> titles = new ArrayList<>();
        // Each row's tv_title text, in on-screen order.
        for (View row : rows(grid)) titles.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        return titles;
    }

    private static Link link(String title, String url) {
        Link link = new Link();
        link.title = title;
        link.url = url;
        return link;
    }

    /** Picks an option in the list a tile opens; returns the one shown as marked. */
    private int choose(MainActivity main, int tile, int pick) {
        main.findViewById(tile).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> options = rows((ViewGroup) dialog.findViewById(R.id.rv_option));
        // The index of the last row whose checkbox is selected, or -1 when none is.
        int marked = -1;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).findViewById(R.id.checkbox).isSelected()) marked = i;
        }
        options.get(pick).performClick();
        idle();
        // Picking an option also closes the dialog.
        assertFalse(dialog.isShowing());
        return marked;
    }

    @Test
    public void mainScreenTilesOptionsSwitchesAndService() {
        MainActivity main = start();
        // Starting the main screen also starts CastService.
        assertEquals(CastService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(((TextView) main.findViewById(R.id.tv_version)).getText().toString().contains("3.6"));

        main.findViewById(R.id.layout_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted());
        main.findViewById(R.id.layout_history).performClick();
        assertEquals(HistoryActivity.class.getName(), nextStarted());
        main.findViewById(R.id.layout_phone).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // stored choices are marked; new ones are stored under the keys the browser reads
        assertEquals(0, choose(main, R.id.layout_ua, 2));
        assertEquals(1, choose(main, R.id.layout_text_size, 0));
        assertEquals(2, choose(main, R.id.layout_ua, 1));
        assertEquals(0, choose(main, R.id.layout_text_size, 3));

        int[] switches = {R.id.switch_web_parse, R.id.switch_watch_pic, R.id.switch_ad_block, R.id.switch_focus_mode};
        int[] rows = {R.id.layout_web_parse, R.id.layout_watch_pic, R.id.layout_ad_block, R.id.layout_focus_mode};
        // Clicking each row flips its switch, and a second MainActivity reads the flipped values
        // back from storage.
        boolean[] defaults = {true, false, true, false};
        for (int i = 0; i < 4; i++) {
            assertEquals(defaults[i], main.findViewById(switches[i]).isSelected());
            main.findViewById(rows[i]).performClick();
            assertEquals(!defaults[i], main.findViewById(switches[i]).isSelected());
        }
        MainActivity next = start();
        for (int i = 0; i < 4; i++) {
            assertEquals(!defaults[i], next.findViewById(switches[i]).isSelected());
        }

        // the browser reads the last choices back: PC agent (ua 1), the zoom of option 4
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).setData(android.net.Uri.parse("http://127.0.0.1/a"))).setup();
        started.add(web);
        WebView view = web.get().webView;
        // The agent picked last, option 1, contains "Windows"; text size option 3 gives a zoom of
        // 75, applied when a page starts loading.
        assertTrue(view.getSettings().getUserAgentString().contains("Windows"));
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://127.0.0.1/a", null);
        assertEquals(75, view.getSettings().getTextZoom());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = start();
        main.onBackPressed();
        assertEquals(main.getString(R.string.more_back_press_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2100 ms after the first press the window has passed, so the next press only warns again;
        // a press 1900 ms after that falls inside the window and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void favouritesNewestFirstLiveClickAndRemove() {
        FavoriteManager favorites = FavoriteManager.getInstance();
        favorites.addFavorite(link("Old", "http://127.0.0.1/old"));
        // Moves the clock on so the two favourites get different times, which the newest-first
        // order depends on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        favorites.addFavorite(link("New", "http://127.0.0.1/new"));
        MainActivity main = start();
        RecyclerView grid = main.starGrid;
        assertEquals(List.of("New", "Old"), titles(grid));
        assertEquals(View.GONE, main.emptyView.getVisibility());

        // The grid follows adds and removes as they happen, without restarting the screen.
        favorites.addFavorite(link("Live", "http://127.0.0.1/live"));
        assertEquals(List.of("Live", "New", "Old"), titles(grid));
        favorites.removeFavorite("http://127.0.0.1/new");
        assertEquals(List.of("Live", "Old"), titles(grid));
        // one row per url: adding a stored one again moves it to the front
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Adding a stored url again keeps one row for it and moves that row to the front.
        favorites.addFavorite(link("Old", "http://127.0.0.1/old"));
        assertEquals(List.of("Old", "Live"), titles(grid));

        rows(grid).get(0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1/old", open.getDataString());

        // Each long click opens a confirmation whose OK removes the first row; two rounds empty
        // the grid and show the empty view.
        for (int i = 0; i < 2; i++) {
            rows(grid).get(0).performLongClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            idle();
        }
        assertEquals(View.VISIBLE, main.emptyView.getVisibility());

        // the next start with no favourites shows the empty view; the first added shows the grid
        MainActivity empty = start();
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        // A favourite with an empty title shows its url in the title.
        favorites.addFavorite(link("", "http://127.0.0.1/first"));
        assertEquals(View.VISIBLE, empty.starGrid.getVisibility());
        assertEquals(List.of("http://127.0.0.1/first"), titles(empty.starGrid));
    }
}
