/*
 * Loads pages in WebActivity and then reads and changes them through HistoryActivity, all in one
 * Robolectric application. setUp clears the ConfigPrefs, AnalyticsTracker and HistoryStore statics
 * so that they are rebuilt for each test. Every activity opened through start is recorded and torn
 * down after the test. Rows are read by laying the RecyclerView out at 1920 × 1080 and asking its
 * layout manager for the view at a position.
 */
package org.yy.cast.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

import unnamed.AnalyticsTracker;
import unnamed.ConfigPrefs;
import unnamed.HistoryStore;

/** Pages the browser finishes loading are recorded; the history screen lists, opens and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConfigPrefs.prefs = null;
        ConfigPrefs.init(app);
        AnalyticsTracker.instance = null;
        AnalyticsTracker.init(app);
        HistoryStore.instance = null;
        HistoryStore.dbHelper = null;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    /**
     * The main looper is idled after setup, so work the activity posted while starting is done
     * before the caller reads its views.
     */
    private <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebActivity browser(String url) {
        Intent intent = new Intent(app, WebActivity.class).setData(android.net.Uri.parse(url));
        WebActivity web = start(WebActivity.class, intent);
        shadowOf(web.webView).performSuccessfulPageLoadClientCallbacks(); // each later load finishes
        return web;
    }

    private static void load(WebActivity web, String url) throws InterruptedException {
        Thread.sleep(5); // pages are visited at different times
        web.webView.loadUrl(url);
        // Pending main-looper work runs before the next step, so the effects of the load are in
        // place.
        idle();
    }

    private HistoryActivity history() {
        return start(HistoryActivity.class, new Intent(app, HistoryActivity.class));
    }

    private static View row(HistoryActivity h, int i) {
        RecyclerView grid = h.gridView;
        // Measure and layout run on every call, so rows for items added since the last call exist;
        // a position beyond the 1920 × 1080 viewport gives null.
        grid.measure(1920, 1080);
        grid.layout(0, 0, 1920, 1080);
        return grid.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void loadedPagesAreListedNewestFirstOpenedDeletedAndFollowedWhileOpen() throws Exception {
        // The yyyy-MM-dd HH:mm format sorts as text in time order, so compareTo can check that the
        // row's minute falls between before and after.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String before = day.format(new Date());
        WebActivity web = browser("https://a.test/1");
        load(web, "https://a.test/1");
        load(web, "https://b.test/2");
        String after = day.format(new Date());

        HistoryActivity h = history();
        assertEquals(View.GONE, h.emptyView.getVisibility());
        // b.test/2 was loaded last, so it is first.
        assertEquals("[https://b.test/2, https://a.test/1]", rows(h));
        String date = text(row(h, 0), R.id.tv_date);
        assertTrue(date, date.compareTo(before) >= 0 && date.compareTo(after) <= 0);

        row(h, 1).performClick();
        Intent open = shadowOf(h).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://a.test/1", open.getDataString());

        // The history screen, left open, picks up a load made after it was shown.
        load(web, "https://c.test/3"); // the screen is still open
        assertEquals("[https://c.test/3, https://b.test/2, https://a.test/1]", rows(h));

        row(h, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        idle();
        assertEquals("[https://c.test/3, https://a.test/1]", rows(h));
        // A fresh history screen shows the same two rows, so the delete reached the store and not
        // only the list on screen.
        assertEquals("[https://c.test/3, https://a.test/1]", rows(history()));
    }

    /** The rows' titles, top down: a page without a title shows its url. */
    private static String rows(HistoryActivity h) {
        List<String> rows = new ArrayList<>();
        // Each position is looked up through row, so all items must fit the 1920 × 1080 layout.
        for (int i = 0; i < h.gridView.getAdapter().getItemCount(); i++) {
            rows.add(text(row(h, i), R.id.tv_title));
        }
        return rows.toString();
    }

    @Test
    public void onlyWebPagesAreRecordedOnceEachAndTheEmptyViewFollowsTheList() throws Exception {
        HistoryActivity h = history();
        assertEquals(View.VISIBLE, h.emptyView.getVisibility());

        WebActivity web = browser("about:blank");
        // about:blank and a file: URL leave the list empty.
        load(web, "about:blank");
        load(web, "file:///android_asset/x.html");
        assertEquals(View.VISIBLE, h.emptyView.getVisibility());
        load(web, "http://a.test/");
        load(web, "https://b.test/");
        load(web, "http://a.test/");
        assertEquals("[http://a.test/, https://b.test/]", rows(h));
        assertEquals(View.GONE, h.emptyView.getVisibility());

        // MENU on a row opens its dialog too; "open" there opens the page
        View first = row(h, 0);
        // The row takes focus so the MENU key events go to it.
        first.requestFocus();
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("http://a.test/", shadowOf(h).getNextStartedActivity().getDataString());

        // Deleting the top row twice empties the list, after which only the empty view stays
        // visible.
        for (int i = 0; i < 2; i++) {
            row(h, 0).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
            idle();
        }
        assertEquals(View.VISIBLE, h.emptyView.getVisibility());
        assertEquals(View.GONE, h.gridView.getVisibility());
        assertEquals(View.GONE, h.tipView.getVisibility());
    }
}
