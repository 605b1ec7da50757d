/*
 * Applies the parsed upload response on the UI thread, moving the page to the awaiting-review
 * stage on success, then closes the progress dialog and shows the server message.
 */
package cn.eltelio.account.view;

import android.widget.Button;

import unnamed.AppDetail;
import unnamed.DialogMessage;

final class UploadResultRunnable implements Runnable {
    private final DialogMessage message;
    private final Button button;
    final UploadListener listener;
    private final AppDetail appDetail;

    UploadResultRunnable(UploadListener listener, DialogMessage message, Button button, AppDetail appDetail) {
        this.listener = listener;
        this.message = message;
        this.button = button;
        this.appDetail = appDetail;
    }

    @Override
    public void run() {
        // A positive code marks the upload accepted: the button is disabled and state 2 is written
        // to both the detail and the page's summary.
        if (message.code > 0) {
            button.setText("待审核");
            button.setEnabled(false);
            appDetail.state = 2;
            listener.buttonListener.loader.detailView.appInfo.state = 2;
        }

        // The dialog is dismissed only while the activity is not finishing, but the message dialog
        // is shown in every case.
        if (!listener.buttonListener.loader.detailView.activity.isFinishing())
            listener.buttonListener.loader.detailView.uploadDialog.dismiss();
        message.showDialog(listener.buttonListener.loader.detailView.activity);
    }
}
