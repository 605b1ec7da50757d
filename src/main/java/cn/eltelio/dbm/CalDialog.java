/*
 * Shows a one-off dialog built from a fixed layout that closes on its OK view, on the back key or
 * on a touch outside it; callers can only use the static show, since the constructor is private
 * and no reference is kept after showing.
 */
package cn.eltelio.dbm;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.eltelio.fx.R;

public final class CalDialog {
	private Dialog dialog;
	private TextView okButton;

	private CalDialog(Context context) {
		dialog = new Dialog(context, R.style.DbmDialog);
		dialog.setContentView(R.layout.dbm_cal_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		okButton = (TextView) dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				dialog.dismiss();
			}

		});
	}

	public static void show(Context context) {
		(new CalDialog(context)).dialog.show();
	}
}
