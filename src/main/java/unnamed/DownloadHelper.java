package unnamed;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads progress and status of DownloadManager downloads.
 */
public final class DownloadHelper {
    /** The downloads provider, observed for progress changes. */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    private final DownloadManager downloadManager;

    public DownloadHelper(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * {bytes downloaded so far, total bytes, status}; -1 for a size that is not known, status 0 for
     * an unknown download.
     */
    public int[] getBytesAndStatus(long downloadId) {
        // These defaults stay when the query finds no row; 0 is not a STATUS_* value, so it marks
        // an unknown download.
        int[] result = new int[] { -1, -1, 0 };
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                result[0] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                result[1] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                result[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // Closed in finally so a throwing query or read still releases the cursor.
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /** DownloadManager.STATUS_*; -1 when the download is unknown. */
    public int getStatus(long downloadId) {
        int status = getBytesAndStatus(downloadId)[2];
        // Turns the 0 placeholder from getBytesAndStatus into -1.
        return status == 0 ? -1 : status;
    }

    public int removeDownloads(long[] ids) {
        // Returns how many downloads were removed.
        return downloadManager.remove(ids);
    }
}
