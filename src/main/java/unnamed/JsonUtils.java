/*
 * Gson wrapper that turns a JSON string into an object of the given class, logging parse failures
 * and returning null instead of throwing.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {
    public static final Gson GSON = new Gson();

    /** Null for null or malformed JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.e("fromJson " + e);
            return null;
        }
    }
}
