/*
 * Drives the once-a-second countdown text in the forgot-password dialog and re-enables its code
 * button when the countdown ends.
 */
package cn.eltelio.account.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;

final class ForgetCountdownHandler extends Handler{

	final AuthView authView;

	private final LinearLayout layout;

	int secondsLeft = 60;

	ForgetCountdownHandler(AuthView authView, LinearLayout layout) {
		this.authView = authView;
		this.layout = layout;
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		TextView txt = (TextView) layout.findViewById(R.id.checkCodeTip);
		txt.setVisibility(View.VISIBLE);
		txt.setText(authView.activity.getString(R.string.checkCodeTiem,secondsLeft));
		// The tip shows the count before it drops, so it reads 60, 59 … 1. The tick that shows 1
		// brings the count to 0, hides the tip and enables forget_checkBtn, about 59 seconds after
		// the first message.
		secondsLeft--;
		if (secondsLeft <= 0) {
			txt.setVisibility(View.INVISIBLE);
			Button button = (Button) layout.findViewById(R.id.forget_checkBtn);
			button.setEnabled(true);
		} else {
			sendEmptyMessageDelayed(0, 1000);
		}
	}
}
