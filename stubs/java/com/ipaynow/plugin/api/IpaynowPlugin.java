// Stand-in for ipaynow's com.ipaynow.plugin.api.IpaynowPlugin (the vendor's plugin jar, not on Maven
// Central; the old static API the app calls). pay opens the stand-in IpaynowPayActivity for a result; it
// answers like the plugin, in the extras "respCode" ("00" paid, "01" failed, "02" cancelled, "03" unknown),
// "errorCode" and "respMsg": always "02" (cancelled, not paid), unless a test has called
// setPaidForTests(true), when it answers "00".
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

public class IpaynowPlugin {
	/** Request code of the pay activity's result (the app reads any code but UnionPay's 10 this way). */
	private static final int REQUEST_CODE = 1;
	/** Extra that tells the stand-in pay activity to answer paid. */
	static final String EXTRA_PAID_FOR_TESTS = "ipaynow_standin_paid";

	private static volatile boolean paidForTests;

	/** For tests only (nothing in the app calls it): true makes later payments answer paid ("00"). */
	public static void setPaidForTests(boolean paid) {
		paidForTests = paid;
	}

	/** The dialog to show while paying; null (what the app passes) for none. The stand-in shows none. */
	public static void setPayLoading(Dialog loading) {
	}

	/** Pays the order described by payData (the server's signed order string). */
	public static void pay(Activity activity, String payData) {
		Intent intent = new Intent(activity, IpaynowPayActivity.class);
		intent.putExtra("payData", payData);
		intent.putExtra(EXTRA_PAID_FOR_TESTS, paidForTests);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
