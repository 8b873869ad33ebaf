/*
 * Drives WebActivity under Robolectric with a shadow WebView whose client callbacks the tests send
 * by hand. It covers page loads, the key-driven cursor and its injected touches, the menu, video
 * sniffing, ad blocking, picture viewing and downloads. open() builds the activity from a URL
 * intent and reports the page as loaded. request() feeds a URL to shouldInterceptRequest on a
 * second thread, as a real WebView would, and results are read from dialogs, toasts and started
 * intents. Touches the activity injects are caught by the InjectedInput shadow and read with
 * injected(), which first runs the simulator thread's queued work; stub HTTP servers over
 * temporary folders serve block rules and download files.
 */
package org.yy.cast.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.yy.cast.home.HomeFragmentTest.await;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.ProgressBar;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.yy.cast.MApplication;
import org.yy.cast.base.api.ApiRetrofit;
import org.yy.cast.player.PlayerActivity;
import org.yy.cast.stub.ApiStubServer;
import org.yy.cast.search.SearchActivity;
import org.yy.cast.tv.R;

import unnamed.AnalyticsTracker;
import unnamed.ApkInstaller;
import unnamed.ConfigPrefs;
import unnamed.DownloadDialog;
import unnamed.FavoriteManager;
import unnamed.PlayChoiceDialog;
import unnamed.UrlInfoDialog;
import unnamed.WebMenuDialog;

