/*
 * Action button listener for an order with a url, branching on openType: 2 opens the url at once,
 * 1 asks first in a MessageDialog, and any other value only shows a toast.
 */
package cn.eltelio.zqb;

import android.view.View;

import com.xd.sdk.utils.UIUtils;

import kf156.view.MessageDialog;
import unnamed.AndroidUtils;
import unnamed.ExchangeOrder;

final class ProductInfoActivity$16 implements View.OnClickListener {
	final ProductInfoActivity activity;
	private final ExchangeOrder order;

	ProductInfoActivity$16(ProductInfoActivity activity, ExchangeOrder order) {
		this.activity = activity;
		this.order = order;
	}

	@Override
	public void onClick(View v) {
		if (order.openType == 2) {
			AndroidUtils.openUrl(activity, order.url);
		} else if (order.openType == 1) {
			final MessageDialog dlg = new MessageDialog(activity);
			dlg.setTitle("应用下载");
			dlg.setMessage("本券码/礼包码只能在通过挣钱吧下载安装的应用上使用，请先下载应用~");
			dlg.setPositiveButton("暂不下载", null);
			// The download action sits on the negative button and is handled by
			// ProductInfoActivity$17 with the same url.
			dlg.setNegativeButton("直接下载", new ProductInfoActivity$17(activity, order.url));
			dlg.show();
		} else {
			UIUtils.showToast("不支持此操作类型");
		}
	}
}
