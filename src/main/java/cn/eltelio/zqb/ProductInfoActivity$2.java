/*
 * Submit listener for the QQ form in the exchange dialog. It reads both fields from the captured
 * layout. An empty field or a mismatch sets an error on that field and stops, so only two equal,
 * non-empty entries reach startExchange, which later shows in the order's QQ row.
 */
package cn.eltelio.zqb;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.eltelio.fx.R;

final class ProductInfoActivity$2 implements View.OnClickListener {
	final ProductInfoActivity activity;
	private final LinearLayout layout;

	ProductInfoActivity$2(ProductInfoActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		EditText QQ = (EditText) layout.findViewById(R.id.exchange_qq);
		String qq = QQ.getText().toString();
		if (TextUtils.isEmpty(qq)) {
			QQ.setError("Q号不能为空");
			return;
		}
		EditText QQ2 = (EditText) layout.findViewById(R.id.exchange_qq_confim);
		String qq2 = QQ2.getText().toString();
		if (TextUtils.isEmpty(qq2)) {
			QQ2.setError("确认Q号不能为空");
			return;
		}
		if (!qq.equals(qq2)) {
			QQ2.setError("两次输入的Q号不相同，请检查");
			return;
		}
		activity.startExchange(qq);
	}
}
