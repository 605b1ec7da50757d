/*
 * Handles taps on the share dialog that ShareHelper.showShareDialog builds. One instance serves
 * every option, and the tapped view's id picks which ShareHelper call runs. Most options take a
 * random share text, the current share URL and a random image URL. After any tap, even on an id
 * with no case, the dialog is dismissed.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;
import cn.eltelio.fx.R;

import kf156.application.MyApplication;

final class ShareDialogClickListener implements View.OnClickListener {
    /**
     * The ShareSDK result listener passed through to the platform calls; the copy and QR options
     * do not use it.
     */
    private final PlatformActionListener listener;
    private final Activity activity;
    private final Dialog dialog;

    ShareDialogClickListener(Activity activity, PlatformActionListener listener, Dialog dialog) {
        this.activity = activity;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String shareImage;
        switch (v.getId()) {
            case R.id.dialog_share_wechatmoments_layout:
                // Moments gets the random text as its title and a null body text.
                ShareHelper.shareToWechatMoments(this.activity, ShareHelper.randomShareText(), (String) null, ShareHelper.getShareUrl(), ShareHelper.randomShareImage(), this.listener);
                break;
            case R.id.dialog_share_wechat_layout:
                // The local named shareImage holds the app name here, which is passed as the
                // title. For Weibo it holds the composed post text.
                shareImage = MyApplication.getContext().getResources().getString(R.string.app_name);
                ShareHelper.shareToWechat(this.activity, shareImage, ShareHelper.randomShareText(), ShareHelper.getShareUrl(), ShareHelper.randomShareImage(), this.listener);
                break;
            case R.id.dialog_share_qzone_layout:
                shareImage = MyApplication.getContext().getResources().getString(R.string.app_name);
                ShareHelper.shareToQZone(shareImage, ShareHelper.getShareUrl(), ShareHelper.randomShareText(), ShareHelper.randomShareImage(), this.listener);
                break;
            case R.id.dialog_share_sinaweibo_layout:
                // Weibo takes one text body, so the text and link are joined with a newline.
                shareImage = ShareHelper.randomShareText() + "\n" + ShareHelper.getShareUrl();
                ShareHelper.shareText(shareImage, this.listener);
                break;
            case R.id.dialog_share_qq_layout:
                shareImage = MyApplication.getContext().getResources().getString(R.string.app_name);
                ShareHelper.shareToQQ(shareImage, ShareHelper.getShareUrl(), ShareHelper.randomShareText(), ShareHelper.randomShareImage(), this.listener);
                break;
            case R.id.dialog_share_copy_layout:
                ShareHelper.copyText(this.activity, ShareHelper.getShareUrl());
                break;
            case R.id.dialog_share_qr:
                // As the last case it needs no break. It passes the app helper's qrUrl to
                // ShareHelper.shareTextViaApp.
                ShareHelper.shareTextViaApp(this.activity, MyApplication.appHelper.qrUrl);
        }
        // Runs for every id, so the dialog closes whether or not a share was started.
        this.dialog.dismiss();
    }
}
