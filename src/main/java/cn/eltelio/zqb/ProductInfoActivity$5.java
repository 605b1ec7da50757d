/*
 * Submit listener for the exchange_cft account form, which, unlike the forms for types 2 to 4, is
 * never prefilled. An empty entry, an empty confirmation or a mismatch each set an error on the
 * relevant field and return early; a confirmed account is passed to startExchange.
 */
package cn.eltelio.zqb;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.eltelio.fx.R;

final class ProductInfoActivity$5 implements View.OnClickListener {
	final ProductInfoActivity activity;
	private final LinearLayout layout;

	ProductInfoActivity$5(ProductInfoActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		EditText cft = (EditText) layout.findViewById(R.id.exchange_cft);
		String account = cft.getText().toString();
		if (TextUtils.isEmpty(account)) {
			cft.setError("财付通账号不能为空");
			return;
		}
		EditText cft2 = (EditText) layout.findViewById(R.id.exchange_cft_confim);
		String account2 = cft2.getText().toString();
		if (TextUtils.isEmpty(account2)) {
			cft2.setError("确认账号不能为空");
			return;
		}
		if (!account.equals(account2)) {
			cft2.setError("两次输入的账号不相同，请检查");
			return;
		}
		activity.startExchange(account);
	}
}
