/*
 * Turns messages handled on a given Looper into synthetic touch events sent through the
 * simulator's Instrumentation. A tap sends down, move and up at one point. A down puts the pointer
 * at the screen centre, a move shifts it by a relative offset, and an up releases it at the last
 * position. The pointer coordinates live on the shared TouchSimulator, so a down should come
 * before the moves and the up.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

public class InputEventHandler extends Handler {
    public final TouchSimulator simulator;

    public InputEventHandler(TouchSimulator simulator, Looper looper) {
        super(looper);
        this.simulator = simulator;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // One uptime timestamp is the down time of every event built in this call.
        long now = SystemClock.uptimeMillis();

        try {
            switch (message.what) {
                case TouchSimulator.MSG_TAP:
                    int tapX = message.getData().getInt("key_x");
                    int tapY = message.getData().getInt("key_y");
                    simulator.instrumentation.sendPointerSync(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tapX, tapY, 0));
                    // Event times step 20 ms apart. A tap at uptime 1000 reports its move at 1020
                    // and its up at 1040, and all three share down time 1000.
                    simulator.instrumentation.sendPointerSync(MotionEvent.obtain(now, now + 20L, MotionEvent.ACTION_MOVE, tapX, tapY, 0));
                    simulator.instrumentation.sendPointerSync(MotionEvent.obtain(now, now + 40L, MotionEvent.ACTION_UP, tapX, tapY, 0));
                    break;
                case TouchSimulator.MSG_MOVE:
                    int moveX = message.getData().getInt("key_x");
                    int moveY = message.getData().getInt("key_y");
                    // Offsets are relative: a pointer at (540, 960) given key_x 10 and key_y -5
                    // moves to (550, 955).
                    simulator.pointerX += moveX;
                    simulator.pointerY += moveY;
                    simulator.instrumentation.sendPointerSync(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, simulator.pointerX, simulator.pointerY, 0));
                    break;
                case TouchSimulator.MSG_DOWN:
                    // Integer division centres the pointer, so a 1080 by 1920 screen gives (540,
                    // 960).
                    simulator.pointerX = ToastUtil.getScreenWidth(simulator.context) / 2;
                    simulator.pointerY = ToastUtil.getScreenHeight(simulator.context) / 2;
                    simulator.instrumentation.sendPointerSync(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, simulator.pointerX, simulator.pointerY, 0));
                    break;
                case TouchSimulator.MSG_UP:
                    simulator.instrumentation.sendPointerSync(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, simulator.pointerX, simulator.pointerY, 0));
            }
        } catch (Exception e) {
            Logger.e("handleMessage " + e);
        }

    }
}
