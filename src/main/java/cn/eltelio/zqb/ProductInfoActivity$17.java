/*
 * Dialog button listener that opens the captured url through AndroidUtils whenever its button is
 * clicked, whatever the which value is.
 */
package cn.eltelio.zqb;

import android.content.DialogInterface;

import unnamed.AndroidUtils;

final class ProductInfoActivity$17 implements DialogInterface.OnClickListener {
	final ProductInfoActivity activity;
	private final String url;

	ProductInfoActivity$17(ProductInfoActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AndroidUtils.openUrl(activity, url);
	}
}
