package cn.eltelio.app.tools;

import android.app.Activity;
import android.view.View;

import cn.eltelio.account.view.AuthView;
import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import java.util.HashMap;

import kf156.application.MyApplication;

import unnamed.DialogMessage;

/**
 * The third-party login buttons (WeChat, QQ, Weibo): signs in with the platform through ShareSDK,
 * then logs in on the server with the platform's user (Thirdlogin) and reports to the
 * AuthView.ResultListener.
 */
public final class LoginClickListener implements View.OnClickListener, PlatformActionListener {

	/** The result type handed to the listener for a third-party login (0 = login, 1 = register). */
	private static final int TYPE_THIRD_PARTY = 2;

	private final Activity activity;
	private final AuthView.ResultListener listener;

	private LoginClickListener(Activity activity, AuthView.ResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public static LoginClickListener create(Activity activity, AuthView.ResultListener listener) {
		return new LoginClickListener(activity, listener);
	}

	@Override
	public void onClick(View v) {
		String name;
		switch (v.getId()) {
		case R.id.wxLogin:
			name = Wechat.NAME;
			break;
		case R.id.qqLogin:
			name = QQ.NAME;
			break;
		case R.id.wbLogin:
			name = SinaWeibo.NAME;
			break;
		default:
			return;
		}
		Platform platform = ShareSDK.getPlatform(name);
		platform.setPlatformActionListener(this);
		platform.showUser(null);
	}

	@Override
	public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
		final PlatformDb db = platform.getDb();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				login(platform.getName(), db);
			}
		});
	}

	private void login(final String platformName, final PlatformDb db) {
		ServerApi.thirdLogin(db.getUserId(), platformName, db.getUserName(), db.getUserIcon(),
				"m".equals(db.getUserGender()), new ApiCallback3<UserInfo>(activity) {
					@Override
					public void onSuccessData(UserInfo user) {
						MyApplication.appHelper = user;
						if (DataPool.userInfo != null) {
							DataPool.userInfo.saveThirdParty(platformName, db.getUserId(), db.getToken());
						}
						if (listener != null) {
							listener.onLoginSuccess(TYPE_THIRD_PARTY, user);
						}
					}

					@Override
					public void handleResult(DialogMessage result) {
						if (listener != null) {
							listener.onLoginMessage(result.code, result.message);
						}
					}

					@Override
					public void onFailure(HttpFailureException e) {
						if (listener != null) {
							listener.onLoginMessage(e.getStatusCode(), "网络错误，请重试");
						}
					}
				});
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		report("登录失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		report("已取消登录");
	}

	private void report(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoginMessage(0, msg);
				}
			}
		});
	}
}
