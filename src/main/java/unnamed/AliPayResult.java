package unnamed;

/**
 * Alipay's answer, e.g. "resultStatus={9000};memo={};result={...}" (9000 = paid, 6001 =
 * cancelled).
 */
public final class AliPayResult extends PayResult {
    private final String raw;
    private String resultCode;

    public AliPayResult(String raw) {
        this.raw = raw;
        if (raw != null) {
            // Parts without resultStatus are skipped; with none at all resultCode stays null.
            for (String part : raw.split(";")) {
                if (part.startsWith("resultStatus")) {
                    resultCode = valueOf(part, "resultStatus");
                }
            }
        }
    }

    /** The text between the braces after "key=". */
    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        if (!part.startsWith(prefix)) {
            return null;
        }
        // The last brace, so a value holding braces keeps them; "resultStatus={}" and
        // "resultStatus={" both give "".
        int end = part.lastIndexOf('}');
        return end < prefix.length() ? "" : part.substring(prefix.length(), end);
    }

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return raw;
    }
}
