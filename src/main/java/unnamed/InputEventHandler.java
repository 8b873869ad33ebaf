package unnamed;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

public class InputEventHandler extends Handler {
    public final TouchSimulator myClass;

    public InputEventHandler(TouchSimulator simulator, Looper looper) {
        super(looper);
        this.myClass = simulator;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        long now = SystemClock.uptimeMillis();

        try {
            switch (message.what) {
                case 0:
                    int tapX = message.getData().getInt("key_x");
                    int tapY = message.getData().getInt("key_y");
                    TouchSimulator.getInstrumentation(this.myClass).sendPointerSync(MotionEvent.obtain(now, now, 0, (float) tapX, (float) tapY, 0));
                    Instrumentation instrumentation = TouchSimulator.getInstrumentation(this.myClass);
                    float x = (float) tapX;
                    float y = (float) tapY;
                    instrumentation.sendPointerSync(MotionEvent.obtain(now, now + 20L, 2, x, y, 0));
                    TouchSimulator.getInstrumentation(this.myClass).sendPointerSync(MotionEvent.obtain(now, now + 40L, 1, x, y, 0));
                    break;
                case 1:
                    int moveX = message.getData().getInt("key_x");
                    int moveY = message.getData().getInt("key_y");
                    TouchSimulator.updatePointerX(this.myClass, moveX);
                    TouchSimulator.updatePointerY(this.myClass, moveY);
                    TouchSimulator.getInstrumentation(this.myClass).sendPointerSync(MotionEvent.obtain(now, now, 2, (float) TouchSimulator.getPointerX(this.myClass), (float) TouchSimulator.getPointerY(this.myClass), 0));
                    break;
                case 2:
                    TouchSimulator.setPointerX(this.myClass, ToastUtil.getScreenWidth(TouchSimulator.getContext(this.myClass)) / 2);
                    TouchSimulator.setPointerY(this.myClass, ToastUtil.getScreenHeight(TouchSimulator.getContext(this.myClass)) / 2);
                    TouchSimulator.getInstrumentation(this.myClass).sendPointerSync(MotionEvent.obtain(now, now, 0, (float) TouchSimulator.getPointerX(this.myClass), (float) TouchSimulator.getPointerY(this.myClass), 0));
                    break;
                case 3:
                    TouchSimulator.getInstrumentation(this.myClass).sendPointerSync(MotionEvent.obtain(now, now, 1, (float) TouchSimulator.getPointerX(this.myClass), (float) TouchSimulator.getPointerY(this.myClass), 0));
            }
        } catch (Exception e) {
            Logger.e("handleMessage " + e);
        }

    }
}
