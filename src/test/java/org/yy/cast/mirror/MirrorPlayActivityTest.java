/*
 * Drives one mirroring session end to end against a started cast service. A loopback UDP socket
 * plays the phone: it sends JSON request commands to the service's UDP port and reads the replies.
 * The test builds the activity the service starts and calls its surface callbacks by hand. A TCP
 * socket then pushes length-prefixed frames, and a fake decoder records their bytes in order.
 * setUp registers the decoder before the activity exists, and tearDown removes the service and the
 * codecs, so each test starts with no decoder and no listener.
 */
package org.yy.cast.mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.yy.cast.CastService;
import org.yy.cast.CastServiceTest;

import unnamed.RendererServiceTest;
import unnamed.ScreenReceiveThread;
import unnamed.UdpCommunicator;

/** Screen mirror: mirror_start over UDP, H.264 over TCP into the decoder, mirror_stop. */
@RunWith(RobolectricTestRunner.class)
public class MirrorPlayActivityTest {

    /**
     * Every buffer the fake decoder is handed, in arrival order. The list is copy-on-write because
     * the codec callback may run off the test thread, while the test only polls size and reads
     * entries.
     */
    private final List<byte[]> decoded = new CopyOnWriteArrayList<>();
    private ServiceController<CastService> service;
    /**
     * Bound to an ephemeral loopback port so the service's replies come back to it. The 5 s
     * timeout turns a missing reply into a failed receive instead of a hang.
     */
    private DatagramSocket phone;

    @Before
    public void setUp() throws Exception {
        // The video/avc decoder's callback copies the whole input buffer and stores it, so frames
        // can be compared byte for byte with what was sent. The output side is never touched.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
        }));
        service = CastServiceTest.startCastService();
        phone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        phone.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws Exception {
        phone.close();
        RendererServiceTest.destroy(service);
        // Clearing the codecs keeps the decoder registered here out of other tests.
        ShadowMediaCodec.clearCodecs();
    }

    private void send(String cmd) throws Exception {
        // Builds a request in the wire JSON form with a fixed identify value. cmd is inserted
        // unescaped, so only plain command names fit.
        byte[] data = ("{\"type\":\"request\",\"cmd\":\"" + cmd + "\",\"identify\":\"m1\"}").getBytes(StandardCharsets.UTF_8);
        phone.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), UdpCommunicator.PORT));
        // Polls for about one second, 20 rounds of 50 ms, running queued main-looper tasks each
        // round so that work the request posts, such as starting the activity, gets done before
        // the caller checks.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private JSONObject receive() throws Exception {
        // A 4096-byte buffer bounds one reply; a longer datagram would be cut short and fail to
        // parse.
        DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
        phone.receive(reply);
        return new JSONObject(new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8));
    }

    /**
     * One frame is a big-endian 4-byte length followed by the bytes. The flush lets the receiver
     * read the frame without waiting for more data.
     */
    private static void frame(DataOutputStream out, byte... data) throws Exception {
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private void waitDecoded(int count) throws Exception {
        // Waits up to 100 rounds of 50 ms, about 5 s, and leaves early once enough buffers have
        // arrived. Asserting equality afterwards also catches an unexpected extra frame.
        for (int i = 0; i < 100 && decoded.size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, decoded.size());
    }

    @Test
    public void mirrorStartReceivesStreamIntoDecoderAndMirrorStopCloses() throws Exception {
        send("mirror_start");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MirrorPlayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MirrorPlayActivity> controller = Robolectric.buildActivity(MirrorPlayActivity.class, intent).setup();
        MirrorPlayActivity activity = controller.get();
        // Robolectric's fake holder never creates a surface on its own, so the test calls
        // surfaceCreated on each registered callback. After that the listening reply read next is
        // expected.
        for (SurfaceHolder.Callback cb : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(activity.surfaceHolder);
        }
        JSONObject started = receive();
        assertEquals("mirror_start", started.getString("cmd"));
        // content is compared as serialized JSON, so the key order, result then data, matters
        // here.
        assertEquals("{\"result\":\"success\",\"data\":" + ScreenReceiveThread.STATUS_LISTENING + "}",
                started.getJSONObject("content").toString());

        // Two frames of different lengths; each must reach the decoder as one buffer, exactly as
        // sent.
        byte[] sps = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f};
        byte[] idr = {0, 0, 1, 0x65, (byte) 0x88, 0x40};
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), ScreenReceiveThread.PORT)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            frame(out, sps);
            frame(out, idr);
            waitDecoded(2);
            assertArrayEquals(sps, decoded.get(0));
            assertArrayEquals(idr, decoded.get(1));
            // another mirror_start while mirroring is answered with the receiving state
            send("mirror_start");
            // The second start is delivered as a new intent to the running activity. Because a
            // phone is connected, the reply reports the receiving state.
            controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(ScreenReceiveThread.STATUS_RECEIVING, receive().getJSONObject("content").getInt("data"));
            // a bad frame length drops this phone, the next connection is received again
            out.writeInt(-1);
            out.flush();
            assertEquals(-1, s.getInputStream().read());
        }
        // After dropping a phone the receiver must accept a new connection, and a third decoded
        // buffer proves it did.
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), ScreenReceiveThread.PORT)) {
            frame(new DataOutputStream(s.getOutputStream()), idr);
            waitDecoded(3);
        }
        // the screen is left and shown again: a new receiver listens and says so
        for (SurfaceHolder.Callback cb : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceDestroyed(activity.surfaceHolder);
            cb.surfaceCreated(activity.surfaceHolder);
        }
        assertEquals(ScreenReceiveThread.STATUS_LISTENING, receive().getJSONObject("content").getInt("data"));

        send("mirror_stop");
        assertTrue(activity.isFinishing());
        // Robolectric's holder has no Surface; give onDestroy a real one to release
        Surface surface = new Surface(new SurfaceTexture(0));
        // Only getSurface answers; every other SurfaceHolder call on this proxy returns null. This
        // works only while onDestroy asks the holder for nothing else.
        activity.surfaceHolder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (p, m, a) -> m.getName().equals("getSurface") ? surface : null);
        // Running pause, stop and destroy in order closes the receiver, which then sends the
        // notify-type mirror_stop read next.
        controller.pause().stop().destroy();
        JSONObject stopped = receive();
        assertEquals("notify", stopped.getString("type"));
        assertEquals("mirror_stop", stopped.getString("cmd"));
        // the receiver is closed: a phone's connection is refused
        assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), ScreenReceiveThread.PORT));
    }
}
