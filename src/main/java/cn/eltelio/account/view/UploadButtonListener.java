/*
 * Handles taps on the per-screenshot upload buttons built by showUploadItems. When the app is
 * installed it records the tapped row and asks the activity to pick an image; otherwise it shows a
 * toast.
 */
package cn.eltelio.account.view;

import android.view.View;

import com.xd.sdk.utils.UIUtils;

import unnamed.AndroidUtils;
import unnamed.AppDetail;

final class UploadButtonListener implements View.OnClickListener {
    private final AppDetail appDetail;
    final AppDetailView detailView;

    UploadButtonListener(AppDetailView detailView, AppDetail appDetail) {
        this.detailView = detailView;
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        if (AndroidUtils.isAppInstalled(detailView.activity, appDetail.packageName)) {
            // The tag is the row index set in showUploadItems; onImagePicked later uses it to fill
            // the matching slot of uploadUris.
            detailView.selectedIndex = (Integer) v.getTag();
            detailView.activity.pickImage();
        }
        else {
            UIUtils.showToast("应用尚未安装，请先安装应用！");
        }
    }
}
