/*
 * Copy button listener for an order's password: puts the captured order's password on the
 * clipboard through AndroidUtils, using the activity as context.
 */
package cn.eltelio.zqb;

import android.view.View;

import unnamed.AndroidUtils;
import unnamed.ExchangeOrder;

final class ProductInfoActivity$15 implements View.OnClickListener {
	final ProductInfoActivity activity;
	private final ExchangeOrder order;

	ProductInfoActivity$15(ProductInfoActivity activity, ExchangeOrder order) {
		this.activity = activity;
		this.order = order;
	}

	@Override
	public void onClick(View v) {
		AndroidUtils.copyToClipboard(activity, order.password);
	}
}
