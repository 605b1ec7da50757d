/*
 * Dialog button handler in which the negative button calls selectTab(1) on the activity and any
 * other button does nothing.
 */
package cn.eltelio.zqb;

import android.content.DialogInterface;

final class MainActivity$33 implements DialogInterface.OnClickListener {
    final MainActivity activity;

	MainActivity$33(MainActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Positive button: nothing to do.
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            activity.selectTab(1);
        }
    }
}
