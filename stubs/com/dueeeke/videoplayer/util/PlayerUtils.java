// Stand-in for the dueeeke video player library (not served): time formatting.
package com.dueeeke.videoplayer.util;

import java.util.Locale;

public class PlayerUtils {
    /** 65000 gives "01:05", 3725000 gives "01:02:05". */
    public static String stringForTime(int timeMs) {
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
