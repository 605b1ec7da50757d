/*
 * Receives callbacks from MultipartUploader for one screenshot upload and passes each result to
 * the UI thread with runOnUiThread. A success parses the response JSON into a DialogMessage for
 * UploadResultRunnable, progress goes to UploadProgressRunnable with the dialog's bar, and a
 * failure message goes to UploadErrorRunnable.
 */
package cn.eltelio.account.view;

import android.widget.Button;
import android.widget.ProgressBar;

import unnamed.AppDetail;
import unnamed.DialogMessage;
import unnamed.JsonParser;
import unnamed.MultipartUploader;

final class UploadListener implements MultipartUploader.ProgressListener {
    private final Button button;
    private final AppDetail appDetail;
    final ButtonClickListener buttonListener;
    private final ProgressBar bar;

    UploadListener(ButtonClickListener buttonListener, Button button, AppDetail appDetail, ProgressBar progressBar) {
        this.buttonListener = buttonListener;
        this.button = button;
        this.appDetail = appDetail;
        bar = progressBar;
    }
    @Override
    public void onSuccess(String result) {
        DialogMessage message = new JsonParser().fromJson(result, DialogMessage.class);
        buttonListener.loader.detailView.activity.runOnUiThread(new UploadResultRunnable(this, message, button, appDetail));
    }

    @Override
    public void onProgress(int itemIndex, int totalItems, long bytesWrite, long totalBytes) {
        AppDetailView detailView = buttonListener.loader.detailView;
        // Progress is sent per file as index, bytes written and file size, and is turned into an
        // overall percentage on the UI thread.
        detailView.activity.runOnUiThread(new UploadProgressRunnable(this, itemIndex, bytesWrite, totalBytes, totalItems, bar));
    }

    @Override
    public void onFailure(String msg) {
        buttonListener.loader.detailView.activity.runOnUiThread(new UploadErrorRunnable(this, msg));
    }

}
