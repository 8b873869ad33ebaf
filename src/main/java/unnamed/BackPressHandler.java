package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.yy.cast.player.PlayerActivity;

/**
 * Resets the back press count when the exit window of PlayerActivity runs out.
 */
public class BackPressHandler extends Handler {
    public final PlayerActivity activity;

    public BackPressHandler(PlayerActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == activity.exitMessage) {
            activity.backPressCount = 0;
        }
    }
}
