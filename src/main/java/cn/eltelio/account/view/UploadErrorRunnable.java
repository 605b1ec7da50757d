/*
 * Runs on the UI thread after a failed upload, closing the progress dialog and showing the failure
 * message.
 */
package cn.eltelio.account.view;

import com.xd.sdk.utils.UIUtils;

final class UploadErrorRunnable implements Runnable {
    private final String message;
    final UploadListener listener;

    UploadErrorRunnable(UploadListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        // The dialog is dismissed only while the activity is not finishing; the toast is shown
        // either way.
        if (!listener.buttonListener.loader.detailView.activity.isFinishing())
            listener.buttonListener.loader.detailView.uploadDialog.dismiss();
        UIUtils.showToast(message);
    }
}
