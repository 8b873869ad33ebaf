package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.yy.cast.MApplication;

/**
 * App-level data the browser reaches through MApplication.getAppData(): takes search engines
 * that a page installs (tttp://...?type=installSE) into the engine list. Page bridges call it on
 * their own thread, so the change is made on the main thread, where the lists are read.
 */
public class AppData {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public AppData(Context context) {
        this.context = context;
    }

    public final EngineManager getEngineManager() {
        return ((MApplication) context.getApplicationContext()).getEngineManager();
    }

    public void add(SearchEngine engine) {
        runOnMain(() -> getEngineManager().addEngine(engine));
    }

    /** Makes the engine current and tells the settings screen. */
    public void select(SearchEngine engine) {
        runOnMain(() -> {
            getEngineManager().setCurrentEngine(engine);
            EventBus.getDefault().post(new SearchEngineEvent(engine));
        });
    }

    public final void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
