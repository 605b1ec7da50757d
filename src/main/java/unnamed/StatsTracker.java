package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Usage events (page views, clicks, errors). Kept on the device: each event is logged, nothing is
 * sent anywhere.
 */
public final class StatsTracker {
    private static final String TAG = "StatsTracker";

    public static void track(Context context, String event) {
        Log.i(TAG, event);
    }

    /**
     * Same as track: both only write the event to the log.
     */
    public static void onEvent(Context context, String event) {
        track(context, event);
    }

    /** An error report, logged with its text. */
    public static void report(Context context, String error) {
        // Warning level, so errors stand apart from the info-level events.
        Log.w(TAG, "error: " + error);
    }
}
