// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the vendor's jar; its old one-argument
// pay(String) is not served by Maven Central). No Alipay is reached: pay answers at once, always "not
// paid" (resultStatus 6001, cancelled by the user; the app's AliPayChannel counts only 9000 as paid),
// unless a test has called setPaidForTests(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paidForTests;

	/** For tests only (nothing in the app calls it): true makes later pay calls answer paid (9000). */
	public static void setPaidForTests(boolean paid) {
		paidForTests = paid;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Pays the order and returns the result string, "resultStatus={code};memo={text};result={...}".
	 * The app calls it off the main thread.
	 */
	public String pay(String orderInfo) {
		if (paidForTests) {
			return "resultStatus={9000};memo={};result={" + (orderInfo == null ? "" : orderInfo) + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
