package unnamed;

import android.util.Log;

/**
 * Log helper with one tag; debug and info lines are written only while {@link #enabled}
 * (AppInitializer turns it off in release builds), warnings and errors always.
 */
public class Logger {
    public static final String TAG = "YYCast";
    public static boolean enabled = true;

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
