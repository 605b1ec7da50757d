/*
 * Dialog handler in which positive calls showRegisterView(false) on the activity and negative
 * opens the exit dialog.
 */
package cn.eltelio.zqb;

import android.content.DialogInterface;

final class MainActivity$8 implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainActivity$8(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.showRegisterView(false);
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			activity.showExitDialog();
		}
	}
}
