/*
 * Tests the search screen by building a new activity for each entry, typing into its field and
 * reading the WebActivity intent it starts. Keyword and url handling are checked through the url
 * that intent carries. The history is checked across instances, since each new screen shows what
 * earlier entries stored.
 */
package org.yy.cast.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

import unnamed.AnalyticsTracker;
import unnamed.ConfigPrefs;

/** The search screen: keywords through the current engine, urls as they are, the keyword history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reloading the prefs per test starts with empty history, so the tip view begins hidden.
        ConfigPrefs.prefs = null;
        ConfigPrefs.init(app);
        AnalyticsTracker.instance = null;
        AnalyticsTracker.init(app); // the user agreed to the privacy terms
    }

    static SearchActivity open() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Types the entry and presses the enter button; returns the url of the page started, or null. */
    static String enter(SearchActivity a, String text) {
        a.searchEdit.setText(text);
        a.findViewById(R.id.btn_enter).performClick();
        // A blank entry starts nothing, hence the null path; anything that is started must be the
        // web page.
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return next.getDataString();
    }

    private static View row(SearchActivity a, int i) {
        RecyclerView list = a.findViewById(R.id.recyclerview);
        // Plain 1920 and 1080 as measure specs carry the UNSPECIFIED mode, which still lays out
        // rows for findViewByPosition.
        list.measure(1920, 1080);
        list.layout(0, 0, 1920, 1080);
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static void key(View v, int code) {
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keywordSearchesOnEngineIsRememberedSearchedAgainAndDeleted() {
        SearchActivity a = open();
        assertEquals(View.GONE, a.tipView.getVisibility());
        // Surrounding spaces are trimmed, inner spaces become +, and & and non-ASCII text are
        // percent-encoded in UTF-8. The screen finishes after starting the page.
        assertEquals("https://www.baidu.com/s?wd=a+b%26%E7%94%B5%E5%BD%B1", enter(a, " a b&电影 "));
        assertTrue(a.isFinishing());

        SearchActivity b = open();
        assertEquals(View.VISIBLE, b.tipView.getVisibility());
        assertEquals("a b&电影", ((TextView) row(b, 0)).getText().toString());
        // Center on a history row runs that keyword's search again.
        key(row(b, 0), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("https://www.baidu.com/s?wd=a+b%26%E7%94%B5%E5%BD%B1",
                shadowOf(b).getNextStartedActivity().getDataString());

        SearchActivity c = open();
        // Menu on a row opens a dialog whose delete button clears the history. A later screen also
        // finds it empty.
        key(row(c, 0), KeyEvent.KEYCODE_MENU);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, c.historyView.getAdapter().getItemCount());
        assertEquals(View.GONE, c.tipView.getVisibility());
        assertEquals(0, open().historyView.getAdapter().getItemCount());
    }

    @Test
    public void urlsOpenAsTheyAreBlankDoesNothingAndHistoryKeepsEachKeywordOnceNewestFirst() {
        SearchActivity a = open();
        assertEquals("https://example.com/x?q=%20&y=1", enter(a, "https://example.com/x?q=%20&y=1"));
        SearchActivity blank = open();
        assertNull(enter(blank, "   "));
        assertFalse(blank.isFinishing());
        // not an http(s) url: searched as a keyword
        assertEquals("https://www.baidu.com/s?wd=ftp%3A%2F%2Fx", enter(open(), "ftp://x"));
        assertEquals("https://www.baidu.com/s?wd=http%3A%2F%2Fa+b", enter(open(), "http://a b"));
        enter(open(), "one");
        enter(open(), "two");
        // Entering one again moves it to the front instead of adding a second entry, so history is
        // newest first with each keyword once. The https url from the start was not stored.
        enter(open(), "one");
        assertEquals(java.util.Arrays.asList("one", "two", "http://a b", "ftp://x"), open().historyStore.getHistory());

        // the keyboard's search action does what the button does
        SearchActivity k = open();
        k.searchEdit.setText("three");
        k.searchEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("https://www.baidu.com/s?wd=three", shadowOf(k).getNextStartedActivity().getDataString());
    }
}
