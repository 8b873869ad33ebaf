/*
 * Keeps the application context and a main-thread Handler in static fields so any code can show
 * toasts, read strings and convert sizes. init must run before any other call except the two
 * screen-size methods, which take their own context.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * App-wide context holder with toast, resource and screen-size helpers; init must run first.
 */
public class ToastUtil {
    public static Context context;
    public static Handler handler;
    public static Toast toast;

    public static void init(Context context) {
        // Stores the application context rather than the one passed in, so the static field does
        // not keep an activity alive.
        ToastUtil.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static void show(int resId) {
        showToast(context.getString(resId));
    }

    /** Safe from any thread; a new toast replaces the one still showing. */
    public static void showToast(String text) {
        // When called from another thread, the request is posted to the main looper and this
        // method runs again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> showToast(text));
            return;
        }
        // Only one toast is kept, and the previous one is cancelled so rapid calls do not queue
        // up.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static int dp2px(double dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5d);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
