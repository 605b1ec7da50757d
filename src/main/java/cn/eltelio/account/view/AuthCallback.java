/*
 * Handles the server's reply to a login or register request sent from AuthView. On success it
 * stores the returned user data, saves the account, notifies the page's listener and refreshes the
 * main screen if it exists. On an error result or a network failure it hides the loading dialog,
 * and for a failure it also shows a network-error toast.
 */
package cn.eltelio.account.view;

import android.content.Context;

import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.Encript;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyApplication;

import unnamed.DialogMessage;

final class AuthCallback extends ApiCallback3<UserInfo> {

	final AuthView authView;

	private final String account;

	private final String password;

	AuthCallback(AuthView authView, Context context, String account, String password) {
		super(context);
		this.authView = authView;
		this.account = account;
		this.password = password;
	}

	@Override
	public void onSuccessData(UserInfo o) {
		final UserInfo userInfo = (UserInfo) o;
		// Stores the user data in the shared static field; AuthView reads its verified flag to
		// decide whether captcha fields appear.
		MyApplication.appHelper = userInfo;
		L.i((authView.isLoginMode?"登录":"注册")+"成功!");
		UIUtils.showToast((authView.isLoginMode ? "登录" : "注册") + "成功!");
		// The account is stored only after a success, together with Encript.md5 of the password
		// rather than the typed text.
		DataPool.userInfo.saveAccount(account, Encript.md5(password));
		if(authView.listener != null) {
			// The listener gets type 0 after a login and 1 after a registration, chosen by the
			// page's isLoginMode when the reply arrives.
			authView.listener.onLoginSuccess(authView.isLoginMode ? 0 : 1, userInfo);
		}
		authView.hideLoading();
		// MainActivity is updated only when its static instance exists.
		if(MainActivity.instance!=null){
			MainActivity.instance.updateHomeOffset(userInfo.getLastAssets(), userInfo.getAssets());
			MainActivity.instance.refreshData();
		}
	}

	@Override
	public void handleResult(DialogMessage dm) {
		authView.hideLoading();
		super.handleResult(dm);
	}

	@Override
	public void onFailure(HttpFailureException e) {
		authView.hideLoading();
		UIUtils.showToast("网络错误，请重试");
	}

}
