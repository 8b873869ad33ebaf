/*
 * Turns tap, move, press and release requests into messages for an InputEventHandler that runs on
 * its own HandlerThread, so callers on any thread hand off the work instead of injecting events
 * themselves. Tap and move carry two ints in a Bundle under key_x and key_y, while press and
 * release carry none. quit drops pending messages and ends the thread, after which sent messages
 * are no longer handled.
 */
package unnamed;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 模拟触摸：在工作线程上用 Instrumentation 向本应用窗口注入点击、按下、移动和抬起
 */
public class TouchSimulator {
    public static final int MSG_TAP = 0;
    public static final int MSG_MOVE = 1;
    public static final int MSG_DOWN = 2;
    public static final int MSG_UP = 3;

    public final Context context;
    public final Instrumentation instrumentation = new Instrumentation();
    public final HandlerThread thread;
    public final InputEventHandler handler;
    public int pointerX;
    public int pointerY;

    public TouchSimulator(Context context) {
        this.context = context;
        // The thread is started before its looper is read, because getLooper waits for a started
        // thread to create one.
        thread = new HandlerThread("touch-simulator");
        thread.start();
        handler = new InputEventHandler(this, thread.getLooper());
    }

    /** 在 (x, y) 处点击 */
    public void tap(int x, int y) {
        send(MSG_TAP, x, y);
    }

    /** 按住的手指移动 (dx, dy) */
    public void moveBy(int dx, int dy) {
        // dx and dy are offsets, not coordinates, yet they travel under the same key_x and key_y
        // keys as a tap.
        send(MSG_MOVE, dx, dy);
    }

    /** 在屏幕中心按下 */
    public void press() {
        handler.sendEmptyMessage(MSG_DOWN);
    }

    /** 抬起手指 */
    public void release() {
        handler.sendEmptyMessage(MSG_UP);
    }

    public void quit() {
        // Clears queued taps and moves first so quitSafely does not still deliver them.
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
    }

    public final void send(int what, int x, int y) {
        Bundle data = new Bundle();
        data.putInt("key_x", x);
        data.putInt("key_y", y);
        Message message = handler.obtainMessage(what);
        message.setData(data);
        handler.sendMessage(message);
    }
}
