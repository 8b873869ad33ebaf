/*
 * Starts the CastService, sends JSON request datagrams from a loopback socket to the command port
 * and checks the JSON response sent back to that socket, along with the activities and web view
 * actions the commands cause. setUp creates the service and tearDown destroys it, once per test.
 * send waits for the reply and then runs the main looper a few times, so work the command posted
 * has finished before the assertions. cmd wraps a request and checks that the response echoes its
 * identify and cmd. The WebActivityTest.InjectedInput shadow records the touch events injected
 * into the browser.
 */
package org.yy.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;
import org.yy.cast.player.PlayerActivity;
import org.yy.cast.web.WebActivity;
import org.yy.cast.web.WebActivityTest;

import unnamed.BaseCommandHandler;
import unnamed.RendererServiceTest;
import unnamed.UdpCommunicator;

/** UDP commands to the running CastService, answered to the sender; boot start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivityTest.InjectedInput.class)
public class CastServiceTest {

    private Application app;
    private ServiceController<CastService> service;
    private DatagramSocket phone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = startCastService();
        // Port 0 picks any free port; the 5000 ms timeout makes a missing reply fail the test
        // instead of blocking it.
        phone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        phone.setSoTimeout(5000);
    }

    /** Creates the cast service and waits until its command server listens. */
    public static ServiceController<CastService> startCastService() throws InterruptedException {
        // Polls up to 100 times with 50 ms pauses, about 5 s in all, and returns even if the
        // server never reaches the running state, in which case a later receive times out.
        ServiceController<CastService> service = Robolectric.buildService(CastService.class).create();
        for (int i = 0; i < 100 && BaseCommandHandler.getInstance().getStatus() != UdpCommunicator.STATUS_RUNNING; i++) {
            Thread.sleep(50);
        }
        return service;
    }

    @After
    public void tearDown() throws Exception {
        phone.close();
        // Destroying the service through RendererServiceTest.destroy releases the command port
        // before the next test starts a new service.
        RendererServiceTest.destroy(service);
    }

    /** Sends one datagram to the command port; the answer, once the bus events ran. */
    private JSONObject send(String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        phone.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), UdpCommunicator.PORT));
        DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
        phone.receive(reply);
        // The reply can arrive before the command's main-thread work has been posted, so each
        // round sleeps briefly and then runs whatever has reached the main looper.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only reply.getLength() bytes are decoded; a reply longer than the 4096-byte buffer would
        // be cut short.
        JSONObject json = new JSONObject(new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8));
        assertEquals("response", json.getString("type"));
        return json;
    }

    private JSONObject cmd(String cmd, String content) throws Exception {
        // The content is inserted unquoted, so callers pass JSON text: an object, a quoted string
        // or null.
        JSONObject json = send("{\"type\":\"request\",\"cmd\":\"" + cmd + "\",\"identify\":\"id-" + cmd
                + "\",\"content\":" + content + "}");
        assertEquals("id-" + cmd, json.getString("identify"));
        assertEquals(cmd, json.getString("cmd"));
        return json.getJSONObject("content");
    }

    @Test
    public void videoCastOpensPlayerOnUrlAndTitle() throws Exception {
        assertEquals("success", cmd("video_cast", "{\"url\":\"http://h/v.mp4\",\"title\":\"片\"}").getString("result"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://h/v.mp4", intent.getStringExtra("url"));
        assertEquals("片", intent.getStringExtra("title"));
        // A video cast opens the player with type 0.
        assertEquals(0, intent.getIntExtra("type", -1));
    }

    @Test
    public void webCastOpensBrowserAndRemoteCommandsReachIt() throws Exception {
        assertEquals("success", cmd("web_cast", "{\"url\":\"http://h/a.html\",\"title\":\"a\"}").getString("result"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://h/a.html", intent.getDataString());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf(web.webView);
        // the cursor starts at 160,235; a tap lands where it was moved to
        assertEquals("success", cmd("mouse_move", "{\"x\":30,\"y\":-20}").getString("result"));
        cmd("single_tap", "null");
        assertEquals(List.of("down 190,215", "move 190,215", "up 190,215"), WebActivityTest.injected(web));
        // the phone's touch pad drags from the middle, between motion_down and motion_up only
        cmd("motion", "{\"x\":5,\"y\":5}");
        // A motion before motion_down injects nothing.
        assertEquals(List.of(), WebActivityTest.injected(web));
        cmd("motion_down", "null");
        cmd("motion", "{\"x\":5,\"y\":7}");
        cmd("motion_up", "null");
        cmd("motion_up", "null");
        // The drag starts from the middle, 160,235, and not from the moved cursor: 160 + 5 = 165
        // and 235 + 7 = 242, and the second motion_up adds no further event.
        assertEquals(List.of("down 160,235", "move 165,242", "up 165,242"), WebActivityTest.injected(web));
        cmd("refresh", "null");
        assertEquals(1, webView.getReloadInvocations());
        for (String page : new String[]{"b", "c", "d"}) {
            webView.pushEntryToHistory("http://h/" + page);
        }
        // The three pushed entries leave the view on the newest page, so forward has nothing ahead
        // and does not move.
        cmd("forward", "null");
        assertEquals("nothing ahead yet", 0, webView.getGoForwardInvocations());
        cmd("back", "null");
        assertEquals(1, webView.getGoBackInvocations());
        // A double tap also goes back, raising the goBack count to 2, after which forward has a
        // page to return to.
        cmd("double_tap", "null");
        assertEquals(2, webView.getGoBackInvocations());
        cmd("forward", "null");
        assertEquals(1, webView.getGoForwardInvocations());
        assertEquals("success", cmd("quit", "null").getString("result"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void answersEachCommandToItsSender() throws Exception {
        JSONObject signalling = cmd("signalling", "null");
        assertEquals("success", signalling.getString("result"));
        assertEquals("1.0", signalling.getString("version"));
        // Content of the wrong shape answers fail, an empty url or an unknown cmd answers
        // unsupport, and text that is not a request or lacks a cmd answers error; none of these
        // opens an activity.
        assertEquals("fail", cmd("video_cast", "\"not json\"").getString("result"));
        assertEquals("fail", cmd("web_cast", "{\"title\":\"no url\"}").getString("result"));
        assertEquals("fail", cmd("mouse_move", "{\"x\":\"left\"}").getString("result"));
        assertEquals("unsupport", cmd("video_cast", "{\"url\":\"\",\"title\":\"t\"}").getString("result"));
        assertEquals("unsupport", cmd("web_cast", "{\"url\":\"\",\"title\":\"t\"}").getString("result"));
        assertEquals("unsupport", cmd("reboot", "null").getString("result"));
        assertEquals("error", send("not a message").getJSONObject("content").getString("result"));
        assertEquals("error", send("{\"type\":\"request\",\"identify\":\"x\"}").getJSONObject("content").getString("result"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootCompletedStartsCastService() throws Exception {
        // The service from setUp is destroyed first so the boot broadcast starts a new one, which
        // is kept in the field for tearDown to destroy.
        RendererServiceTest.destroy(service);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CastService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(CastService.class, started).create().startCommand(0, 1);
        // Starting the service puts it in the foreground with notification id 110.
        assertEquals(110, shadowOf(service.get()).getLastForegroundNotificationId());
    }
}
