/*
 * Receives the server's answer to applying for an app slot from ButtonClickListener. A successful
 * response shows the returned message and moves the detail to the upload stage; a handled result
 * disables the button; a network failure only shows a toast.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.widget.Button;

import cn.eltelio.network.ApiCallback2;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.AppDetail;
import unnamed.DialogMessage;

final class ScreenshotQueryCallback extends ApiCallback2 {
    final ButtonClickListener buttonListener;
    private final Button button;
    private final AppDetail appDetail;

    ScreenshotQueryCallback(ButtonClickListener buttonListener, Context context, Button button,
                            AppDetail appDetail) {
        super(context);
        this.buttonListener = buttonListener;
        this.button = button;
        this.appDetail = appDetail;
    }

    @Override
    public void applyResponse(DialogMessage result) {
        // State 1 is written to both the detail and the page's summary so that
        // onDownloadStateChanged stops driving the secondary button, and the upload rows are built
        // for the required screenshots.
        super.applyResponse(result);
        result.showDialog(buttonListener.loader.detailView.activity);
        button.setText("上传截图");
        appDetail.state = 1;
        buttonListener.loader.detailView.appInfo.state = 1;
        buttonListener.loader.detailView.showUploadItems(appDetail);
    }

    @Override
    public void handleResult(DialogMessage result) {
        super.handleResult(result);
        // The button stays disabled so the same application is not sent again from this page.
        button.setEnabled(false);
    }

    @Override
    public void onFailure(HttpFailureException e) {
        UIUtils.showToast("网络连接出错，请重试！");
    }
}
