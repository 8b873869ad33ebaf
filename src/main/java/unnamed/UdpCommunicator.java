/*
 * Runs a UDP command server. start spawns a receive thread that binds the port, decodes each
 * datagram as UTF-8 text, parses it into a UdpMessage and hands it to the callback on that same
 * thread. Replies go through send, which queues them on a single-thread executor and sends them
 * from the bound socket, so the phone sees them coming from the listening port. stop closes the
 * socket, which ends the receive loop, and shuts the executor down. status tracks stopped, running
 * or bind failure.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UDP指令收发：在PORT上接收手机发来的JSON指令，回复从同一端口发出（不在主线程）
 */
public class UdpCommunicator {

    public static final int PORT = 9898;

    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_ERROR = 2;

    private static final String TAG = "UdpCommunicator";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public interface Callback {
        void onMessage(UdpMessage message);
    }

    private final int port;
    /**
     * These fields are volatile because the receive and sender threads read them while other
     * threads set them.
     */
    private volatile Callback callback;
    private volatile DatagramSocket socket;
    private volatile int status = STATUS_STOPPED;
    private Thread receiveThread;
    private ExecutorService sender;

    public UdpCommunicator() {
        this(PORT);
    }

    public UdpCommunicator(int port) {
        this.port = port;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getStatus() {
        return status;
    }

    public synchronized void start() {
        // A second start while a receive thread exists does nothing.
        if (receiveThread != null) {
            return;
        }
        sender = Executors.newSingleThreadExecutor();
        receiveThread = new Thread(this::receiveLoop, "udp-command");
        receiveThread.start();
    }

    public synchronized void stop() {
        // Clearing receiveThread first lets a receive loop that is still binding see that it was
        // stopped and close its own socket.
        receiveThread = null;
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            // Closing the socket makes the blocked receive throw, which breaks the loop and ends
            // the thread.
            s.close();
        }
        if (sender != null) {
            sender.shutdown();
            sender = null;
        }
        status = STATUS_STOPPED;
    }

    private void receiveLoop() {
        DatagramSocket s;
        try {
            s = new DatagramSocket(null);
            // Address reuse has to be set before bind, which is why the socket is created unbound,
            // so a restart can bind the port again.
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(port));
        } catch (SocketException e) {
            Log.e(TAG, "bind " + port + " failed", e);
            status = STATUS_ERROR;
            return;
        }
        synchronized (this) {
            // If stop or a newer start ran during the bind, this thread is no longer the current
            // one and quits without publishing its socket.
            if (receiveThread != Thread.currentThread()) {
                s.close();
                return;
            }
            socket = s;
            status = STATUS_RUNNING;
        }
        // A single 64 KB buffer, large enough for any UDP datagram, is reused, and each packet's
        // bytes are copied into a String before the next receive overwrites them.
        byte[] buf = new byte[64 * 1024];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                break;
            }
            String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), UTF8);
            Log.i(TAG, "receive " + text);
            UdpMessage msg = UdpMessage.parse(text, packet.getAddress().getHostAddress(), packet.getPort());
            Callback cb = callback;
            if (cb != null) {
                try {
                    // A failing handler is logged and the loop keeps serving later packets.
                    cb.onMessage(msg);
                } catch (RuntimeException e) {
                    Log.e(TAG, "handle " + msg, e);
                }
            }
        }
    }

    /**
     * Queued on the sender thread; dropped when the server is not running.
     */
    public synchronized void send(final String ip, final int port, final String msg) {
        // Without a running executor or a target address the reply is dropped, not queued.
        if (sender == null || ip == null) {
            Log.w(TAG, "not running, drop " + msg);
            return;
        }
        sender.execute(() -> {
            // The socket is read when the task runs, so a stop in between makes the task skip
            // sending.
            DatagramSocket s = socket;
            if (s == null) {
                return;
            }
            try {
                byte[] data = msg.getBytes(UTF8);
                s.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
            } catch (IOException e) {
                Log.e(TAG, "send to " + ip + ":" + port + " failed", e);
            }
        });
    }
}
