package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Session and event analytics. Kept on the device: events go to StatsTracker's counters and the
 * log, nothing is sent anywhere.
 */
public final class DebugLogger {
    private static final String TAG = "DebugLogger";
    private static boolean initialized;
    private static boolean debug;

    public static void init() {
        // Only changes the debug log line; events are tracked before init too.
        initialized = true;
    }

    /** Also writes each event to the debug log. */
    public static void enable() {
        debug = true;
    }

    public static void onResume(Activity activity) {
        // Event name carries the activity's simple class name, e.g. resume_MainActivity.
        logEvent(activity, "resume_" + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        logEvent(activity, "pause_" + activity.getClass().getSimpleName());
    }

    public static void logEvent(Context context, String event) {
        // Every event goes to StatsTracker, whether debug is on or not.
        StatsTracker.track(context, event);
        if (debug) {
            Log.d(TAG, "event " + event + (initialized ? "" : " (not initialized)"));
        }
    }

    public static void trackEvent(Context context, String event) {
        logEvent(context, event);
    }

    public static void log(Context context, String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(Context context, String error) {
        // Errors go only to StatsTracker.report, not to the log.
        StatsTracker.report(context, error);
    }
}
