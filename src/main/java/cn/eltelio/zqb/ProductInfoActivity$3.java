/*
 * Submit listener for the phone form in the exchange dialog. The number and its confirmation must
 * both be non-empty and equal. The first check that fails sets an error on its field and returns,
 * so startExchange only receives a confirmed number; for example, entries 138 and 139 stop at the
 * mismatch check.
 */
package cn.eltelio.zqb;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.eltelio.fx.R;

final class ProductInfoActivity$3 implements View.OnClickListener {
	final ProductInfoActivity activity;
	private final LinearLayout layout;

	ProductInfoActivity$3(ProductInfoActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		EditText mPhone = (EditText) layout.findViewById(R.id.exchange_phone);
		String phone = mPhone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			mPhone.setError("手机号不能为空");
			return;
		}
		EditText mPhone2 = (EditText) layout.findViewById(R.id.exchange_phone_confim);
		String phone2 = mPhone2.getText().toString();
		if (TextUtils.isEmpty(phone2)) {
			mPhone2.setError("确认手机号不能为空");
			return;
		}
		if (!phone.equals(phone2)) {
			mPhone2.setError("两次输入的手机号不相同，请检查");
			return;
		}
		activity.startExchange(phone);
	}
}
