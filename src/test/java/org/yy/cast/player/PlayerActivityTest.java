/*
 * Exercises the player screen through its static launch helpers and through DLNA casts.
 * Robolectric's MediaPlayer shadow supplies the media, and a loopback HTTP server poses as a
 * control point that records each TransportState the renderer sends. Each test calls a launch
 * helper, then either builds the activity from the started intent with open or hands the intent to
 * the live activity with again. It then drives the screen with keys, with clicks on controller
 * children found by type, and by advancing main-looper time. The broken set makes chosen sources
 * unplayable, and players collects each new player shadow so errors can be injected into the
 * newest one.
 */
package org.yy.cast.player;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.yy.cast.CastService;
import org.yy.cast.player.component.*;
import org.yy.cast.player.component.selection.SelectionsView;
import org.yy.cast.tv.R;
import org.yy.cast.view.SelectedView;

import unnamed.ConfigPrefs;
import unnamed.LitePlayerDelegate;
import unnamed.RendererServiceTest;
import unnamed.WebParseEngine;
import unnamed.WebSniffer;

/** PlayerActivity started from its launchers' intents; Robolectric's MediaPlayer plays 10 min media. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * None of these urls is served. Playback comes from the media info provider, and page urls are
     * only recorded as loaded by the WebView shadow.
     */
    private static final String U1 = "http://127.0.0.1:9/v1.mp4", U2 = "http://127.0.0.1:9/v2.mp4",
            U3 = "http://127.0.0.1:9/v3.mp4", PAGE1 = "http://127.0.0.1:9/ep1.html",
            PAGE2 = "http://127.0.0.1:9/ep2.html", PNG_PATH = "http://127.0.0.1:9/png/v2.m3u8";
    /**
     * Ten minutes in ms. The seek and time expectations below are worked from it; for example,
     * LENGTH - 3000 is the 09:57 mark.
     */
    private static final int LENGTH = 600000;
    private Application app;
    private ActivityController<PlayerActivity> ctrl;
    private PlayerActivity a;
    private ServiceController<CastService> service;
    /** A DLNA control point subscribed to AVTransport events, and the states it was sent. */
    private HttpServer controlPoint;
    /**
     * Filled from the HTTP server's handler and drained by sent().
     */
    private final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Sources in this set get no media info, so playing them fails and the error cover shows.
     */
    private final Set<DataSource> broken = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulling the static prefs lets init load them again for this test's application, so
        // settings stored by another test do not carry over.
        ConfigPrefs.prefs = null;
        ConfigPrefs.init(app);
        // Each source gets LENGTH ms of media with a 100 ms preparation delay unless it is in
        // broken.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> broken.contains(ds) ? null
                : new ShadowMediaPlayer.MediaInfo(LENGTH, 100));
        // Shadows are recorded in creation order. The last entry is the player in use, and a
        // decoder switch shows up as one more entry.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        service = RendererServiceTest.start();
        controlPoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        controlPoint.createContext("/", exchange -> {
            // The renderer sends the state as escaped XML inside the event body, hence the &quot;
            // in the pattern. Only the first TransportState in each notify is queued.
            Matcher state = Pattern.compile("TransportState val=&quot;(\\w+)").matcher(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (state.find()) {
                sent.add(state.group(1));
            }
            // Answers 200 with no body (-1) and closes the exchange, so each notify is accepted.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        controlPoint.start();
        // Subscribes only after the server has started, so the renderer's first event has a
        // listener to reach.
        RendererServiceTest.subscribe("AVTransport", "http://127.0.0.1:" + controlPoint.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() throws Exception {
        closePlayer();
        RendererServiceTest.destroy(service);
        controlPoint.stop(0);
    }

    /**
     * Tears the activity down through pause, stop and destroy. It does nothing when no activity
     * was opened or it is already destroyed, so a test may call it and tearDown calls it again.
     */
    private void closePlayer() {
        if (a != null && !a.isDestroyed()) {
            ctrl.pause().stop().destroy();
        }
    }

    private List<String> sent() throws Exception {
        // Waits for the service's pending work first, so events raised by the last step reach the
        // control point before draining. Each call empties the queue, which is why tests call it
        // once just to discard older states.
        RendererServiceTest.settle(service);
        List<String> states = new ArrayList<>();
        sent.drainTo(states);
        return states;
    }

    /** Casts the url over DLNA: the player intent started, or null when the open one resumed. */
    private Intent cast(String url) throws Exception {
        RendererServiceTest.cast(url, "item");
        return shadowOf(app).getNextStartedActivity();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets a started player get prepared (media takes 100 ms). */
    private void settle() {
        // 200 ms covers the 100 ms preparation delay and the start that follows it.
        idleFor(200);
    }

    private PlayerActivity open() {
        // setup runs the lifecycle through resume on the launched intent. The field a is set
        // because the helpers below read it.
        ctrl = Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        settle();
        return a = ctrl.get();
    }

    private void again() {
        // Delivers the next launch to the open activity as a new intent instead of building a
        // second activity.
        ctrl.newIntent(shadowOf(app).getNextStartedActivity());
        settle();
    }

    private void key(int code, int action) {
        // Only the action and key code are set. Idling afterwards lets anything the key posted run
        // before the next check.
        a.dispatchKeyEvent(new KeyEvent(action, code));
        idle();
    }

    private void press(int code) {
        key(code, ACTION_DOWN);
        key(code, ACTION_UP);
    }

    private <T> T part(Class<T> type) {
        // Searches only the controller's direct children and returns the first child of the type.
        for (int i = 0; i < a.videoController.getChildCount(); i++) {
            if (type.isInstance(a.videoController.getChildAt(i))) {
                return type.cast(a.videoController.getChildAt(i));
            }
        }
        throw new AssertionError(type + " not in the controller");
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    private static boolean marked(SelectedView v) {
        // A SelectedView counts as chosen when its status icon is visible.
        return shown(v.statusIV);
    }

    private void click(View v) {
        v.performClick();
        settle();
    }

    private View item(RecyclerView rv, int position) {
        // A RecyclerView has no rows until it is measured and laid out, so this forces a 1920 by
        // 200 pass before asking for the holder. A position outside that area gets no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1920, 200);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String playing() {
        // A url counts as playing only in the playing state; a paused, preparing or failed player
        // gives null.
        return a.videoView.getCurrentPlayState() == VideoView.STATE_PLAYING ? a.videoView.getUrl() : null;
    }

    private void runToEnd() {
        // Seeks 1 s before the end and runs 1.2 s of clock so playback completes, then settles for
        // whatever the completion starts.
        a.videoView.seekTo(LENGTH - 1000);
        idleFor(1200);
        settle();
    }

    @Test
    public void typeZeroPlaysSwitchesAndClosesOnTwoBackPresses() throws Exception {
        // Decoder setting 1 is stored before launch; the ijk factory check below depends on it.
        ConfigPrefs.putInt("decode", 1);
        PlayerActivity.launchWithSpeed(app, U1, "电影", 1f);
        open();
        assertEquals(U1, playing());
        assertTrue(a.videoView.getPlayerFactory() instanceof IjkPlayerFactory);
        assertEquals("电影", part(ControlView.class).mTopTitle.getText().toString());
        assertEquals(Arrays.asList("PLAYING"), sent());
        // Casting the url that is already playing starts no activity, so the intent is null.
        assertNull("the renderer knows U1 plays: Play resumes it", cast(U1));

        PlayerActivity.launchLite(app, U3, "歌");
        again();
        // A lite launch swaps in the lite delegate on the platform MediaPlayer factory. The next
        // full launch goes back to type 0 on ijk, taken from the stored decode setting.
        assertTrue(a.player instanceof LitePlayerDelegate);
        assertTrue(a.videoView.getPlayerFactory() instanceof AndroidMediaPlayerFactory);
        assertEquals(U3, playing());
        PlayerActivity.launchWithSpeed(app, U1, "电影", 1f);
        again();
        assertEquals(0, a.player.getType());
        assertTrue(a.videoView.getPlayerFactory() instanceof IjkPlayerFactory);
        assertEquals(U1, playing());

        // Drains the states left by the switches, so the check below sees only the exit's STOPPED.
        sent();
        press(KEYCODE_BACK);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        // 2.1 s passes the 2 s window, so the next back only shows the toast again. A third back
        // inside the new window finishes the activity.
        idleFor(2100);
        press(KEYCODE_BACK);
        assertFalse("the 2 s window ran out", a.isFinishing());
        press(KEYCODE_BACK);
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("STOPPED"), sent());
        assertEquals("nothing plays now: Play opens a player", U1, cast(U1).getStringExtra("url"));
    }

    @Test
    public void keysSeekToggleAndOpenPanels() throws Exception {
        PlayerActivity.launchWithSpeed(app, U1, "电影", 1f);
        open();
        ControlView control = part(ControlView.class);
        // Six held right presses preview 01:05 on the time label while the real position stays
        // near 0.
        for (int i = 0; i < 6; i++) {
            key(KEYCODE_DPAD_RIGHT, ACTION_DOWN);
        }
        assertEquals("01:05", control.mCurrTime.getText().toString());
        assertTrue("only a preview until key up", a.videoView.getCurrentPosition() < 5000);
        assertTrue(shown(control));
        key(KEYCODE_DPAD_RIGHT, ACTION_UP);
        assertEquals(65000, a.videoView.getCurrentPosition(), 1000);
        // Twenty more presses overshoot the end, and the seek lands about 3 s short of LENGTH. The
        // 21 left presses below then clamp at 0.
        for (int i = 0; i < 20; i++) {
            key(KEYCODE_DPAD_RIGHT, ACTION_DOWN);
        }
        key(KEYCODE_DPAD_RIGHT, ACTION_UP);
        assertEquals(LENGTH - 3000, a.videoView.getCurrentPosition(), 1000);
        for (int i = 0; i < 21; i++) {
            key(KEYCODE_DPAD_LEFT, ACTION_DOWN);
        }
        key(KEYCODE_DPAD_LEFT, ACTION_UP);
        assertEquals(0, a.videoView.getCurrentPosition(), 1000);

        sent();
        // The first center pauses and shows the pause cover, the second resumes. Both transitions
        // reach the control point in that order.
        press(KEYCODE_DPAD_CENTER);
        assertTrue(shown(a.videoController.pauseView));
        press(KEYCODE_DPAD_CENTER);
        assertEquals(U1, playing());
        assertFalse(shown(a.videoController.pauseView));
        assertEquals(Arrays.asList("PAUSED_PLAYBACK", "PLAYING"), sent());

        press(KEYCODE_MENU);
        MenuView menu = part(MenuView.class);
        assertTrue(shown(menu));
        press(KEYCODE_MENU);
        assertFalse(shown(menu));
        press(KEYCODE_DPAD_DOWN);
        SelectionsView selections = part(SelectionsView.class);
        assertTrue(shown(selections));
        // With a panel open, back closes only the panel and shows no exit toast. Afterwards a
        // single right press seeks one 5 s step from 0.
        press(KEYCODE_BACK);
        assertFalse(shown(selections));
        assertFalse("back closed the panel only", a.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        press(KEYCODE_DPAD_RIGHT);
        assertEquals("keys are the controller's again", 5000, a.videoView.getCurrentPosition(), 1000);
    }

    @Test
    public void overlaysMarkTheCurrentValueAndApplyTheChoice() {
        PlayerActivity.launchWithSpeed(app, U1, "电影", 1f);
        open();
        MenuView menu = part(MenuView.class);
        SpeedView speed = part(SpeedView.class);
        press(KEYCODE_MENU);
        // Each menu button hides the menu and opens its overlay with the current value marked.
        // Choosing a value applies it and closes the overlay.
        click(menu.speedBtn);
        assertFalse(shown(menu));
        assertTrue(shown(speed));
        assertTrue(marked(speed.speedView1));
        click(speed.speedView1_5);
        assertEquals(1.5f, a.videoView.getSpeed(), 0f);
        assertFalse(shown(speed));

        ScaleView scale = part(ScaleView.class);
        press(KEYCODE_MENU);
        click(menu.scaleBtn);
        assertTrue(marked(scale.scaleDefault));
        click(scale.scale43);
        // Choosing 4:3 gives scale type 2, which is both applied to the view and stored under
        // video_scale.
        assertEquals(2, a.videoView.getScreenScaleType());
        assertEquals(2, ConfigPrefs.getInt("video_scale", 0));
        assertFalse(shown(scale));

        LoopView loop = part(LoopView.class);
        press(KEYCODE_MENU);
        click(menu.loopBtn);
        assertTrue(marked(loop.listLoop));
        click(loop.singleLoop);
        assertEquals(LoopView.TYPE_SINGLE_LOOP, ConfigPrefs.getInt("loop", 0));
        press(KEYCODE_MENU);
        click(menu.loopBtn);
        assertTrue(marked(loop.singleLoop));
        // Pressing menu while the loop overlay is open closes the overlay.
        press(KEYCODE_MENU);
        assertFalse(shown(loop));

        DecodeView decode = part(DecodeView.class);
        press(KEYCODE_MENU);
        click(menu.decodeBtn);
        assertTrue(marked(decode.exoBtn));
        click(decode.ijkBtn);
        assertFalse(shown(decode));
        assertEquals(1, ConfigPrefs.getInt("decode", 0));
        assertTrue(a.videoView.getPlayerFactory() instanceof IjkPlayerFactory);
        // Switching the decoder builds a new player, so a second shadow exists, and the same url
        // plays on it.
        assertEquals("restarted on a new player", 2, players.size());
        assertEquals(U1, playing());

        // a later video keeps the stored scale and decoder
        closePlayer();
        PlayerActivity.launchWithSpeed(app, U2, "下一个", 1f);
        open();
        assertEquals(2, a.videoView.getScreenScaleType());
        assertTrue(a.videoView.getPlayerFactory() instanceof IjkPlayerFactory);
        press(KEYCODE_MENU);
        click(part(MenuView.class).decodeBtn);
        assertTrue(marked(part(DecodeView.class).ijkBtn));
        assertFalse(marked(part(DecodeView.class).exoBtn));
    }

    @Test
    public void errorCoverRetriesSwitchesDecoderAndHandsTheUrlOut() {
        // With U1 broken, the first prepare fails. The error cover opens with the current decoder
        // marked, and key handling passes to the cover.
        broken.add(DataSource.toDataSource(U1));
        PlayerActivity.launchWithSpeed(app, U1, "电影", 1f);
        open();
        ErrorView error = part(ErrorView.class);
        assertTrue(shown(error));
        assertTrue(marked(error.exoBtn));
        assertTrue("the cover has the keys", a.videoController.childKeyDispatch);

        broken.clear();
        click(error.retryView);
        assertFalse(shown(error));
        assertEquals(U1, playing());

        // invokeErrorListener on the newest shadow fakes a playback error with what 1 and extra 0.
        players.get(players.size() - 1).invokeErrorListener(1, 0);
        settle();
        assertTrue(shown(error));
        click(error.ijkBtn);
        assertFalse(shown(error));
        assertEquals(U1, playing());
        assertTrue(a.videoView.getPlayerFactory() instanceof IjkPlayerFactory);

        players.get(players.size() - 1).invokeErrorListener(1, 0);
        settle();
        click(error.findViewById(R.id.decode_outer));
        Intent out = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse(U1), out.getData());
        assertEquals("video/*", out.getType());
        assertFalse(shown(error));
    }

    @Test
    public void sourceListFromTheIntentSwitchesTheUrl() {
        // Launched with U2 from a three-url list, the panel starts at source index 1. Picking row
        // 2 plays U3 and moves the index.
        PlayerActivity.launchFull(app, U2, "电影", null, new ArrayList<>(Arrays.asList(U1, U2, U3)), 1f);
        open();
        press(KEYCODE_DPAD_DOWN);
        SelectionsView panel = part(SelectionsView.class);
        assertTrue(shown(panel));
        assertEquals(3, panel.sourcesAdapter.size());
        assertEquals(1, panel.sourceIndex);
        assertFalse("a url list has no episodes", shown(panel.selectionsRV));
        click(item(panel.sourcesRV, 2));
        assertEquals(U3, playing());
        assertEquals(2, panel.sourceIndex);
    }

    /** The hidden page reports its script's result and the requests it makes, as the WebView would. */
    private void pageReports(String json, String mediaUrl) throws Exception {
        WebSniffer sniffer = WebParseEngine.getInstance().sniffer;
        if (json != null) {
            // The object registered as local_obj is called by reflection because its class is only
            // known at run time.
            Object bridge = shadowOf(sniffer.webView).getJavascriptInterface("local_obj");
            java.lang.reflect.Method onVideo = bridge.getClass().getMethod("onVideo", String.class);
            onVideo.setAccessible(true);
            onVideo.invoke(bridge, json);
        }
        if (mediaUrl != null) {
            // The sniffer learns of a media url through requests its WebViewClient intercepts, so
            // this call stands in for the page loading that url.
            sniffer.webViewClient.shouldInterceptRequest(sniffer.webView, mediaUrl);
        }
        settle();
    }

    private String loadedPage() {
        return shadowOf(WebParseEngine.getInstance().sniffer.webView).getLastLoadedUrl();
    }

    /**
     * One source with two episodes, each a web page. An episode's title is joined to the show
     * title in the top bar.
     */
    private static final String VIDEO = "{\"title\":\"剧\",\"sources\":[{\"title\":\"线路A\",\"selections\":["
            + "{\"title\":\"第1集\",\"webUrl\":\"" + PAGE1 + "\"},{\"title\":\"第2集\",\"webUrl\":\"" + PAGE2 + "\"}]}]}";

    @Test
    public void webPageEpisodesShowAndPlay() throws Exception {
        // The direct url plays at once while the episode page loads in the sniffer's WebView.
        PlayerActivity.launchWithWebUrl(app, U1, "剧", PAGE1, 1f);
        open();
        assertEquals(PAGE1, loadedPage());
        assertEquals(U1, playing());
        pageReports(VIDEO, null);
        ControlView control = part(ControlView.class);
        SelectionsView panel = part(SelectionsView.class);
        assertEquals("剧 第1集", control.mTopTitle.getText().toString());
        assertEquals(1, panel.sourcesAdapter.size());
        // The heading counts the episodes of the reported source: 2 here.
        assertEquals("选集（共2集）", panel.selectionsTV.getText().toString());

        press(KEYCODE_DPAD_DOWN);
        // Picking episode 2 loads its page and shows loading until the page yields a url. The
        // sniffed PNG_PATH then plays and that row is marked.
        click(item(panel.selectionsRV, 1));
        assertEquals(PAGE2, loadedPage());
        assertTrue(shown(a.videoController.mLoadingProgress));
        assertEquals("剧 第2集", control.mTopTitle.getText().toString());
        pageReports(null, PNG_PATH);
        assertEquals(PNG_PATH, playing());
        assertFalse(shown(a.videoController.mLoadingProgress));
        assertTrue(marked((SelectedView) item(panel.selectionsRV, 1)));
    }

    @Test
    public void aFailedUrlGivesWayToAnotherOneThePageFinds() throws Exception {
        // A sniffed url replaces the failed one. While it plays, later finds are held back and
        // used only once it fails too.
        broken.add(DataSource.toDataSource(U1));
        PlayerActivity.launchWithWebUrl(app, U1, "剧", PAGE1, 1f);
        open();
        assertTrue(shown(part(ErrorView.class)));
        pageReports(null, U2);
        assertEquals(U2, playing());
        assertFalse(shown(part(ErrorView.class)));
        pageReports(null, U3);
        assertEquals("not taken while one plays", U2, playing());
        players.get(players.size() - 1).invokeErrorListener(1, 0);
        settle();
        assertEquals(U3, playing());
        closePlayer();

        // With web_parse off the page is never loaded, so the last loaded url is about:blank and
        // the given url plays.
        ConfigPrefs.putBoolean("web_parse", false);
        PlayerActivity.launchWithWebUrl(app, U2, "剧", PAGE2, 1f);
        open();
        assertEquals(U2, playing());
        assertEquals("web parsing off: the page is not loaded", "about:blank", loadedPage());
    }

    @Test
    public void loopModeDecidesWhatFollowsTheEnd() throws Exception {
        // list loop (the default): the next episode, and with none the same one again
        PlayerActivity.launchWithWebUrl(app, U1, "剧", PAGE1, 1f);
        open();
        pageReports(VIDEO, null);
        // The end of episode 1 loads episode 2's page and retitles the top bar.
        runToEnd();
        assertEquals(PAGE2, loadedPage());
        assertEquals("剧 第2集", part(ControlView.class).mTopTitle.getText().toString());
        pageReports(null, U2);
        assertEquals(U2, playing());
        // Resetting the WebView makes the next load show in loadedPage even when it is the same
        // page again.
        WebParseEngine.getInstance().sniffer.webView.loadUrl("about:blank");
        runToEnd();
        assertEquals("no next: the same episode's page again", PAGE2, loadedPage());
        pageReports(null, U3);
        assertEquals(U3, playing());
        // list play: no next episode, so playback stops
        ConfigPrefs.putInt("loop", LoopView.TYPE_LIST_PLAY);
        sent();
        runToEnd();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("STOPPED"), sent());
        closePlayer();

        // list loop without episodes, and single loop: the same url again from the start
        ConfigPrefs.putInt("loop", LoopView.TYPE_LIST_LOOP);
        PlayerActivity.launchWithSpeed(app, U1, "电影", 1f);
        open();
        runToEnd();
        assertEquals(U1, playing());
        // A position under 5 s right after running to the end shows that playback restarted rather
        // than stopped.
        assertTrue("from the start", a.videoView.getCurrentPosition() < 5000);
        ConfigPrefs.putInt("loop", LoopView.TYPE_SINGLE_LOOP);
        runToEnd();
        assertEquals(U1, playing());
        assertTrue("from the start", a.videoView.getCurrentPosition() < 5000);
        assertFalse(a.isFinishing());
        // single play: one only
        ConfigPrefs.putInt("loop", LoopView.TYPE_SINGLE_PLAY);
        runToEnd();
        assertTrue(a.isFinishing());
    }

    @Test
    public void audioShowsWaveAndPauseAndPictureShowsTheImage() throws Exception {
        // A lite launch shows the audio controller, and its wave runs while the track plays.
        PlayerActivity.launchLite(app, U1, "一首歌");
        open();
        AudioController audio = ((LitePlayerDelegate) a.player).controller;
        assertEquals("一首歌", audio.titleTV.getText().toString());
        assertEquals(U1, playing());
        assertTrue(audio.wave.running);
        // 30 s of clock puts the time at 00:3x and the bar at one twentieth of its max, 30 s of
        // the 600 s.
        idleFor(30000);
        assertTrue(audio.mCurrTime.getText().toString().startsWith("00:3"));
        assertEquals("10:00", audio.mTotalTime.getText().toString());
        assertEquals(audio.mSeekBar.getMax() / 20, audio.mSeekBar.getProgress());
        press(KEYCODE_DPAD_CENTER);
        assertTrue(shown(audio.pauseView));
        assertFalse(audio.wave.running);
        press(KEYCODE_DPAD_CENTER);
        assertTrue(audio.wave.running);
        assertFalse(shown(audio.pauseView));
        // a later layout pass: the new bars run
        audio.wave.layout(0, 0, 100, 50);
        assertTrue(audio.wave.animators.get(0).isStarted());

        PlayerActivity.launchWithUrl(app, "http://127.0.0.1:9/p.jpg", "图");
        again();
        // A .jpg url gets player type 2 and the image view.
        assertEquals(2, a.player.getType());
        assertTrue(shown(a.findViewById(R.id.iv_display)));
        assertNotNull("a picture is not reported as playing: Play opens it", cast("http://127.0.0.1:9/p.jpg"));
    }
}
