/*
 * Process-wide static access to a private SharedPreferences file named "config". init must run
 * before any getter or putter, because they all use prefs directly. Writes go through apply(),
 * which updates memory at once and saves to disk asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {
    public static Context context;
    public static SharedPreferences prefs;

    public static void init(Context context) {
        // Later calls are ignored, so the first context passed in is the one kept.
        if (prefs == null) {
            ConfigPrefs.context = context;
            prefs = ConfigPrefs.context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
    }

    public static void putInt(String key,int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static String getString(String key) {
        // A missing key reads as an empty string, not null.
        return prefs.getString(key, "");
    }

    public static void putBoolean(String key,boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return prefs.getBoolean(key, false);
    }

    public static boolean getBoolean(String key,boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putString(String key,String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }
}
