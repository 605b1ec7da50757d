/*
 * Cancel button listener for the exchange dialog: it dismisses the captured dialog, but skips this
 * once the activity is finishing.
 */
package cn.eltelio.zqb;

import android.app.AlertDialog;
import android.view.View;

final class ProductInfoActivity$7 implements View.OnClickListener {
	final ProductInfoActivity activity;
	private final AlertDialog dialog;

	ProductInfoActivity$7(ProductInfoActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (!activity.isFinishing())
			dialog.dismiss();
	}
}
