/*
 * Hosts SettingsFragment in a bare FragmentActivity under Robolectric and checks three things:
 * switches and option dialogs persist through ConfigPrefs, the search engine row follows the
 * application's current engine, and the update row moves through checking, failure, up to date,
 * download and install. setUp starts a stub API server over a temporary folder and points the API
 * client at it, so a test shapes server answers by writing files with file(). host() adds a new
 * fragment on each call, which lets a test check what a fresh page reads back, while click() and
 * choose() drive rows and option dialogs.
 */
package org.yy.cast.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.yy.cast.home.HomeFragmentTest.await;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.yy.cast.MApplication;
import org.yy.cast.base.api.*;
import org.yy.cast.stub.ApiStubServer;
import org.yy.cast.tv.R;

import unnamed.*;

/** The settings page in a plain FragmentActivity: options, switches, search engine, update row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Folder served by the stub server, removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private HttpServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        // Prefs and the update checker singleton are reset so no state carries over from an
        // earlier test; privacy agreement is stored as given before any page is built.
        ConfigPrefs.prefs = null;
        ConfigPrefs.init(RuntimeEnvironment.getApplication());
        ConfigPrefs.putBoolean("agree_privacy", true);
        AnalyticsTracker.init(RuntimeEnvironment.getApplication());
        UpdateChecker.instance = null;
        data = tmp.newFolder("api");
        // Port 0 lets the system pick a free port; the real port is read back to build the server
        // URL.
        server = ApiStubServer.start(0, data);
        System.setProperty(ApiConstant.SERVER_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Clearing the cached client makes the next API call build one with the URL just set.
        ApiRetrofit.mApiRetrofit = null;
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop(0); // setUp points the next test at its own server
    }

    private SettingsFragment host() {
        // commitNow attaches the fragment synchronously, so its views exist on return; each call
        // adds another fragment to the same container.
        SettingsFragment fragment = new SettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(SettingsFragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Idling first lets the dialog's list lay out so a holder exists at position; the chosen
     * option must also close the dialog.
     */
    private static void choose(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        ((RecyclerView) dialog.findViewById(R.id.rv_option)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Switch states in the order web parse, watch pic, ad block, focus mode, then the text size
     * and UA labels, joined into one string to compare whole.
     */
    private static String state(SettingsFragment f) {
        return f.webParseView.isSelected() + "," + f.watchPicView.isSelected() + "," + f.adBlockView.isSelected()
                + "," + f.focusModeView.isSelected() + " " + text(f.textSizeView) + " " + text(f.uaView);
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    /**
     * Writes content below the served folder, creating parent folders, so the stub server answers
     * that path with it.
     */
    private void file(String path, String content) throws Exception {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
    }

    @Test
    public void optionsAndSwitchesPersistAndSearchEngineFollows() {
        ConfigPrefs.putInt("text_size", 9); // out of range: the first size
        SettingsFragment s = host();
        // Defaults: web parse and ad block on, watch pic and focus mode off; the out-of-range size
        // 9 shows the first size, 超大.
        assertEquals("true,false,true,false 当前：超大 当前：默认", state(s));
        assertEquals("当前：百度", text(s.searchEngineView));
        // One click on each switch row flips it.
        for (int id : new int[]{R.id.layout_web_parse, R.id.layout_watch_pic, R.id.layout_ad_block, R.id.layout_focus_mode}) {
            click(s, id);
        }
        // Option 3 of the text size list gives 小 and option 2 of the UA list gives iPhone.
        click(s, R.id.layout_text_size);
        choose(3);
        click(s, R.id.layout_ua);
        choose(2);
        assertEquals("false,true,false,true 当前：小 当前：iPhone", state(s));
        assertEquals(state(s), state(host())); // a new page reads back what was stored

        MApplication app = (MApplication) activity.getApplication();
        // Selecting the second preset through the application's data changes the row once the
        // looper runs, with no click on the page.
        app.getAppData().select(app.getEngineManager().getPresetEngines().get(1));
        idle();
        assertTrue(text(s.searchEngineView).contains("必应"));
        // The row starts the engine screen; the intent is read back from the activity shadow.
        click(s, R.id.layout_search_engine);
        assertEquals("org.yy.cast.search.SearchSettingActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // focus mode changed elsewhere is read again when the page is shown
        activity.getSupportFragmentManager().beginTransaction().hide(s).commitNow();
        ConfigPrefs.putBoolean("focus_mode", false);
        activity.getSupportFragmentManager().beginTransaction().show(s).commitNow();
        assertFalse(s.focusModeView.isSelected());
    }

    @Test
    public void updateRowShowsCheckStatesDownloadsFoundVersionAndInstallsIt() throws Exception {
        SettingsFragment s = host(); // no update data on the server: checking, then failed
        assertEquals("正在检查新版本…", text(s.checkStatusView));
        await(() -> text(s.checkStatusView).equals("检查更新失败，点击重试"));

        // a click on a failed check checks again; this build (17) is the latest
        file("update/check.json", "{\"status\":200,\"data\":{\"version\":17,\"apkUrl\":\"\",\"force\":0}}");
        // Clicking after a failed check shows the checking text as a toast and checks again
        // against the JSON just written.
        click(s, R.id.layout_update);
        assertEquals("正在检查新版本…", ShadowToast.getTextOfLatestToast());
        await(() -> text(s.checkStatusView).equals("已是最新版本"));

        // the server has a newer version: the row downloads it and hands it to the installer
        file("files/update.apk", "PK-not-really-an-apk");
        // apkUrl points back at the stub server, so the download is served from files/update.apk.
        file("update/check.json", "{\"status\":200,\"data\":{\"version\":18,\"apkUrl\":\""
                + ApiConstant.getServerUrl() + "files/update.apk\",\"force\":0}}");
        Robolectric.setupContentProvider(OkDownloadProvider.class); // the manifest provider okdownload starts from
        // The first click checks and finds version 18; once checking is over, the second click
        // downloads it, and the finished download starts an ACTION_VIEW intent.
        click(s, R.id.layout_update);
        await(() -> !UpdateChecker.getInstance().isChecking());
        click(s, R.id.layout_update);
        await(() -> UpdateChecker.getInstance().isNewVersionDownloaded());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // A newly hosted page reads the downloaded state from the shared checker and, when
        // clicked, starts the install intent with the APK type.
        SettingsFragment later = host();
        assertEquals("新版本已下载，点击安装", text(later.checkStatusView));
        click(later, R.id.layout_update);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(ApkInstaller.APK_TYPE, install.getType());
    }
}
