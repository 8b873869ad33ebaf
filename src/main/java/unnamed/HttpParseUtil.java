package unnamed;

/**
 * 字符串解析公共函数
 *
 */
public final class HttpParseUtil {

    /**
     * Returns the index of the first character at or after {@code pos} in {@code input} that is one of
     * {@code chars}; if there is none, the position at which the search stopped.
     */
    public static int skipUntilAny(String input, int pos, String chars) {
        int i = pos;
        // If nothing matches, input.length() is returned; a pos past the end is returned
        // unchanged.
        for (; i < input.length(); i++) {
            if (chars.indexOf(input.charAt(i)) != -1) {
                return i;
            }
        }
        return i;
    }

    /**
     * 从指定的[pos]偏移开始, 跳过[input]中的空格字符
     * (空格或者水平tab), 返回第一个非空格字符的位置
     */
    public static int skipWhitespace(String input, int pos) {
        int i = pos;
        for (; i < input.length(); i++) {
            int ch = input.charAt(i);
            if (ch != ' ' && ch != '\t') {
                return i;
            }
        }
        return i;
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            // Parsed as a long so that large values clamp instead of failing: "99999999999" gives
            // Integer.MAX_VALUE and "-5" gives 0.
            long result = Long.parseLong(value);
            if (result > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            if (result < 0) {
                return 0;
            }
            return (int) result;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
