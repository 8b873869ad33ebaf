/*
 * Hosts HomeFragment in a plain FragmentActivity and serves home/webs.json from a temporary folder
 * through ApiStubServer. Each test gets its own server on a free port, and the API client is
 * cleared so it is rebuilt for that port. ui() encodes the visibility of the grid, progress bar
 * and retry button as three digits: "001" is retry only, "010" is loading, "100" is the list.
 * await is also used by UpdateCheckTest.
 */
package org.yy.cast.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.yy.cast.base.api.*;
import org.yy.cast.search.SearchActivity;
import org.yy.cast.stub.ApiStubServer;
import org.yy.cast.web.WebActivity;

/** The recommended sites page in a plain FragmentActivity, loading from the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private File data;
    private ActivityController<FragmentActivity> controller;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("api");
        new File(data, "home").mkdirs();
        server = ApiStubServer.start(0, data);
        System.setProperty(ApiConstant.SERVER_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        ApiRetrofit.mApiRetrofit = null;
    }

    @After
    public void tearDown() {
        // Every test calls host, so controller is set here.
        controller.pause().stop().destroy();
        server.stop(0); // setUp points the next test at its own server
    }

    private void webs(String json) throws Exception {
        Files.write(new File(data, "home/webs.json").toPath(), json.getBytes("UTF-8"));
    }

    /**
     * Checks the condition, then idles the main looper every 10 ms until it holds, and fails after
     * 15 000 ms; a condition already true returns without running pending work.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private HomeFragment host() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        HomeFragment fragment = new HomeFragment();
        // commitNow runs the transaction at once, so the fragment's views exist when host returns.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Which of grid, progress and retry are shown. */
    private static String ui(HomeFragment h) {
        String ui = "";
        for (View v : new View[]{h.gridView, h.progressBar, h.retryButton}) {
            ui += v.getVisibility() == View.VISIBLE ? "1" : "0";
        }
        return ui;
    }

    @Test
    public void sitesLoadAfterRetryAndOpenInWebActivity() throws Exception {
        HomeFragment home = host(); // no home/webs data yet: 404, the page offers retry
        await(() -> ui(home).equals("001"));
        webs("{\"status\":200,\"data\":[{\"title\":\"百度\",\"url\":\"https://www.baidu.com/\"},"
                + "{\"title\":\"\",\"url\":\"https://v.qq.com/\"}]}");
        home.retryButton.performClick();
        // Just after the click only the progress bar shows, so the reload starts at once.
        assertEquals("010", ui(home));
        await(() -> ui(home).equals("100") && home.gridView.getChildCount() == 2);
        TextView first = (TextView) home.gridView.getChildAt(0);
        assertEquals("百度", first.getText().toString());
        // The second site has an empty title, so its cell shows the URL.
        assertEquals("https://v.qq.com/", ((TextView) home.gridView.getChildAt(1)).getText().toString());

        first.performClick();
        Intent web = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.baidu.com/", web.getDataString());
        home.searchLayout.performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(home.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheSitesComeFromTheCache() throws Exception {
        webs("{\"status\":200,\"data\":[{\"title\":\"百度\",\"url\":\"https://www.baidu.com/\"}]}");
        HomeFragment home = host();
        await(() -> ui(home).equals("100"));
        server.stop(0);
        // With the server gone and no active network, a new fragment must still end at "100",
        // which it can only get from the cache.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        controller.pause().stop().destroy();
        HomeFragment again = host();
        // It waits until loading is over, then requires the list and not retry.
        await(() -> !ui(again).equals("010"));
        assertEquals("100", ui(again));
    }

    @Test
    public void emptyListOrNonOkStatusCountsAsFailure() throws Exception {
        // An empty list counts as a failure, and so does status 500 even with sites in the data.
        webs("{\"status\":200,\"data\":[]}");
        HomeFragment home = host();
        await(() -> ui(home).equals("001"));
        webs("{\"status\":500,\"data\":[{\"title\":\"百度\",\"url\":\"https://www.baidu.com/\"}]}");
        home.retryButton.performClick();
        await(() -> ui(home).equals("001"));
    }
}
