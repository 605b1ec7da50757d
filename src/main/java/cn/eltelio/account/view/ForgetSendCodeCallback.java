/*
 * Receives the reply to the forgot-password SMS code request. Success changes nothing, so the
 * countdown keeps running. An error or a network failure stops the countdown, hides its tip and
 * enables the code button again, so the user can ask for another code at once.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.DialogMessageCallback;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.DialogMessage;

final class ForgetSendCodeCallback extends DialogMessageCallback {

	final AuthView authView;

	private final Handler handler;

	private final LinearLayout layout;

	ForgetSendCodeCallback(AuthView authView, Context context, Handler handler, LinearLayout layout) {
		super(context);
		this.authView = authView;
		this.handler = handler;
		this.layout = layout;
	}

	@Override
	public void onSuccess(DialogMessage dm) {
	}

	@Override
	public void onError(DialogMessage dm) {
		// super.onError runs first, then the countdown on the dialog's layout is stopped.
		super.onError(dm);
		handler.removeMessages(0);
		TextView txt = (TextView) layout.findViewById(R.id.checkCodeTip);
		txt.setVisibility(View.INVISIBLE);
		Button button = (Button) layout.findViewById(R.id.forget_checkBtn);
		button.setEnabled(true);
	}

	@Override
	public void onFailure(HttpFailureException e) {
		// The toast includes the HTTP status code and the exception message.
		UIUtils.showToast("网络连接错误 code="+e.getStatusCode()+":"+e.getMessage());
		TextView txt = (TextView) layout.findViewById(R.id.checkCodeTip);
		txt.setVisibility(View.INVISIBLE);
		// Removing pending message 0 ends ForgetCountdownHandler's chain, because each tick only
		// posts the next one.
		handler.removeMessages(0);
		Button button = (Button) layout.findViewById(R.id.forget_checkBtn);
		button.setEnabled(true);
	}

}
