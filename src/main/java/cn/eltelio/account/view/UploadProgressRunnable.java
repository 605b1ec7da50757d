/*
 * Turns per-file upload progress into one overall percentage and sets it on the dialog's progress
 * bar on the UI thread.
 */
package cn.eltelio.account.view;

import android.widget.ProgressBar;

final class UploadProgressRunnable implements Runnable {
    private final int index;
    private final long total;
    private final int count;
    private final ProgressBar bar;
    private final long done;
    final UploadListener listener;

    UploadProgressRunnable(UploadListener listener, int itemIndex, long bytesWrite,
              long totalBytes, int totalItems, ProgressBar progressBar) {
        this.listener = listener;
        index = itemIndex;
        done = bytesWrite;
        total = totalBytes;
        count = totalItems;
        bar = progressBar;
    }

    @Override
    public void run() {
        // Each finished file counts 100 and the current file adds its share, all divided by the
        // file count; with index 1, 50 of 200 bytes and 4 files this gives (100 + 25) / 4 = 31.
        // Total and count must be nonzero for the integer division.
        int allPercent = (int)((index * 100 + 100L * done / total) / count);
        bar.setProgress(allPercent);
    }
}
