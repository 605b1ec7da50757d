package com.valmetra.sdk.activity.widget;

import android.app.Dialog;
import android.content.Context;

import com.valmetra.sdk.R;

/**
 * The offer wall's loading indicator: a small dialog with a spinner while a page loads. Back
 * closes it, a touch outside does not.
 */
public class LoadingDialog extends Dialog {

	/**
	 * Uses the dialog style and layout as they stand; the layout holds the spinner.
	 */
	public LoadingDialog(Context context) {
		super(context, R.style.adwall_customDialog);
		setContentView(R.layout.adwall_dialog_window);
		// Back dismisses the dialog, but the page load behind it keeps running.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
}
