/*
 * Drives SearchSettingActivity under Robolectric to check that custom search engines can be added,
 * edited, deleted and chosen, and that both the custom list and the choice are stored and read
 * back. The two RecyclerViews are reached through helpers: preView holds the presets and selfView
 * the custom engines. row() lays a list out so its rows exist, and key() focuses a row and sends
 * it a key press. fill() fills the latest dialog and confirms it. Results are read from the Events
 * subscriber on the default EventBus, from fresh EngineManager instances reading storage, and from
 * SearchActivityTest.enter turning a query into the chosen engine's URL.
 */
package org.yy.cast.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.yy.cast.MApplication;
import org.yy.cast.tv.R;

import unnamed.AnalyticsTracker;
import unnamed.ConfigPrefs;
import unnamed.EngineManager;
import unnamed.SearchEngineEvent;

/** The search engine screen: listing, adding, editing, deleting and choosing engines. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingActivityTest {
    /**
     * The Robolectric application for this test, also handed to new EngineManager instances so
     * they read what the screen stored.
     */
    private Application app;
    /**
     * A new collector for each test, registered in setUp and removed in tearDown, so names holds
     * only events posted during the current test.
     */
    private final Events events = new Events();

    /**
     * Subscriber that records each posted engine name in arrival order; the tests compare the
     * whole list, which shows both which choices were announced and that nothing else was.
     */
    public static class Events {
        public final List<String> names = new ArrayList<>();

        @Subscribe
        public void on(SearchEngineEvent e) {
            names.add(e.getName());
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both singletons are cleared before init, so values written by an earlier test in the
        // same JVM do not carry into this one.
        ConfigPrefs.prefs = null;
        ConfigPrefs.init(app);
        AnalyticsTracker.instance = null;
        AnalyticsTracker.init(app);
        // Must be balanced by the unregister in tearDown, because the default bus lives for the
        // whole process and would keep earlier collectors subscribed.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    /**
     * setup() runs create, start and resume; idling afterwards lets work the activity posted, such
     * as filling the lists, finish before the test looks.
     */
    private static SearchSettingActivity open() {
        SearchSettingActivity a = Robolectric.buildActivity(SearchSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchSettingActivity.class)).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measuring and laying out at 1920x1080 makes the LayoutManager create the row views;
     * findViewByPosition returns null for a position that was not laid out, so i must be a valid
     * item.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(1920, 1080);
        list.layout(0, 0, 1920, 1080);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /**
     * Sends a full press, down then up, and idles so any dialog, toast or event the key causes is
     * in place when this returns.
     */
    private static void key(View v, int code) {
        assertTrue(v.requestFocus()); // a row takes keys when it has the focus
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Fills name and URL in the most recent dialog, confirms, and returns that dialog; if it is
     * still showing afterwards, the input was refused.
     */
    private static Dialog fill(String name, String url) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_name)).setText(name);
        ((EditText) d.findViewById(R.id.et_url)).setText(url);
        d.findViewById(R.id.btn_confirm).performClick();
        idle();
        return d;
    }

    @Test
    public void engineIsAddedPersistedMadeCurrentAndUsedBySearch() {
        SearchSettingActivity a = open();
        // With fresh prefs there are four presets, the first is current, and the custom grid stays
        // hidden while it has no entries.
        assertEquals(4, a.preView.getAdapter().getItemCount());
        assertEquals("百度", title(row(a.preView, 0)));
        assertTrue(row(a.preView, 0).findViewById(R.id.checkbox).isSelected());
        assertEquals(View.GONE, a.selfView.getVisibility());

        a.findViewById(R.id.layout_self_build).performClick();
        idle();
        // The name is saved trimmed (" Mine " becomes Mine) and a valid entry closes the dialog;
        // the URL is stored unchanged, as a separate EngineManager reading storage shows.
        assertFalse(fill(" Mine ", "https://mine.test/find?k=%s").isShowing());
        assertEquals(View.VISIBLE, a.selfView.getVisibility());
        assertEquals("Mine", title(row(a.selfView, 0)));
        assertEquals("https://mine.test/find?k=%s",
                new EngineManager(app).getCustomEngines().get(0).getUrl());

        // Choosing the custom engine moves the selection mark off the preset and posts exactly one
        // event; the search then puts the query in place of %s with the space as plus, so "a b"
        // gives k=a+b.
        key(row(a.selfView, 0), KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(row(a.selfView, 0).findViewById(R.id.checkbox).isSelected());
        assertFalse(row(a.preView, 0).findViewById(R.id.checkbox).isSelected());
        assertEquals(java.util.Collections.singletonList("Mine"), events.names);
        assertEquals("https://mine.test/find?k=a+b",
                SearchActivityTest.enter(SearchActivityTest.open(), "a b"));

        // a new start of the app reads the custom engine and the current choice back
        ((MApplication) app).engineManager = null;
        SearchSettingActivity b = open();
        assertEquals("Mine", title(row(b.selfView, 0)));
        assertTrue(row(b.selfView, 0).findViewById(R.id.checkbox).isSelected());
        assertEquals("https://mine.test/find?k=x", SearchActivityTest.enter(SearchActivityTest.open(), "x"));
    }

    @Test
    public void emptyFieldsAreRefusedPresetAndCurrentCannotBeModifiedCustomIsEditedAndDeleted() {
        SearchSettingActivity a = open();
        a.findViewById(R.id.layout_self_build).performClick();
        idle();
        // A blank name and a blank URL are each refused with their own toast, the dialog stays
        // open and the grid gains nothing.
        assertTrue(fill("  ", "https://x.test/?q=%s").isShowing());
        assertEquals(app.getString(R.string.engine_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(fill("X", " ").isShowing());
        assertEquals(app.getString(R.string.engine_url_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.selfView.getAdapter().getItemCount());
        // Two custom engines, X then Y; add keeps Y's already closed add dialog so later checks
        // can tell whether any new dialog appeared.
        fill("X", "https://x.test/?q=%s");
        a.findViewById(R.id.layout_self_build).performClick();
        idle();
        fill("Y", "https://y.test/?q=%s");
        Dialog add = ShadowDialog.getLatestDialog();

        key(row(a.preView, 0), KeyEvent.KEYCODE_MENU); // current and preset: the preset rule comes first
        assertEquals(app.getString(R.string.pre_engine_cannot_modify), ShadowToast.getTextOfLatestToast());
        // Y becomes current, so MENU on it is refused; assertSame shows neither refused MENU
        // opened a dialog.
        key(row(a.selfView, 1), KeyEvent.KEYCODE_DPAD_CENTER);
        key(row(a.selfView, 1), KeyEvent.KEYCODE_MENU);
        assertEquals(app.getString(R.string.current_engine_cannot_modify), ShadowToast.getTextOfLatestToast());
        assertSame(add, ShadowDialog.getLatestDialog());

        // edit X: the dialog comes filled in
        key(row(a.selfView, 0), KeyEvent.KEYCODE_MENU);
        // MENU opens an options dialog whose confirm button opens the edit dialog with the stored
        // values filled in.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals("X", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).getText().toString());
        // Saving the edit replaces X in place: the title changes, the count stays 2 and storage
        // holds the new URL at index 0.
        fill("X2", "https://x2.test/?q=%s");
        assertEquals("X2", title(row(a.selfView, 0)));
        assertEquals(2, a.selfView.getAdapter().getItemCount());
        EngineManager saved = new EngineManager(app);
        assertEquals("https://x2.test/?q=%s", saved.getCustomEngines().get(0).getUrl());

        key(row(a.selfView, 0), KeyEvent.KEYCODE_MENU);
        // Deleting X2 moves Y to row 0 and leaves one stored engine; Y is still current, so the
        // search uses Y's URL.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        idle();
        assertEquals("Y", title(row(a.selfView, 0)));
        assertEquals(1, new EngineManager(app).getCustomEngines().size());
        assertEquals("https://y.test/?q=z", SearchActivityTest.enter(SearchActivityTest.open(), "z"));

        // the last custom engine, once not current, is deleted and the grid hides
        key(row(a.preView, 2), KeyEvent.KEYCODE_ENTER);
        key(row(a.selfView, 0), KeyEvent.KEYCODE_MENU);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        idle();
        assertEquals(View.GONE, a.selfView.getVisibility());
        assertEquals(0, new EngineManager(app).getCustomEngines().size());
        // Only the two choices, Y and the preset at row 2, posted events; adding, editing and
        // deleting posted none.
        assertEquals("[Y, 搜狗]", events.names.toString());
    }
}
