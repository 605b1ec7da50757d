/*
 * Opens the goods item's downloadUrl with an ACTION_VIEW intent, started through
 * AndroidUtils.startIntentWithDefaultPackage on the detail view's activity.
 */
package cn.eltelio.account.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import unnamed.AndroidUtils;
import unnamed.GoodsInfo;

final class OpenUrlClickListener implements View.OnClickListener {
	private final GoodsInfo info;
	final TaskDetailView detail;

	OpenUrlClickListener(TaskDetailView detail, GoodsInfo info) {
		this.detail = detail;
		// The GoodsInfo reference is fixed at construction, so a later reassignment of the detail
		// view's appInfo does not change which URL opens.
		this.info = info;
	}

	@Override
	public final void onClick(View v) {
		Intent intent0 = new Intent("android.intent.action.VIEW",
				Uri.parse(info.downloadUrl));
		AndroidUtils.startIntentWithDefaultPackage(detail.activity, intent0);
	}
}
