/*
 * Handles the reply to the register page's SMS code request. Success changes nothing and leaves
 * the countdown running. An error or a network failure cancels the countdown and enables the code
 * button again, so the user can request another code.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.DialogMessageCallback;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.DialogMessage;

final class SendCodeCallback extends DialogMessageCallback {

	final AuthView authView;

	private final Handler handler;

	SendCodeCallback(AuthView authView, Context context, Handler handler) {
		super(context);
		this.authView = authView;
		this.handler = handler;
	}

    @Override
    public final void onSuccess(DialogMessage dm) {
    }

	@Override
	public void onFailure(HttpFailureException e) {
		// The toast includes the HTTP status code and the exception message.
		UIUtils.showToast("网络连接错误 code="+e.getStatusCode()+";"+e.getMessage());
		TextView txt = (TextView) authView.registerView.findViewById(R.id.checkCodeTip);
		txt.setVisibility(View.INVISIBLE);
		// Removing pending message 0 stops RegisterCountdownHandler, because each tick only posts
		// the next one. The button is then enabled at once instead of after the full countdown.
		handler.removeMessages(0);
		Button button = (Button) authView.registerView.findViewById(R.id.register_getCheckCodeBtn);
		button.setEnabled(true);
	}

	@Override
	public void onError(DialogMessage dm) {
		// super.onError runs before the tip is hidden and the countdown is cancelled.
		super.onError(dm);
		TextView txt = (TextView) authView.registerView.findViewById(R.id.checkCodeTip);
		txt.setVisibility(View.INVISIBLE);
		handler.removeMessages(0);
		Button button = (Button) authView.registerView.findViewById(R.id.register_getCheckCodeBtn);
		button.setEnabled(true);
	}

}
