// Stand-in for UnionPay's com.unionpay.uppay.PayActivity (the vendor's pay screen, not on Maven Central).
// It shows nothing and reaches no bank: it finishes at once with RESULT_OK and the "pay_result" extra
// "cancel" (not paid), or "success" when a test has called UPPayAssistEx.setPaidForTests(true).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", getIntent().getBooleanExtra(UPPayAssistEx.EXTRA_PAID_FOR_TESTS, false) ? "success" : "cancel");
		setResult(RESULT_OK, data);
		finish();
	}
}
