package unnamed;

import android.util.Log;

/**
 * Debug log of the task wall (com.valmetra.sdk).
 */
public final class AppLogger {
    private static final String TAG = "OffWow";

    public static void log(String tag, String msg) {
        // Every entry shares one tag at debug level; the caller's tag goes into the message.
        Log.d(TAG, tag + " " + msg);
    }
}
