package unnamed;

import java.util.Locale;

/**
 * Byte sizes for people, and the DLNA time form "H:MM:SS".
 */
public final class FileSizeFormatter {

    private FileSizeFormatter() {
    }

    /** "H:MM:SS" (seconds may carry a fraction) to milliseconds; 0 when unreadable. */
    public static long parseTime(String time) {
        if (time == null) return 0;
        String[] parts = time.trim().split(":");
        try {
            double seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return seconds < 0 ? 0 : (long) (seconds * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Milliseconds to "H:MM:SS"; negative times give "0:00:00". */
    public static String formatTime(int ms) {
        int total = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
    }

    /** Size with unit, e.g. 1536 gives "1.5 kB" (si, steps of 1000) or "1.5 KiB" (steps of 1024). */
    public static String format(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
