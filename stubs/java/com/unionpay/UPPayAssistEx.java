// Stand-in for UnionPay's com.unionpay.UPPayAssistEx (the vendor's UPPayAssistEx.jar, not on Maven Central).
// startPayByJAR opens the pay activity the app names (its com.unionpay.uppay.PayActivity stand-in) for a
// result with request code 10, the code the app's onActivityResult reads as UnionPay's. The stand-in
// PayActivity answers "cancel" (not paid) in the "pay_result" extra, unless a test has called
// setPaidForTests(true), when it answers "success".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	/** Request code of the pay activity's result. */
	private static final int REQUEST_CODE = 10;
	/** Extra that tells the stand-in pay activity to answer paid. */
	public static final String EXTRA_PAID_FOR_TESTS = "uppay_standin_paid";

	private static volatile boolean paidForTests;

	/** For tests only (nothing in the app calls it): true makes later payments answer "success". */
	public static void setPaidForTests(boolean paid) {
		paidForTests = paid;
	}

	/** Starts the payment of order tn; spId and sysProvider are unused (the app passes null). */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		intent.putExtra(EXTRA_PAID_FOR_TESTS, paidForTests);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
