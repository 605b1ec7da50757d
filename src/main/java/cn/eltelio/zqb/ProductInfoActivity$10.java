/*
 * Callback for the order-detail request that ProductInfoActivity starts in mode 1. A non-null
 * ExchangeOrder is stored as the activity's exchangeItem and rendered through showProductInfo. A
 * null result, a server message or an HTTP failure each go through showError, which shows a toast,
 * dismisses the progress dialog and closes the activity.
 */
package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.network.ApiCallback3;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.DialogMessage;
import unnamed.ExchangeOrder;

final class ProductInfoActivity$10 extends ApiCallback3<ExchangeOrder> {
	final ProductInfoActivity activity;

	ProductInfoActivity$10(ProductInfoActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccessData(ExchangeOrder result) {
		ExchangeOrder exchangeOrder = (ExchangeOrder) result;
		if (exchangeOrder != null) {
			activity.dismissProgressDialog();
			activity.exchangeItem = exchangeOrder;
			activity.showProductInfo();
		} else
			showError("返回数据出错，请稍候重试！");
	}

	@Override
	public void handleResult(DialogMessage msg) {
		showError(msg.message);
	}

	@Override
	public void onFailure(HttpFailureException ex) {
		showError(ex.getMessage());
	}

	private void showError(String msg) {
		UIUtils.showToast(msg);
		activity.dismissProgressDialog();
		activity.finish();
	}
}
