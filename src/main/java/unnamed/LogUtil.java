package unnamed;

import android.util.Log;

/**
 * Log lines of the push SDK's host fallback (com.xiaomi.network) and of ThriftSerializer.
 */
public final class LogUtil {
    private static final String TAG = "XMPush";

    public static void log(String msg) {
        // String.valueOf logs "null" for a null message instead of failing in Log.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
