package unnamed;

/**
 * Null-safe string checks.
 */
public final class StringUtils2 {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(String s) {
        // trim only drops characters up to U+0020, so other Unicode spaces count as content.
        return s == null || s.trim().length() == 0;
    }
}
