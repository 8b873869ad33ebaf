package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.yy.cast.MainActivity;

/**
 * Resets the main screen's back-press count when the exit delay passes.
 */
public class ExitHandler extends Handler {
    public final MainActivity activity;

    public ExitHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == activity.exitMessageWhat) {
            activity.backPressCount = 0;
        }
    }
}
