/*
 * Handles taps on the two bottom buttons of the detail page for one loaded AppDetail. The main
 * button is passed to AppDetailView.handleBottomAction. The secondary button acts by the detail's
 * state: states 1 and -3 upload the picked screenshots through MultipartUploader with
 * UploadListener reporting back, and state 0 either applies on the server through
 * ScreenshotQueryCallback or asks the user to install or download first.
 */
package cn.eltelio.account.view;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.utils.UIUtils;

import kf156.view.MessageDialog;

import unnamed.AndroidUtils;
import unnamed.AppDetail;
import unnamed.MultipartUploader;

final class ButtonClickListener implements View.OnClickListener {
    private final AppDetail appDetail;
    final DetailLoader loader;

    ButtonClickListener(DetailLoader loader, AppDetail appDetail) {
        this.loader = loader;
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        // The main button delegates wholly to the detail view.
        if(v.getId() == R.id.bottomButton) {
            loader.detailView.handleBottomAction(appDetail);
        }

        else if (v.getId() == R.id.bottomButton1) {
            final Button button = (Button) v;
            // Only states 1, -3 and 0 act here; any other state leaves the click with no effect.
            switch (appDetail.state) {
                case 1:
                case -3:
                    // Upload starts only when no slot in uploadUris is null; if uploadUris itself
                    // is null because no upload rows were built, the click does nothing.
                    if (loader.detailView.uploadUris != null) {
                        boolean allPicked = true;
                        for (Uri uri : loader.detailView.uploadUris) {
                            if (uri == null) {
                                allPicked = false;
                                break;
                            }
                        }
                        if (allPicked) {
                            // The same bar goes into the progress dialog and into UploadListener,
                            // which updates it as the files are written.
                            ProgressBar progressBar = new ProgressBar(loader.detailView.activity);
                            loader.detailView.showUploadProgress(progressBar);
                            MultipartUploader.uploadFiles(loader.detailView.activity, ServerApi
                                    .getPayAppUploadUrl(appDetail.appId), loader.detailView
                                    .uploadUris, new UploadListener(ButtonClickListener.this,
                                    button, appDetail, progressBar));
                        }
                        else
                            UIUtils.showToast("请先根据要求选取好所有对应的截图。");
                    }
                    break;

                case 0:
                    // An installed app applies on the server; otherwise a confirm dialog offers to
                    // install when the download state is 3, or to download first.
                    if (AndroidUtils.isAppInstalled(loader.detailView.activity, appDetail.packageName)) {
                        ScreenshotQueryCallback callback = new ScreenshotQueryCallback
                                (ButtonClickListener.this, loader.detailView.activity, button,
                                        appDetail);
                        ServerApi.applyPayApp(appDetail.appId, callback);
                    }
                    else {
                        String message = "应用尚未安装，请先下载安装后，再获取体验资格。";
                        String text2 = AppDownloadManager.getAppState(appDetail.appId) ==
                                3 ? "安装" : "下载";
                        MessageDialog.showConfirmDialog(loader.detailView.activity, message, "取消", text2, new
                                InstallDialogListener(ButtonClickListener.this, appDetail));
                    }
                    break;
            }
        }
    }

}
