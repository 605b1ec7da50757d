// Stand-in for UnionPay's com.unionpay.uppay.PayActivity (the vendor's pay screen, not on Maven Central).
// It shows nothing and reaches no bank: it finishes at once with RESULT_OK and the "pay_result" extra
// "cancel" (not paid).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "cancel");
		setResult(RESULT_OK, data);
		finish();
	}
}
