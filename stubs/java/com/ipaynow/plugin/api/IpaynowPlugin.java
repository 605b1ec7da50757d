// Stand-in for ipaynow's com.ipaynow.plugin.api.IpaynowPlugin (the vendor's plugin jar, not on Maven
// Central; the old static API the app calls). pay opens the stand-in IpaynowPayActivity for a result; it
// answers like the plugin, in the extras "respCode" ("00" paid, "01" failed, "02" cancelled, "03" unknown),
// "errorCode" and "respMsg": always "02" (cancelled, not paid).
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

public class IpaynowPlugin {
	/** Request code of the pay activity's result (the app reads any code but UnionPay's 10 this way). */
	private static final int REQUEST_CODE = 1;

	/** The dialog to show while paying; null (what the app passes) for none. The stand-in shows none. */
	public static void setPayLoading(Dialog loading) {
	}

	/** Pays the order described by payData (the server's signed order string). */
	public static void pay(Activity activity, String payData) {
		Intent intent = new Intent(activity, IpaynowPayActivity.class);
		intent.putExtra("payData", payData);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
