/*
 * Tests the update check that MainActivity runs, against a local HTTP server from ApiStubServer
 * that serves files under a temporary folder. Each test writes update/check.json with a version, a
 * force flag and a web URL, may place the apk under files/, starts MainActivity, and follows the
 * dialogs and started activities that result. setUp clears static singletons so no state carries
 * over from an earlier test in the same JVM. tearDown destroys the activity, cancels any running
 * download, stops the server and restores the server URL property.
 */
package org.yy.cast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.yy.cast.home.HomeFragmentTest.await;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.yy.cast.base.api.ApiConstant;
import org.yy.cast.base.api.ApiRetrofit;
import org.yy.cast.stub.ApiStubServer;
import org.yy.cast.tv.R;
import org.yy.cast.web.WebActivity;

import unnamed.AnalyticsTracker;
import unnamed.ConfigPrefs;
import unnamed.ConfirmDialog;
import unnamed.FavoriteManager;
import unnamed.ForceUpdateDialog;
import unnamed.UpdateChecker;

/** The update check on the main screen against the API stand-in on a local port. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The bytes the server serves as the apk; assertInstalls compares the downloaded file with
     * them byte for byte.
     */
    private static final byte[] APK = "PK-not-really-an-apk".getBytes(StandardCharsets.UTF_8);
    private MApplication app;
    /**
     * The server URL property from before the test; unreachableServer… relies on it and starts
     * MainActivity without serving anything.
     */
    private String closedUrl;
    private File data;
    private HttpServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = (MApplication) RuntimeEnvironment.getApplication();
        // Static fields outlive each test's application, so they are cleared before being set up
        // again for this one.
        ConfigPrefs.prefs = null;
        ConfigPrefs.init(app);
        AnalyticsTracker.init(app);
        FavoriteManager.instance = null;
        FavoriteManager.init(app);
        UpdateChecker.instance = null;
        // A cleared client makes the next API call build one from the current server URL property.
        ApiRetrofit.mApiRetrofit = null;
        // the system creates the manifest's providers at start; Robolectric only on first use
        Robolectric.setupContentProvider(OkDownloadProvider.class, "org.yy.cast.tv.com.liulishuo.okdownload");
        // FileProvider keeps the roots of the first test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        closedUrl = System.getProperty(ApiConstant.SERVER_URL_KEY);
        data = temp.newFolder("api");
    }

    @After
    public void tearDown() {
        // The download task of a ForceUpdateDialog is cancelled so that it does not keep running
        // past the test, and the server stops with no delay.
        if (main != null) main.pause().stop().destroy();
        if (ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog) {
            ForceUpdateDialog d = (ForceUpdateDialog) ShadowDialog.getLatestDialog();
            if (d.task != null) d.task.cancel();
        }
        if (server != null) server.stop(0);
        System.setProperty(ApiConstant.SERVER_URL_KEY, closedUrl);
        ApiRetrofit.mApiRetrofit = null;
    }

    /** The stand-in answers update/check with this version; the apk lives at files/update.apk. */
    private void serve(int version, int force, String webUrl) throws Exception {
        // The server starts once per test on a free port (0); later calls only rewrite check.json,
        // so a test can change the answer between checks.
        if (server == null) {
            server = ApiStubServer.start(0, data);
            System.setProperty(ApiConstant.SERVER_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort());
            ApiRetrofit.mApiRetrofit = null;
        }
        new File(data, "update").mkdirs();
        Files.write(new File(data, "update/check.json").toPath(), ("{\"status\":200,\"message\":\"ok\",\"data\":"
                + "{\"version\":" + version + ",\"force\":" + force + ",\"webUrl\":\"" + webUrl + "\",\"apkUrl\":\""
                + apkUrl() + "\"}}").getBytes(StandardCharsets.UTF_8));
    }

    private String apkUrl() {
        // server must be set, so this works only after serve.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/update.apk";
    }

    private void putApk() throws Exception {
        new File(data, "files").mkdirs();
        Files.write(new File(data, "files/update.apk").toPath(), APK);
    }

    private MainActivity startMain() {
        // setup runs the activity through create, start, resume and visible; the check starts from
        // there.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        return main.get();
    }

    /**
     * Polls the started activities until one with ACTION_VIEW appears; any other started activity
     * is taken off the queue and dropped. await fails after 15 s.
     */
    private Intent waitForInstall() throws InterruptedException {
        Intent[] install = new Intent[1];
        await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install[0] = next;
            return install[0] != null;
        });
        return install[0];
    }

    private static void assertInstalls(Intent install, ForceUpdateDialog dialog) throws Exception {
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("org.yy.cast.tv.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/update.apk"));
        assertArrayEquals(APK, Files.readAllBytes(dialog.apkFile.toPath()));
    }

    @Test
    public void newerVersionConfirmDownloadsAndInstalls() throws Exception {
        // Force 0 with no web URL: a confirm dialog offers the update, and OK replaces it with the
        // download dialog, which reaches 100, starts the installer and closes.
        serve(18, 0, "");
        putApk();
        startMain();
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.new_version),
                ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        ForceUpdateDialog download = (ForceUpdateDialog) ShadowDialog.getLatestDialog();
        assertInstalls(waitForInstall(), download);
        assertEquals(100, download.progressBar.getProgress());
        assertFalse(download.isShowing());
    }

    @Test
    public void forcedApkUpdateCannotBeDismissedAndRetriesAFailedDownload() throws Exception {
        // Force 1 with no apk on the server: the dialog ignores back, reports the failed download
        // and retries it on a click on the message.
        serve(18, 1, "");
        startMain();
        await(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
        // The service stop is requested by the time the forced dialog shows.
        assertEquals(CastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ForceUpdateDialog dialog = (ForceUpdateDialog) ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // no apk on the server yet: the download fails and says so; a click on the message retries
        String failed = app.getString(R.string.update_download_failed);
        await(() -> failed.equals(dialog.progressView.getText().toString()));
        putApk();
        dialog.progressView.performClick();
        assertInstalls(waitForInstall(), dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void forcedWebUpdateOpensPageAndStopsService() throws Exception {
        // A forced update with a web URL finishes MainActivity, opens the page in WebActivity and
        // stops the service.
        serve(18, 1, "http://127.0.0.1/update.html");
        MainActivity activity = startMain();
        await(activity::isFinishing);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/update.html", page.getDataString());
        assertEquals(CastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void confirmedUpdateWithWebUrlOpensThePage() throws Exception {
        ShadowBuild.setModel("TV 100%"); // the request log must not fail the check
        serve(18, 0, "http://127.0.0.1/update.html");
        MainActivity activity = startMain();
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("http://127.0.0.1/update.html", shadowOf(app).getNextStartedActivity().getDataString());
        // With a web URL, OK opens the page instead of starting a download, and MainActivity stays
        // open.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
        assertFalse(activity.isFinishing());
    }


    @Test
    public void unreachableServerShowsNothingAndMainChecksOncePerRun() throws Exception {
        MainActivity activity = startMain(); // the server setting points at a closed port
        // The check ends without a dialog and without finishing the screen.
        await(() -> !UpdateChecker.getInstance().isChecking());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // the server has a newer version now; the main screen opened again in this run does not ask
        serve(18, 0, "");
        // UpdateChecker.instance is not cleared between the two screens, so the second
        // MainActivity uses the same checker that already ran.
        main.pause().stop().destroy();
        startMain();
        await(() -> !UpdateChecker.getInstance().isChecking());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
