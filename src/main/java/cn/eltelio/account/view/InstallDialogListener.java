/*
 * Handles the confirm dialog that ButtonClickListener shows when the app is not installed. Only
 * the negative button acts: it installs when the download state is 3 and otherwise queues the app
 * for download.
 */
package cn.eltelio.account.view;

import android.content.DialogInterface;

import com.xd.sdk.download.AppDownloadManager;

import unnamed.AppDetail;

final class InstallDialogListener implements DialogInterface.OnClickListener {
    private final AppDetail appDetail;
    final ButtonClickListener buttonListener;

    InstallDialogListener(ButtonClickListener buttonListener, AppDetail appDetail) {
        this.buttonListener = buttonListener;
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other button values fall through, so the dialog simply closes.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (AppDownloadManager.getAppState(appDetail.appId) == 3) {
                AppDownloadManager.install(appDetail.appId);
            }
            else {
                AppDownloadManager.addTask(appDetail);
            }
        }
    }
}
