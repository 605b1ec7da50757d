/*
 * Receives the reply to sendMsgType3, which sends the phone number and SMS code. Every outcome
 * hides the loading dialog, and success moves the register page to its password step.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.DialogMessageCallback;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;

import unnamed.DialogMessage;

final class RegisterCallback extends DialogMessageCallback {

	final AuthView authView;

	RegisterCallback(AuthView authView, Context context) {
		super(context);
		this.authView = authView;
	}

	@Override
	public void onFailure(HttpFailureException e) {
		authView.hideLoading();
	}

	@Override
	public void onError(DialogMessage dm) {
		super.onError(dm);
		authView.hideLoading();
	}

	@Override
	public final void onSuccess(DialogMessage dm) {
		authView.hideLoading();
		L.i("onSuccess "+dm);
		// Hides the code step and shows the password step, then changes the title and shows the
		// left button. AuthView's titleBar_leftBtn case reverses exactly these changes.
		authView.registerView.findViewById(R.id.register_submitLayout).setVisibility(View.GONE);
		authView.registerView.findViewById(R.id.register_registerLayout).setVisibility(View.VISIBLE);
		((TextView) authView.registerView.findViewById(R.id.titleBar_text)).setText("完成注册");
		authView.registerView.findViewById(R.id.titleBar_leftBtn).setVisibility(View.VISIBLE);
	}


}
