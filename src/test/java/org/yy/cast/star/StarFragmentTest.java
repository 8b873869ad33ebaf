/*
 * Hosts StarFragment in a bare FragmentActivity under Robolectric and checks that its list follows
 * FavoriteManager, newest first, and switches to the empty view when nothing is left. Rows open
 * pages in WebActivity, or through MENU a dialog with open and remove. Favourites are added
 * through the manager, rows are read back through the fragment's view holders, and keys go through
 * the activity to the focused row.
 */
package org.yy.cast.star;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.yy.cast.base.bean.Link;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

import unnamed.FavoriteManager;

/** The favourites page hosted by a plain FragmentActivity, following FavoriteManager. */
@RunWith(RobolectricTestRunner.class)
public class StarFragmentTest {
    private ActivityController<FragmentActivity> controller;
    private StarFragment star;

    @Before
    public void setUp() {
        // The manager singleton is rebuilt for each test so favourites from an earlier test are
        // not listed.
        FavoriteManager.instance = null;
        FavoriteManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Both tests call host(), so controller is set by the time this runs.
        controller.pause().stop().destroy();
    }

    private void host() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        star = new StarFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, star).commitNow();
        // Idles so the fragment's first load of favourites is on screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void add(String title, String url) {
        Link link = new Link();
        link.title = title;
        link.url = url;
        FavoriteManager.getInstance().addFavorite(link);
        // The fragment picks up the manager's change once the looper runs, so callers see the new
        // row right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A holder exists only for a laid-out row, so position must be a shown item.
     */
    private StarAdapter.StarViewHolder row(int position) {
        return (StarAdapter.StarViewHolder) star.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private void key(int position, int keyCode) {
        assertTrue(row(position).itemView.requestFocus());
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Takes the next started intent, which must be for WebActivity, and returns the page URL it
     * carries as data.
     */
    private String opened() {
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getDataString();
    }

    /**
     * The empty view and the list must never show together, so every check also verifies they are
     * opposites.
     */
    private boolean empty() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean e = star.emptyView.getVisibility() == View.VISIBLE;
        assertEquals(e, star.recyclerView.getVisibility() != View.VISIBLE);
        return e;
    }

    /**
     * One "title url;" entry per row in adapter order; an empty page gives an empty string.
     */
    private String rows() {
        String rows = "";
        for (int i = 0; !empty() && i < star.adapter.getItemCount(); i++) {
            rows += row(i).titleView.getText() + " " + row(i).urlView.getText() + ";";
        }
        return rows;
    }

    @Test
    public void favouritesFollowManagerOpenAndRemoveFromDialog() {
        add("旧", "https://old/");
        host();
        assertEquals("旧 https://old/;", rows());
        add("新", "https://new/");
        // The newer favourite is listed first.
        assertEquals("新 https://new/;旧 https://old/;", rows());

        key(1, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("https://old/", opened());
        // MENU on row 0, the newer entry, opens the dialog; remove closes it and drops that
        // favourite.
        key(0, KeyEvent.KEYCODE_MENU);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_remove).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("旧 https://old/;", rows());
        key(0, KeyEvent.KEYCODE_MENU);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_open).performClick();
        assertEquals("https://old/", opened());

        // Removing through the manager alone switches the page to the empty view.
        FavoriteManager.getInstance().removeFavorite("https://old/");
        assertTrue(empty());
    }

    @Test
    public void emptyTextWhenThereAreNoFavourites() {
        host();
        assertTrue(empty());
    }
}
