package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the DownloadManager id of a download under a tag.
 */
public final class DownloadStore {
    private static final String PREFS = "offwow_downloads";

    public static void save(Context context, String tag, long downloadId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, so the id is on disk when save returns; saving the same tag
        // again replaces the id.
        prefs.edit().putLong(tag, downloadId).commit();
    }
}
