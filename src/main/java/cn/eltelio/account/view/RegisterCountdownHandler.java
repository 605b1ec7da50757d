/*
 * Runs the same countdown as the forgot-password handler, but on the register page through
 * authView.registerView, and re-enables register_getCheckCodeBtn when it ends.
 */
package cn.eltelio.account.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.eltelio.fx.R;

final class RegisterCountdownHandler extends Handler {

	final AuthView authView;

	int secondsLeft = 60;

	RegisterCountdownHandler(AuthView authView) {
		this.authView = authView;
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		TextView txt = (TextView) authView.registerView.findViewById(R.id.checkCodeTip);
		txt.setVisibility(View.VISIBLE);
		txt.setText(authView.activity.getString(R.string.checkCodeTiem,secondsLeft));
		secondsLeft--;
		if (secondsLeft <= 0) {
			txt.setVisibility(View.INVISIBLE);
			Button button = (Button) authView.registerView.findViewById(R.id.register_getCheckCodeBtn);
			button.setEnabled(true);
		} else {
			// Each tick schedules the next one a second later, so SendCodeCallback's
			// removeMessages(0) ends the chain.
			sendEmptyMessageDelayed(0, 1000);
		}
	}
}
