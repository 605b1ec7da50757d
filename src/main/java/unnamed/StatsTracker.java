package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage events (page views, clicks, errors). Kept on the device: each event is logged and
 * counted, nothing is sent anywhere.
 */
public final class StatsTracker {
    private static final String TAG = "StatsTracker";
    private static final Map<String, Integer> counts = new HashMap<String, Integer>();

    public static void track(Context context, String event) {
        synchronized (counts) {
            Integer n = counts.get(event);
            counts.put(event, n == null ? 1 : n + 1);
        }
        Log.i(TAG, event);
    }

    public static void onEvent(Context context, String event) {
        track(context, event);
    }

    /** An error report: counted under "error" and logged with its text. */
    public static void report(Context context, String error) {
        synchronized (counts) {
            Integer n = counts.get("error");
            counts.put("error", n == null ? 1 : n + 1);
        }
        Log.w(TAG, "error: " + error);
    }

    /** How often the event was tracked in this process. */
    public static int count(String event) {
        synchronized (counts) {
            Integer n = counts.get(event);
            return n == null ? 0 : n;
        }
    }
}
