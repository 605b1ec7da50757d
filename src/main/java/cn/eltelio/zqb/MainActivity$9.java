/*
 * Cancelling the dialog, such as with the back key, opens the activity's exit dialog.
 */
package cn.eltelio.zqb;

import android.content.DialogInterface;

final class MainActivity$9 implements DialogInterface.OnCancelListener {
	final MainActivity activity;

	MainActivity$9(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showExitDialog();
	}
}
