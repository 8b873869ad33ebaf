/*
 * Receives a phone's screen as a TCP stream and feeds it to a MediaCodec decoder that renders to
 * its configured surface. run binds the server socket and reports onStart. It then accepts one
 * phone at a time and hands its stream to receive, which reads length-prefixed frames, queues each
 * one as an input buffer and releases every ready output buffer for rendering. quit can be called
 * from another thread: it sets the volatile flag and closes both sockets, so a blocked accept or
 * read throws and run ends. run's finally block then calls onStop.
 */
package unnamed;

import android.media.MediaCodec;
import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * 屏幕镜像接收线程：在PORT上等手机连接(TCP)，每帧为4字节大端长度加H.264(Annex-B)数据，
 * 解码后渲染到解码器配置的Surface上。手机断开后继续等待下一次连接，直到quit。
 */
public class ScreenReceiveThread extends Thread {

    public static final int PORT = 9920;

    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_LISTENING = 1;
    public static final int STATUS_RECEIVING = 2;
    public static final int STATUS_ERROR = 3;

    private static final String TAG = "ScreenReceiveThread";
    /**
     * 8 MiB cap on one frame; a length prefix above it, or zero or negative, ends the connection
     * instead of allocating.
     */
    private static final int MAX_FRAME = 8 * 1024 * 1024;

    public interface Callback {
        /** 开始监听，可以接收手机的画面了 */
        void onStart();

        /** 线程结束 */
        void onStop();
    }

    private final MediaCodec decoder;
    private volatile Callback callback;
    private volatile int status = STATUS_STOPPED;
    private volatile boolean quit;
    /**
     * Sockets are kept in volatile fields so quit, on another thread, can close them and unblock
     * accept or readInt.
     */
    private volatile ServerSocket server;
    private volatile Socket client;

    public ScreenReceiveThread(MediaCodec decoder) {
        super("screen-receive");
        this.decoder = decoder;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Closes the sockets so the blocking reads end, then waits briefly so the decoder is no
     * longer fed when the caller stops it.
     */
    public void quit() {
        // The flag is set before the sockets are closed, so the exception this causes in run ends
        // with STOPPED rather than ERROR.
        quit = true;
        closeQuietly(client);
        closeQuietly(server);
        interrupt();
        // From another thread, waits at most 500 ms for run to leave the decode loop; a call from
        // the thread itself skips the join.
        if (Thread.currentThread() != this) {
            try {
                join(500);
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag that the interrupted join cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        try {
            ServerSocket ss = new ServerSocket();
            // Set before bind so a restarted receiver can bind the port while the previous
            // connection lingers in TIME_WAIT.
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(PORT));
            server = ss;
            // quit may have run during bind while server was still null; returning here lets the
            // finally block close the socket.
            if (quit) {
                return;
            }
            status = STATUS_LISTENING;
            Callback cb = callback;
            if (cb != null) {
                cb.onStart();
            }
            while (!quit) {
                Socket s = ss.accept();
                client = s;
                status = STATUS_RECEIVING;
                // Only IOException is caught per client, so a disconnect or a bad length waits for
                // the next phone; decoder RuntimeExceptions end run.
                try {
                    receive(new DataInputStream(s.getInputStream()));
                } catch (IOException e) {
                    Log.i(TAG, "phone disconnected: " + e);
                } finally {
                    closeQuietly(s);
                    client = null;
                    if (!quit) {
                        status = STATUS_LISTENING;
                    }
                }
            }
            status = STATUS_STOPPED;
        } catch (IOException | RuntimeException e) {
            // IOException: socket closed by quit or network error; RuntimeException: decoder stopped.
            Log.w(TAG, "receive end: " + e);
            // For example, a socket closed by quit gives STOPPED, and a bind failure while not
            // quitting gives ERROR.
            status = quit ? STATUS_STOPPED : STATUS_ERROR;
        } finally {
            closeQuietly(server);
            Callback cb = callback;
            if (cb != null) {
                cb.onStop();
            }
        }
    }

    private void receive(DataInputStream in) throws IOException {
        // Starts at 64 KiB and grows to the largest frame seen; it never shrinks during one
        // connection.
        byte[] frame = new byte[64 * 1024];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Presentation times are microseconds since this connection's receive began.
        long startNs = System.nanoTime();
        while (!quit) {
            int length = in.readInt();
            if (length <= 0 || length > MAX_FRAME) {
                throw new IOException("bad frame length " + length);
            }
            if (length > frame.length) {
                frame = new byte[length];
            }
            in.readFully(frame, 0, length);
            // Waits up to 100 ms for a free input buffer; if none frees up, the frame is dropped.
            int index = decoder.dequeueInputBuffer(100000);
            if (index >= 0) {
                ByteBuffer buffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? decoder.getInputBuffer(index) : decoder.getInputBuffers()[index];
                buffer.clear();
                buffer.put(frame, 0, length);
                // NAL type 7 is H.264's sequence parameter set, so it is queued as codec config;
                // for example, a frame starting 00 00 00 01 67 gives 0x67 & 0x1f = 7.
                int flags = nalType(frame, length) == 7 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0;
                decoder.queueInputBuffer(index, 0, length, (System.nanoTime() - startNs) / 1000, flags);
            }
            // A timeout of 0 drains without blocking; true renders each buffer to the surface, and
            // any negative status such as try-again-later ends the drain.
            int out = decoder.dequeueOutputBuffer(info, 0);
            while (out >= 0) {
                decoder.releaseOutputBuffer(out, true);
                out = decoder.dequeueOutputBuffer(info, 0);
            }
        }
    }

    /** Type of the first NAL unit after a 3 or 4 byte start code, or -1. */
    static int nalType(byte[] data, int length) {
        // Counts up to four leading zero bytes, then needs at least two of them followed by a 1
        // and one more byte. For example, 00 00 01 65 gives i = 2 and type 0x65 & 0x1f = 5, while
        // 00 01 65 gives -1.
        int i = 0;
        while (i < length && i < 4 && data[i] == 0) {
            i++;
        }
        if (i < 2 || i >= length - 1 || data[i] != 1) {
            return -1;
        }
        return data[i + 1] & 0x1f;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
