/*
 * Submit listener for the exchange_zfb account form in the exchange dialog. The account and its
 * confirmation must be non-empty and identical, compared with equals, so case and spaces count.
 * The first check that fails marks its field with an error and returns; otherwise the account goes
 * to startExchange.
 */
package cn.eltelio.zqb;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.eltelio.fx.R;

final class ProductInfoActivity$4 implements View.OnClickListener {
	final ProductInfoActivity activity;
	private final LinearLayout layout;

	ProductInfoActivity$4(ProductInfoActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		EditText editZFB = (EditText) layout.findViewById(R.id.exchange_zfb);
		String zfb = editZFB.getText().toString();
		if (TextUtils.isEmpty(zfb)) {
			editZFB.setError("支付宝账号不能为空");
			return;
		}
		EditText editZFB2 = (EditText) layout.findViewById(R.id.exchange_zfb_confim);
		String zfb2 = editZFB2.getText().toString();
		if (TextUtils.isEmpty(zfb2)) {
			editZFB2.setError("确认账号不能为空");
			return;
		}
		if (!zfb.equals(zfb2)) {
			editZFB2.setError("两次输入的账号不相同，请检查");
			return;
		}
		activity.startExchange(zfb);
	}
}
