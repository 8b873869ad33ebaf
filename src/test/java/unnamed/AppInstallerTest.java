/*
 * Runs the app_install command end to end under Robolectric, with a loopback UDP socket acting as
 * the phone and a local HTTP server serving a 300,000-byte apk. The server sends each body in two
 * parts 1.2 s apart. The install helper sends one request, then runs the main looper and collects
 * replies until the expected command arrives. The tests check the replies, the toast, the progress
 * percent, the install intent and the written file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.yy.cast.CastService;
import org.yy.cast.CastServiceTest;
import org.yy.cast.tv.R;

/** app_install: apk downloaded from a local server, progress told, system asked to install. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallerTest {

    private final byte[] apk = new byte[300_000];
    private Application app;
    private ServiceController<CastService> service;
    private DatagramSocket phone;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // okdownload gets its context from its provider, which the system creates at start
        app.getContentResolver().acquireContentProviderClient("org.yy.cast.tv.com.liulishuo.okdownload").close();
        // Gives the apk cache directory free blocks in the shadow StatFs, so a space check there
        // finds room for the download.
        ShadowStatFs.registerStats(new File(app.getExternalCacheDir(), "apk"), 10_000, 10_000, 10_000);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", ex -> {
            // ranges; the body comes in two parts 1.2 s apart
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            boolean ranged = m.find();
            int from = ranged ? Integer.parseInt(m.group(1)) : 0;
            // An open range such as "bytes=1000-" runs to the last byte. A request without a Range
            // header gets the whole apk with status 200.
            int to = ranged && !m.group(2).isEmpty() ? Integer.parseInt(m.group(2)) : apk.length - 1;
            if (ranged) {
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
            }
            // The declared length is to - from + 1, so both writes together must total exactly
            // that many bytes.
            ex.sendResponseHeaders(ranged ? 206 : 200, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                Thread.sleep(500);
                // For a whole request (0 to 299999), half is 150000: the first write sends 150,000
                // bytes and the second sends the rest after 1.2 s. For a range from 200000, half
                // is 200000: the first write sends nothing, and everything comes after the pause.
                int half = Math.max(from, Math.min(to + 1, apk.length / 2));
                out.write(apk, from, half - from);
                out.flush();
                if (half <= to) {
                    Thread.sleep(1200);
                    out.write(apk, half, to + 1 - half);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        service = CastServiceTest.startCastService();
        phone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // The short timeout keeps receive from blocking, so the loop can go back to running the
        // main looper.
        phone.setSoTimeout(100);
    }

    @After
    public void tearDown() throws Exception {
        phone.close();
        RendererServiceTest.destroy(service);
        server.stop(0);
    }

    /** Sends app_install; returns what the phone gets until the command named last. */
    private List<JSONObject> install(String content, String last) throws Exception {
        byte[] data = ("{\"type\":\"request\",\"cmd\":\"app_install\",\"identify\":\"i1\",\"content\":" + content + "}")
                .getBytes(StandardCharsets.UTF_8);
        phone.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), UdpCommunicator.PORT));
        List<JSONObject> got = new ArrayList<>();
        // Stops once the last reply's cmd equals last, or after 150 tries. At about 100 ms per
        // empty receive, that is roughly 15 s plus the looper time.
        for (int i = 0; i < 150 && (got.isEmpty() || !got.get(got.size() - 1).getString("cmd").equals(last)); i++) {
            // Work the service posts to the main thread, such as replies, toasts and the install
            // intent, runs only when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
            try {
                phone.receive(reply);
                got.add(new JSONObject(new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8)));
            } catch (SocketTimeoutException ignored) {
            }
        }
        // One more idle runs whatever was posted after the final reply, before the asserts look at
        // toasts or intents.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last, got.get(got.size() - 1).getString("cmd"));
        return got;
    }

    @Test
    public void appInstallDownloadsReportsProgressAndAsksSystemToInstall() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        List<JSONObject> got = install("{\"name\":\"My App\",\"url\":\"" + url + "\"}", "app_install_to_sys");
        assertEquals("success", got.get(0).getJSONObject("content").getString("result"));
        assertEquals(app.getString(R.string.receive_apk_cmd), ShadowToast.getTextOfLatestToast());
        assertEquals("app_install_progress", got.get(1).getString("cmd"));
        int percent = got.get(1).getJSONObject("content").getInt("data");
        // The 1.2 s pause after the first half gives progress a chance to be reported before the
        // download ends. The test expects that first report to be between 50 and 100.
        assertTrue("progress " + percent, percent >= 50 && percent <= 100);

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The name "My App" is expected to become the file name My_App.apk, served through the
        // file provider.
        assertTrue(view.getDataString().matches("content://org\\.yy\\.cast\\.tv\\.fileprovider/.*/apk/My_App\\.apk"));
        File file = new File(new File(app.getExternalCacheDir(), "apk"), "My_App.apk");
        assertEquals(apk.length, file.length());
    }

    @Test
    public void appInstallReportsErrors() throws Exception {
        // A request without a url is refused in the direct app_install reply.
        assertEquals("fail", install("{\"name\":\"x\"}", "app_install").get(0).getJSONObject("content").getString("result"));
        String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.apk";
        // The server has no /gone.apk path, so the download fails. The failure must arrive as an
        // app_install_error notify, and no install activity may be started.
        List<JSONObject> got = install("{\"name\":\"x\",\"url\":\"" + missing + "\"}", "app_install_error");
        assertEquals("notify", got.get(got.size() - 1).getString("type"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
