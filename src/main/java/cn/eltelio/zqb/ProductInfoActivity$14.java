/*
 * Copy button listener for an order's card number: puts the captured order's cardNum on the
 * clipboard through AndroidUtils, using the activity as context.
 */
package cn.eltelio.zqb;

import android.view.View;

import unnamed.AndroidUtils;
import unnamed.ExchangeOrder;

final class ProductInfoActivity$14 implements View.OnClickListener {
	final ProductInfoActivity activity;
	private final ExchangeOrder order;

	ProductInfoActivity$14(ProductInfoActivity activity, ExchangeOrder order) {
		this.activity = activity;
		this.order = order;
	}

	@Override
	public void onClick(View v) {
		AndroidUtils.copyToClipboard(activity, order.cardNum);
	}
}