/** The browser: page load, cursor and keys, menu, remote events, sniffing, pictures, downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivityTest.InjectedInput.class)
public class WebActivityTest {

    /** Records the touches TouchSimulator injects through Instrumentation (Robolectric drops them). */
    @Implements(className = "android.hardware.input.InputManagerGlobal", isInAndroidSdk = false)
    public static class InjectedInput extends ShadowInputManagerGlobal {
        /**
         * Filled on the simulator's own thread and read on the test thread, hence the synchronized
         * list; setUp clears it for each test.
         */
        static final List<String> events = Collections.synchronizedList(new ArrayList<>());

        /**
         * The action value indexes the array in MotionEvent's order, ACTION_DOWN 0, ACTION_UP 1,
         * ACTION_MOVE 2, so each touch is kept as text such as "down 160,235"; returning true
         * reports the injection as done.
         */
        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) {
            MotionEvent e = (MotionEvent) event;
            events.add(new String[] {"down", "up", "move"}[e.getAction()] + " " + (int) e.getX() + "," + (int) e.getY());
            return true;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private ShadowWebView web;

    @Before
    public void setUp() {
        // Prefs and favourites are rebuilt for each test; privacy agreement is stored as given and
        // touches from earlier tests are dropped.
        ConfigPrefs.prefs = null;
        ConfigPrefs.init(RuntimeEnvironment.getApplication());
        FavoriteManager.instance = null;
        FavoriteManager.init(RuntimeEnvironment.getApplication());
        ConfigPrefs.putBoolean("agree_privacy", true);
        AnalyticsTracker.init(RuntimeEnvironment.getApplication());
        InjectedInput.events.clear();
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before open(), and a test may have destroyed its
        // activity already.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Also called again after a destroy, so the new activity reads prefs changed in between; web
     * always shadows the current activity's WebView.
     */
    private void open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).setData(Uri.parse(url));
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        activity = controller.get();
        web = shadowOf(activity.webView);
        load();
    }

    /** The page (re)loads, as the WebView tells its client. */
    private void load() {
        // ShadowWebView only records loadUrl, so started and finished are sent for the last loaded
        // URL; tests call this again to begin a new page, which resets per-page state such as the
        // once-per-page video offer.
        String url = web.getLastLoadedUrl();
        web.getWebViewClient().onPageStarted(activity.webView, url, null);
        web.getWebViewClient().onPageFinished(activity.webView, url);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Injected touches so far, once the simulator's thread has run what it was sent. */
    public static List<String> injected(WebActivity activity) {
        // Touches are queued on the simulator's handler thread, and idling its looper runs them so
        // the list is complete; copying then clearing makes each call return only touches made
        // since the last one.
        shadowOf(activity.mouseController.simulator.thread.getLooper()).idle();
        List<String> copy = new ArrayList<>(InjectedInput.events);
        InjectedInput.events.clear();
        return copy;
    }

    /**
     * Each repeat value becomes one ACTION_DOWN with that repeat count, modelling a held key:
     * (code, 0, 1, 5) is a press plus two auto-repeats before the single ACTION_UP. With no
     * repeats only ACTION_UP is sent, which is how MENU is pressed here.
     */
    private void key(int code, int... repeats) {
        for (int repeat : repeats) {
            activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, repeat));
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    private String cursor() {
        android.graphics.Point p = activity.mouseController.getCursorPosition();
        return p.x + "," + p.y;
    }

    /** Runs on another thread, as the WebView's IO and bridge threads do. */
    private static void offMain(Runnable task) {
        // join waits for the task and makes its writes visible to this thread; idling then runs
        // anything it posted to the main looper.
        Thread t = new Thread(task);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    private WebResourceResponse request(String url) {
        // Every method of the proxy returns the parsed Uri, so only getUrl gives a meaningful
        // answer.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
        // One-slot array so the lambda running on the other thread can hand back the response.
        WebResourceResponse[] response = new WebResourceResponse[1];
        offMain(() -> response[0] = web.getWebViewClient().shouldInterceptRequest(activity.webView, request));
        return response[0];
    }

    /**
     * Read from the application shadow, so activities started by WebActivity and by its dialogs
     * come from one queue; null means nothing was started.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens the menu with MENU, clicks itemId and checks that the dialog closed.
     */
    private void menu(int itemId) {
        key(KeyEvent.KEYCODE_MENU);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof WebMenuDialog && menu.isShowing());
        menu.findViewById(itemId).performClick();
        idle();
        assertFalse(menu.isShowing());
    }

    private String text(int id) {
        return activity.getString(id);
    }

    @Test
    public void opensPageFromIntentAndNewIntentAndShowsTheProgress() {
        open("http://example.com/a");
        assertEquals("http://example.com/a", web.getLastLoadedUrl());
        // With watch picture mode off, loading the page runs no script.
        assertNull(web.getLastEvaluatedJavascript());
        ProgressBar bar = activity.findViewById(R.id.progressBar1);
        // Progress below 100 shows the bar with that value; 100 hides it.
        web.getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        web.getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // A new intent on the running activity loads its URL in the same WebView.
        controller.newIntent(new Intent(activity, WebActivity.class).setData(Uri.parse("https://m.other.org/b")));
        load();
        assertEquals("https://m.other.org/b", web.getLastLoadedUrl());
    }

    @Test
    public void mouseModeMovesInGrowingStepsScrollsAtEdgeClicksAndSwitchesToMoveMode() {
        open("http://example.com/");
        // 160,235 is the middle of a 320x470 area. One press moves 8 px (160 to 168), and a held
        // key moves in growing steps, reaching x 319 after three more downs.
        assertEquals("160,235", cursor());
        key(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        assertEquals("168,235", cursor());
        key(KeyEvent.KEYCODE_DPAD_RIGHT, 0, 1, 5);
        assertEquals("319,235", cursor());
        key(KeyEvent.KEYCODE_DPAD_UP, 0, 1, 2, 3);
        // UP with four downs moves 158 px, and one more repeat reaches y 27, the top edge; plain
        // cursor moves inject no touches.
        assertEquals("319,77", cursor());
        key(KeyEvent.KEYCODE_DPAD_UP, 1);
        assertEquals("319,27", cursor());
        assertTrue(injected(activity).isEmpty());
        // at the top edge UP drags the page down instead
        key(KeyEvent.KEYCODE_DPAD_UP, 0, 5);
        assertEquals("319,27", cursor());
        // At the edge the drag starts from the middle of the area, not from the cursor: down at
        // 160,235, moves 30 and then 100 px further down as the key is held, then up, while the
        // cursor stays put.
        assertEquals(Arrays.asList("down 160,235", "move 160,265", "move 160,365", "up 160,365"), injected(activity));
        // A short CENTER press, down plus one repeat, clicks at the cursor as down, move and up at
        // 319,27.
        key(KeyEvent.KEYCODE_DPAD_CENTER, 0, 1);
        assertEquals(Arrays.asList("down 319,27", "move 319,27", "up 319,27"), injected(activity));

        // Holding CENTER for a third down switches to move mode instead of clicking.
        key(KeyEvent.KEYCODE_DPAD_CENTER, 0, 1, 2);
        assertEquals(text(R.string.switch_to_move_mode), ShadowToast.getTextOfLatestToast());
        // In move mode LEFT drags the page 30 px from the middle without moving the cursor, and
        // CENTER returns to mouse mode with no touch.
        key(KeyEvent.KEYCODE_DPAD_LEFT, 0);
        assertEquals("319,27", cursor());
        assertEquals(Arrays.asList("down 160,235", "move 190,235", "up 190,235"), injected(activity));
        key(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        assertTrue(injected(activity).isEmpty());
        assertEquals(text(R.string.tip_switch_to_mouse_mode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void focusModeLeavesKeysToThePage() {
        // Set before open(), so from the start neither moving keys, held keys nor a long CENTER
        // moves the cursor or injects touches.
        ConfigPrefs.putBoolean("focus_mode", true);
        open("http://example.com/");
        key(KeyEvent.KEYCODE_DPAD_DOWN, 0, 5);
        key(KeyEvent.KEYCODE_DPAD_CENTER, 0, 1, 2);
        assertEquals("160,235", cursor());
        assertTrue(injected(activity).isEmpty());
        // the menu's switch item leaves focus mode; the keys move the cursor again
        menu(R.id.layout_switch);
        assertEquals(text(R.string.web_leave_focus_mode), ShadowToast.getTextOfLatestToast());
        // Out of focus mode one DOWN press moves the cursor 8 px, 235 to 243.
        key(KeyEvent.KEYCODE_DPAD_DOWN, 0);
        assertEquals("160,243", cursor());
    }

    @Test
    public void menuItemsActOnThePage() {
        open("http://example.com/");
        key(KeyEvent.KEYCODE_MENU);
        WebMenuDialog menu = (WebMenuDialog) ShadowDialog.getLatestDialog();
        // With no history, back and forward get no click listeners; a second MENU closes the open
        // menu.
        assertFalse(menu.findViewById(R.id.layout_back).hasOnClickListeners());
        assertFalse(menu.findViewById(R.id.layout_forward).hasOnClickListeners());
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(menu.isShowing());

        // Two history entries let back and forward act; each menu item reaches the WebView exactly
        // once.
        web.pushEntryToHistory("http://example.com/1");
        web.pushEntryToHistory("http://example.com/2");
        menu(R.id.layout_back);
        assertEquals(1, web.getGoBackInvocations());
        menu(R.id.layout_forward);
        assertEquals(1, web.getGoForwardInvocations());
        menu(R.id.layout_refresh);
        assertEquals(1, web.getReloadInvocations());
        menu(R.id.layout_search);
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu(R.id.layout_star);
        // The star item stores the current page URL as a favourite.
        assertTrue(FavoriteManager.getInstance().isFavorite(activity.webView.getUrl()));
        assertEquals(text(R.string.web_star_done), ShadowToast.getTextOfLatestToast());
        menu(R.id.layout_qrcode);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UrlInfoDialog);
        ShadowDialog.getLatestDialog().dismiss();
        menu(R.id.layout_picture);
        // Only after an image request has been seen on the page does the picture item open the
        // gallery, here with the a.png recorded by request().
        assertEquals(text(R.string.web_no_picture), ShadowToast.getTextOfLatestToast());
        request("http://img.example.com/a.png");
        menu(R.id.layout_picture);
        Intent gallery = nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Arrays.asList("http://img.example.com/a.png"), gallery.getStringArrayListExtra("image_list"));
        menu(R.id.layout_resource);
        // The resources screen for a page with no sniffed videos shows its empty layout and hides
        // the tip.
        ResourceActivity none = Robolectric.buildActivity(ResourceActivity.class, nextStarted()).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.tv_tip).getVisibility());
        menu(R.id.layout_quit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sniffedVideoOffersPlayOncePerPageAndResourcesScreenPlaysIt() {
        open("http://v.example.com/p");
        // A non-media request is not intercepted; null lets the WebView load it itself.
        assertNull(request("http://cdn.example.com/app.js"));
        // The m3u8 URL, query included, is offered in a PlayChoiceDialog, and its positive button
        // starts PlayerActivity with that URL.
        request("http://cdn.example.com/hls/index.m3u8?t=1");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof PlayChoiceDialog && choice.isShowing());
        ((PlayChoiceDialog) choice).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent play = nextStarted();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://cdn.example.com/hls/index.m3u8?t=1", play.getStringExtra("url"));
        // A second video on the same page opens no new dialog, leaving one shown dialog in total.
        request("http://cdn.example.com/b.mp4");
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // a new page: a video url nested in a parameter is offered again
        load();
        // The video URL is passed encoded inside a query parameter and is still found and offered.
        request("http://p.example.com/player?u=" + Uri.encode("https://cdn.example.com/z.mp4"));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ((PlayChoiceDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(nextStarted());

        menu(R.id.layout_resource);
        Intent list = nextStarted();
        // The list holds only this page's video, the decoded z.mp4; videos from the earlier page
        // are gone.
        assertEquals(Arrays.asList("https://cdn.example.com/z.mp4"), list.getStringArrayListExtra("video_list"));
        ResourceActivity resources = Robolectric.buildActivity(ResourceActivity.class, list).setup().get();
        android.support.v7.widget.RecyclerView rv = resources.findViewById(R.id.recyclerview);
        // Laying the list out at 320x470 creates its rows so the first can be clicked; the player
        // gets both the video and the page URL.
        rv.measure(0, 0);
        rv.layout(0, 0, 320, 470);
        rv.getChildAt(0).performClick();
        play = nextStarted();
        assertEquals("https://cdn.example.com/z.mp4", play.getStringExtra("url"));
        assertEquals("http://v.example.com/p", play.getStringExtra("web_url"));
        resources.findViewById(R.id.layout_switch).performClick();

        // auto play on: the player opens without asking
        load();
        // The count before the request lets the check show that no dialog was added.
        int shown = ShadowDialog.getShownDialogs().size();
        request("http://cdn.example.com/c.mp4");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("http://cdn.example.com/c.mp4", nextStarted().getStringExtra("url"));
        // picture letters and a stray '%' in a video url: still a video, played as it is
        load();
        request("http://png.example.com/jpg/100%.mp4");
        assertEquals("http://png.example.com/jpg/100%.mp4", nextStarted().getStringExtra("url"));
    }

    /**
     * Builds a served folder from alternating path and content arguments, so the count must be
     * even; paths may include folders.
     */
    private File data(String... pathsAndContents) throws IOException {
        File dir = tmp.newFolder();
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            File file = new File(dir, pathsAndContents[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    @Test
    public void adBlockEmptiesRequestsMatchingTheRulesForThePageHost() throws Exception {
        // config.json names the block list and its version; the list holds two rule groups, /ads/
        // under the key example.com and tracker.gif under a second key.
        HttpServer server = ApiStubServer.start(0, data(
                "rule/config.json", "{\"status\":200,\"data\":{\"block\":{\"url\":\"rule/block.json\",\"version\":\"7\"}}}",
                "rule/block.json", "{\"version\":\"7\",\"list\":[{\"key\":\"example.com\",\"ruleList\":[\"/ads/\"]},"
                        + "{\"key\":\"\",\"ruleList\":[\"tracker.gif\"]}]}"));
        // The current server URL is saved and restored in finally, and the client is cleared on
        // both sides so each URL takes effect and later tests get the original back.
        String serverUrl = System.getProperty("api_server_url");
        try {
            System.setProperty("api_server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            ApiRetrofit.mApiRetrofit = null;
            MApplication.blockRules.updateRules();
            // Rules are fetched in the background; await waits until they are in memory.
            await(() -> !MApplication.blockRules.rules.isEmpty());
        } finally {
            server.stop(0);
            System.setProperty("api_server_url", serverUrl);
            ApiRetrofit.mApiRetrofit = null;
        }
        // the next start reads the kept rules
        ((MApplication) RuntimeEnvironment.getApplication()).initBlockRules();
        open("http://www.example.com/");
        WebResourceResponse blocked = request("http://cdn.example.net/ads/1.js");
        assertEquals(-1, blocked.getData().read());
        assertNotNull(request("http://t.example.net/tracker.gif?p=1"));
        assertNull(request("http://cdn.example.net/main.js"));
        // On notexample.com the example.com rule does not apply.
        controller.newIntent(new Intent(activity, WebActivity.class).setData(Uri.parse("http://notexample.com/")));
        load();
        assertNull(request("http://cdn.example.net/ads/1.js"));

        // With ad_block off, a newly opened browser blocks nothing.
        ConfigPrefs.putBoolean("ad_block", false);
        controller.pause().stop().destroy();
        open("http://www.example.com/");
        assertNull(request("http://cdn.example.net/ads/1.js"));

        // spoilt kept rules: the browser still starts, blocking nothing
        ConfigPrefs.putBoolean("ad_block", true);
        // commit writes synchronously, so initBlockRules sees the spoilt value.
        RuntimeEnvironment.getApplication().getSharedPreferences("block_rule", Context.MODE_PRIVATE).edit().putString("data", "{").commit();
        ((MApplication) RuntimeEnvironment.getApplication()).initBlockRules();
        controller.pause().stop().destroy();
        open("http://www.example.com/");
        assertNull(request("http://t.example.net/tracker.gif"));
    }

    @Test
    public void watchPictureModeOpensGalleryAtTheClickedPicture() throws Exception {
        // Set before open(), so the page load injects the script that calls openImage on the
        // bridge object.
        ConfigPrefs.putBoolean("watch_pic_mode", true);
        open("http://pics.example.com/");
        assertTrue(web.getLastEvaluatedJavascript().contains("window.local_obj.openImage(this.src)"));
        // Image requests are recorded as the page's pictures; the bridge call runs on another
        // thread, as JavaScript bridge calls do.
        request("http://127.0.0.1:9/a.jpg");
        request("http://127.0.0.1:9/b.png");
        offMain(() -> ((WebActivity.JsBridge) web.getJavascriptInterface("local_obj")).openImage("http://127.0.0.1:9/c.gif"));
        Intent intent = nextStarted();
        List<String> images = intent.getStringArrayListExtra("image_list");
        int index = intent.getIntExtra("index", -1);
        // The clicked c.gif joins a.jpg and b.png, and index points at it in the list.
        assertEquals(3, images.size());
        assertEquals("http://127.0.0.1:9/c.gif", images.get(index));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle();
        // The gallery starts at index and shows it 1-based.
        assertEquals(index, gallery.viewPager.getCurrentItem());
        assertEquals((index + 1) + "/3", gallery.pageIndicator.getText().toString());
        // Three RIGHT presses end on the last page and LEFT goes back one; the pager does not go
        // past page 2, so it lands on 1, shown as 2/3.
        for (int i = 0; i < 3; i++) {
            gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            idle();
        }
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        idle();
        assertEquals(1, gallery.viewPager.getCurrentItem());
        assertEquals("2/3", gallery.pageIndicator.getText().toString());
        // UP zooms the current photo to 2x and DOWN returns it to 1x.
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(2f, gallery.getCurrentPhotoView().getScale(), 0.01f);
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(1f, gallery.getCurrentPhotoView().getScale(), 0.01f);
    }

    @Test
    public void pageDownloadShowsProgressAndOffersInstall() throws Exception {
        // 200,000 'x' chars are 200,000 bytes in UTF-8, which the dialog's detail shows as 200.0
        // kB.
        char[] body = new char[200_000];
        Arrays.fill(body, 'x');
        HttpServer server = ApiStubServer.start(0, data("files/app.apk", new String(body), "files/notes.txt", "hi"));
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        // the system starts the manifest's okdownload provider with the app
        Robolectric.setupContentProvider(OkDownloadProvider.class, "org.yy.cast.tv.com.liulishuo.okdownload");
        try {
            open("http://example.com/");
            // The listener call opens a DownloadDialog naming the file; its action button starts
            // the download.
            web.getDownloadListener().onDownloadStart(base + "app.apk", "ua", null, ApkInstaller.APK_TYPE, body.length);
            DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing() && dialog.hintView.getText().toString().contains("app.apk"));
            dialog.actionButton.performClick();
            await(() -> text(R.string.download_complete).equals(dialog.titleView.getText().toString()));
            assertTrue(dialog.detailText.getText().toString().endsWith("/200.0 kB"));
            assertEquals(100, dialog.progressBar.getProgress());
            // For an APK the finished button reads install, starts the install intent and closes
            // the dialog.
            assertEquals(text(R.string.install), dialog.actionButton.getText().toString());
            dialog.actionButton.performClick();
            Intent install = nextStarted();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(ApkInstaller.APK_TYPE, install.getType());
            assertFalse(dialog.isShowing());

            // any other file: OK closes the dialog
            web.getDownloadListener().onDownloadStart(base + "notes.txt", "ua", null, "text/plain", 2);
            DownloadDialog other = (DownloadDialog) ShadowDialog.getLatestDialog();
            other.actionButton.performClick();
            await(() -> text(R.string.download_complete).equals(other.titleView.getText().toString()));
            // For other files the finished button reads OK and only closes the dialog.
            assertEquals(text(R.string.ok), other.actionButton.getText().toString());
            other.actionButton.performClick();
            assertFalse(other.isShowing());
            assertNull(nextStarted());

            // gone.apk is not in the served folder, so the download fails: the dialog closes and a
            // failure toast shows.
            web.getDownloadListener().onDownloadStart(base + "gone.apk", "ua", null, ApkInstaller.APK_TYPE, 0);
            DownloadDialog failed = (DownloadDialog) ShadowDialog.getLatestDialog();
            failed.actionButton.performClick();
            await(() -> !failed.isShowing());
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally so a failed assert does not leave the port bound.
            server.stop(0);
        }
    }
}
