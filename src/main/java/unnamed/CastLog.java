/*
 * Static logging entry points with empty bodies, so every call to them has no effect.
 */
package unnamed;

public final class CastLog {

    public static void logMessage(String message) {

    }

    public static void logValue(String message, Object value) {

    }

    public static void logValues(String message, Object value1, Object value2, Object value3) {

    }

    public static void logEvent() {

    }
}
