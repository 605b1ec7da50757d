package cn.eltelio.zqb;

import android.view.View;

import cn.eltelio.account.view.ShareDialog;

/**
 * Click handler for the "share for rewards" text. It shares the same lazily created dialog as the
 * title share button.
 */
final class ShareWebViewActivity$3 implements View.OnClickListener {
    final ShareWebViewActivity activity;

    ShareWebViewActivity$3(ShareWebViewActivity shareWebViewActivity) {
        this.activity = shareWebViewActivity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.shareDialog == null) {
            activity.shareDialog = new ShareDialog(activity, activity.alertData);
        }
        activity.shareDialog.showItem(activity.shareItem);
    }
}
