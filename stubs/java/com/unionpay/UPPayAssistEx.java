// Stand-in for UnionPay's com.unionpay.UPPayAssistEx (the vendor's UPPayAssistEx.jar, not on Maven Central).
// startPayByJAR opens the pay activity the app names (its com.unionpay.uppay.PayActivity stand-in) for a
// result with request code 10, the code the app's onActivityResult reads as UnionPay's. The stand-in
// PayActivity answers "cancel" (not paid) in the "pay_result" extra.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	/** Request code of the pay activity's result. */
	private static final int REQUEST_CODE = 10;

	/** Starts the payment of order tn; spId and sysProvider are unused (the app passes null). */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
