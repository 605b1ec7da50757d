/*
 * Submit listener for the bank form. Bank, card number and holder name are checked for emptiness
 * in that order, with no confirmation field, and the first empty one gets the error.
 */
package cn.eltelio.zqb;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.eltelio.fx.R;

final class ProductInfoActivity$6 implements View.OnClickListener {
	final ProductInfoActivity activity;
	private final LinearLayout layout;

	ProductInfoActivity$6(ProductInfoActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		EditText bank = (EditText) layout.findViewById(R.id.exchange_tx_bank);
		String Bank = bank.getText().toString();
		if (TextUtils.isEmpty(Bank)) {
			bank.setError("开户行信息不能为空");
			return;
		}
		EditText number = (EditText) layout.findViewById(R.id.exchange_tx_number);
		String Number = number.getText().toString();
		if (TextUtils.isEmpty(Number)) {
			number.setError("银行卡号不能为空");
			return;
		}
		EditText name = (EditText) layout.findViewById(R.id.exchange_tx_name);
		String Name = name.getText().toString();
		if (TextUtils.isEmpty(Name)) {
			name.setError("银行户名不能为空");
			return;
		}
		// The joined text bank,number,name is split back by index in showProductInfo, so "A,123,B"
		// shows bank A, card 123 and holder B; a comma inside a field shifts the parts.
		activity.startExchange(Bank + "," + Number + "," + Name);
	}
}
