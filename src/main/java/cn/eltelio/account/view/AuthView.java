/*
 * Builds a login and registration UI that swaps between two cached pages and sends the account
 * requests behind them. setup must run first: it stores the listeners, builds the third-party
 * login handler and shows one page. Each page is inflated once, on first show, and copies the
 * back, skip and third-party listeners at that moment. Registration has two steps: an SMS code is
 * requested and checked, and RegisterCallback then reveals the password step, whose submit shares
 * AuthCallback with login. A separate dialog handles password recovery, and captcha rows appear
 * only when MyApplication.appHelper.verified is true.
 */
package cn.eltelio.account.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.network.DialogMessageCallback;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.LoginClickListener;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;
import kf156.application.MyApplication;
import kf156.view.Progressbar;

import unnamed.CaptchaManager;
import unnamed.DialogMessage;

public final class AuthView extends LinearLayout implements LifecycleCallback {

	/**
	 * AuthCallback calls onLoginSuccess with type 0 after a login and 1 after a registration,
	 * along with the user data from the server.
	 */
	public interface ResultListener {
		void onLoginSuccess(int type, UserInfo userInfo);
		void onLoginMessage(int type, String msg);
	}

	/**
	 * Host activity, used as the context for every dialog here and by the countdown handlers to
	 * format their tip text.
	 */
	MyActivity activity;
	ResultListener listener;
	private boolean loginFirst = true;
	private boolean showInvite = false;

	public AuthView(MyActivity context) {
		super(context);
		activity = context;
	}

	/**
	 * Order matters: thirdLoginListener and backClickListener must be set before a page is shown,
	 * because each page copies them only when first inflated. Calling setup again switches pages,
	 * but pages that already exist keep their old listeners.
	 */
	public final void setup(ResultListener listener, OnClickListener back, boolean loginFirst) {
		backClickListener = back;
		this.listener = listener;
		this.loginFirst = loginFirst;
		thirdLoginListener = LoginClickListener.create(activity, listener);
		if(loginFirst) showLoginPage(); else showRegisterPage();
	}

	/**
	 * Takes effect only for pages not yet inflated, so it has to be called before setup for the
	 * first page to get a skip link.
	 */
	public final void setSkipListener(OnClickListener l) {
		skipClickListener = l;
	}

	/**
	 * True while the login page is shown and false on the register page. AuthCallback reads it to
	 * pick its toast text and the type it passes to the listener.
	 */
	boolean isLoginMode;
	private LoginClickListener thirdLoginListener;
	private OnClickListener backClickListener;
	private OnClickListener skipClickListener;

	private EditText inviteCodeEdit;
	/**
	 * Created lazily by showLoading and reused for every request.
	 */
	private AlertDialog loadingDialog;
	/**
	 * Package-visible because RegisterCallback, SendCodeCallback and RegisterCountdownHandler look
	 * up register-page views through it. It stays null until the register page is first shown.
	 */
	View registerView;
	private View loginView;

	public final void showLoading(){
		// Built once and not cancelable, so only hideLoading closes it.
		if(loadingDialog == null){
            Progressbar progressbar = new Progressbar(activity);
            progressbar.showProgress();
			loadingDialog = new AlertDialog.Builder(activity).setView(progressbar).create();
			loadingDialog.setCancelable(false);
		}
		// Showing is skipped while the activity is finishing, so no dialog is attached to a
		// closing window.
		if(!activity.isFinishing()) loadingDialog.show();
	}

	public final void hideLoading(){
		// Expects showLoading to have created the dialog first. Every callback here that calls
		// this is sent only after showLoading.
		if(!activity.isFinishing()) loadingDialog.dismiss();
	}

	public final void hideLoginLink(){
		// Does something only once the register page exists. If the page is inflated later, its
		// first setup makes the link visible again.
		if(registerView != null){
			TextView link = (TextView) registerView.findViewById(R.id.register_login);
			if(link != null) link.setVisibility(View.GONE);
		}
	}

	private void showRegisterPage() {
		// Any exception during building is printed and dropped. Because removeAllViews has already
		// run, this layout is then left without a child.
		try {
			removeAllViews();
			isLoginMode = false;
			// This block runs only on the first show. Later calls re-add the cached view, so
			// whatever the user typed is kept.
			if (registerView == null) {
				registerView = LayoutInflater.from(activity).inflate(R.layout.register, null, false);
				((TextView) registerView.findViewById(R.id.titleBar_text)).setText("注册");
				// The page starts at the code-check step (submitLayout). The password step
				// (registerLayout) stays hidden until RegisterCallback succeeds.
				registerView.findViewById(R.id.register_submitLayout).setVisibility(View.VISIBLE);
				registerView.findViewById(R.id.register_registerLayout).setVisibility(View.GONE);
				ImageButton leftBtn = (ImageButton) registerView.findViewById(R.id.titleBar_leftBtn);
				// Without a back listener, the left button is hidden and sent to
				// registerClickListener, whose titleBar_leftBtn case goes from the password step
				// back to the code step. With a back listener, clicks go to the caller instead.
				if(backClickListener==null){leftBtn.setVisibility(View.INVISIBLE);leftBtn.setOnClickListener(registerClickListener);}else leftBtn.setOnClickListener(backClickListener);
				registerView.findViewById(R.id.register_submit_btn).setOnClickListener(registerClickListener);
				registerView.findViewById(R.id.wxLogin).setOnClickListener(thirdLoginListener);
				registerView.findViewById(R.id.qqLogin).setOnClickListener(thirdLoginListener);
				registerView.findViewById(R.id.wbLogin).setOnClickListener(thirdLoginListener);

				// 处理登陆文本显示和事件
				TextView loginLayout = (TextView) registerView.findViewById(R.id.register_login);
				loginLayout.setVisibility(View.VISIBLE);
				loginLayout.setOnClickListener(registerClickListener);
				// MyApplication.appHelper must already be set here. When verified, the captcha row
				// is shown and its image is filled from CaptchaManager.
				if(MyApplication.appHelper.verified) {
					registerView.findViewById(R.id.verLayout).setVisibility(View.VISIBLE);
					registerView.findViewById(R.id.reflushVerImg).setOnClickListener(registerClickListener);
					ImageView vImage=(ImageView)registerView.findViewById(R.id.VerificationCodeImage);
					vImage.setOnClickListener(registerClickListener);
					vImage.setImageBitmap(CaptchaManager.getInstance().getCaptchaBitmap());
				}else{
					registerView.findViewById(R.id.verLayout).setVisibility(View.GONE);
				}

				registerView.findViewById(R.id.register_getCheckCodeBtn).setOnClickListener(registerClickListener);
				TextView skipLink = (TextView) registerView.findViewById(R.id.register_skip);
				if (skipClickListener != null) {
					skipLink.setVisibility(View.VISIBLE);
					skipLink.setOnClickListener(skipClickListener);
				} else {
					skipLink.setVisibility(View.INVISIBLE);
				}

				// 邀请码
				inviteCodeEdit = (EditText) registerView.findViewById(R.id.register_inviteCode);
				registerView.findViewById(R.id.register_register_btn).setOnClickListener(registerClickListener);
				L.i("invite="+showInvite);
				"10000".equals(DataPool.getResIdPrefix());
				if(showInvite) registerView.findViewById(R.id.register_inviteLayout).setVisibility(View.VISIBLE);
				TextView txt = (TextView) registerView.findViewById(R.id.register_text);
				txt.setText(Html.fromHtml("完成注册，划屏挣钱之旅马上开始！"));
			}
			// FILL_PARENT on both axes lets the page take all of this layout's space, and the same
			// holds for the login page.
			this.addView(registerView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showLoginPage() {
		removeAllViews();
		isLoginMode = true;
		// Built once, and the skip link, register link and listeners are fixed at that time.
		if (loginView == null) {
			loginView = LayoutInflater.from(activity).inflate(R.layout.login, null, false);
			Button button = (Button) loginView.findViewById(R.id.login_btn);
			TextView register = (TextView) loginView.findViewById(R.id.login_register);
			button.setOnClickListener(loginClickListener);
			register.setOnClickListener(loginClickListener);
			((TextView) loginView.findViewById(R.id.login_forget)).setOnClickListener(loginClickListener);
			TextView txt = (TextView) loginView.findViewById(R.id.login_skip);
			// The register link is shown only together with the skip link, so without a skip
			// listener the login page offers no way to reach the register page.
			if (skipClickListener != null) {
				txt.setVisibility(View.VISIBLE);
				txt.setOnClickListener(skipClickListener);
				register.setVisibility(View.VISIBLE);
			} else {
				txt.setVisibility(View.INVISIBLE);
				register.setVisibility(View.INVISIBLE);
			}
			loginView.findViewById(R.id.wxLogin).setOnClickListener(thirdLoginListener);
			loginView.findViewById(R.id.qqLogin).setOnClickListener(thirdLoginListener);
			loginView.findViewById(R.id.wbLogin).setOnClickListener(thirdLoginListener);
		}
		this.addView(loginView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * Field initializers run during construction, so both click listeners already exist when setup
	 * inflates the first page.
	 */
	OnClickListener registerClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.register_getCheckCodeBtn:
				String mobileNumber = ((EditText)registerView.findViewById(R.id.register_account)).getText().toString();
				// A phone number must be exactly 11 characters, and only its length is checked.
				// For example, "1234567890" (10 characters) is rejected and "12345678901" is
				// accepted.
				if (TextUtils.isEmpty(mobileNumber) || mobileNumber.length() != 11) {
					UIUtils.showToast("请输入正确的手机号码");
				}else{
					Button button = (Button) registerView.findViewById(R.id.register_getCheckCodeBtn);
					// The button stays disabled while RegisterCountdownHandler ticks. The
					// countdown starts before the request, and SendCodeCallback gets the same
					// handler so it can stop the countdown on an error or failure.
					button.setEnabled(false);
					Handler handler = new RegisterCountdownHandler(AuthView.this);
					handler.sendEmptyMessage(0);
					ServerApi.sendMsgType1(mobileNumber, new SendCodeCallback(AuthView.this, activity, handler));
				}
				break;

			case R.id.register_submit_btn:
                mobileNumber = ((EditText)registerView.findViewById(R.id.register_account)).getText().toString();
				if (TextUtils.isEmpty(mobileNumber) || mobileNumber.length() != 11) {
					UIUtils.showToast("请输入正确的手机号码");
				}else{
					// When verified, the typed captcha must equal CaptchaManager's current text
					// under TextUtils.equals, which is case-sensitive. A mismatch returns before
					// the SMS code is read.
					if(MyApplication.appHelper.verified) {
						String code = ((EditText) registerView.findViewById(R.id.VerificationCodeET)).getText().toString();
						if (TextUtils.isEmpty(code)) {
							UIUtils.showToast("请输入图形验证码!");
							return;
						} else if (!TextUtils.equals(code, CaptchaManager.getInstance().getCaptchaText())) {
							UIUtils.showToast("请输入正确的图形验证码!");
							return;
						}
					}
					String code = ((EditText)registerView.findViewById(R.id.register_checkCode)).getText().toString();
					if(TextUtils.isEmpty(code)) {
						UIUtils.showToast("请输入校验码!");
					}else{
						// RegisterCallback hides this loading dialog in each of its three
						// outcomes.
						showLoading();
						ServerApi.sendMsgType3(mobileNumber,code,new RegisterCallback(AuthView.this,activity));
					}
				}
				break;

			case R.id.VerificationCodeImage:
			case R.id.reflushVerImg:
				ImageView im = (ImageView) registerView.findViewById(R.id.VerificationCodeImage);
				im.setImageBitmap(CaptchaManager.getInstance().getCaptchaBitmap());
				break;

			case R.id.register_register_btn:
				String account=""; String password="";EditText et;
				// Reads the fields of whichever page isLoginMode names. From the register page
				// these are register_password and register_account.
				if(isLoginMode) {
					et = (EditText) loginView.findViewById(R.id.login_password);
					password = et.getText().toString();
					et = (EditText) loginView.findViewById(R.id.login_account);
					account = et.getText().toString();
				}else{
					et = (EditText) registerView.findViewById(R.id.register_password);
					password = et.getText().toString();
					et = (EditText) registerView.findViewById(R.id.register_account);
					account = et.getText().toString();
				}
				// Passwords shorter than 4 characters are rejected: "abc" fails and "abcd" passes.
				if (password == null || password.length() < 4) {
					UIUtils.showToast("请输入4位以上密码");
				}else{
					// Registration also needs the confirmation field to match exactly. A mismatch
					// returns without sending anything.
					if (!isLoginMode) {
						String psw = ((EditText) registerView.findViewById(R.id.register_confim_password)).getText().toString();
						if (!password.equals(psw)) {
							UIUtils.showToast("两次输入的密码不同");
							return;
						}
						DataPool.getInviteCode();
					}
					showLoading();
					// The callback keeps the typed account and password so it can save the account
					// only after the server accepts them.
					AuthCallback cb = new AuthCallback(AuthView.this,activity, account, password);
					if(isLoginMode){
						ServerApi.login(account, password, cb);
					}else{
						ServerApi.register(account, password, cb);
					}
				}
				break;

			case R.id.register_login:
				showLoginPage();
				break;

			case R.id.titleBar_leftBtn:
				((TextView) registerView.findViewById(R.id.titleBar_text)).setText("注册");
				registerView.findViewById(R.id.register_submitLayout).setVisibility(View.VISIBLE);
				registerView.findViewById(R.id.register_registerLayout).setVisibility(View.GONE);
				registerView.findViewById(R.id.titleBar_leftBtn).setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}

	};


	OnClickListener loginClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Uses the same validation and request path as the register_register_btn case. On the
			// login page isLoginMode is true, so this reads the login fields and calls
			// ServerApi.login.
			case R.id.login_btn:
				String account="",password="";EditText et;
				if(isLoginMode) {
					et = (EditText) loginView.findViewById(R.id.login_password);
					password = et.getText().toString();
					et = (EditText) loginView.findViewById(R.id.login_account);
					account = et.getText().toString();
				}else{
					et = (EditText) registerView.findViewById(R.id.register_password);
					password = et.getText().toString();
					et = (EditText) registerView.findViewById(R.id.register_account);
					account = et.getText().toString();
				}
				if (password == null || password.length() < 4) {
					UIUtils.showToast("请输入4位以上密码");
				}else{
					if (!isLoginMode) {
						String psw = ((EditText) registerView.findViewById(R.id.register_confim_password)).getText().toString();
						if (!password.equals(psw)) {
							UIUtils.showToast("两次输入的密码不同");
							return;
						}
						DataPool.getInviteCode();
					}
					showLoading();
					AuthCallback cb = new AuthCallback(AuthView.this,activity, account, password);
					if(isLoginMode){
						ServerApi.login(account, password, cb);
					}else{
						ServerApi.register(account, password, cb);
					}
				}
				break;

			case R.id.login_register:
				showRegisterPage();
				break;

			case R.id.login_forget:
				showForgetDialog();
				break;

			default:
				break;
			}
		}

	};


	public final void showForgetDialog(){
		// A new dialog and layout are built on each call, so typed values do not carry over
		// between openings.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final LinearLayout layout = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.forget, null,false);
		final AlertDialog dialog = builder.create();
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Zero spacing lets the inflated layout fill the dialog edge to edge.
		dialog.setView(layout, 0, 0, 0, 0);
		// Not cancelable, so it closes only through the cancel button or a submitted request.
		dialog.setCancelable(false);
		final Button submit = (Button)layout.findViewById(R.id.account_submit);
		final Button cancel = (Button)layout.findViewById(R.id.cancel);

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(final View v) {
				switch (v.getId()) {
				case R.id.account_submit:
					String account = "";
					account = ((EditText)layout.findViewById(R.id.forget_account)).getText().toString();
					// Uses the same 11-character phone rule, and the same captcha rule below, as
					// the register page.
					if (TextUtils.isEmpty(account)||account.length() != 11) {
						UIUtils.showToast("请输入正确的手机号码");
					}else{
						if(MyApplication.appHelper.verified) {
							String code = ((EditText) layout.findViewById(R.id.VerificationCodeET)).getText().toString();
							if (TextUtils.isEmpty(code)) {
								UIUtils.showToast("请输入图形验证码!");
								return;
							} else if (!TextUtils.equals(code, CaptchaManager.getInstance().getCaptchaText())) {
								UIUtils.showToast("请输入正确的图形验证码!");
								return;
							}
						}
						String code = ((EditText)layout.findViewById(R.id.forget_checkCode)).getText().toString();
						if(TextUtils.isEmpty(code)) {
							UIUtils.showToast("请输入校验码!");
						}else{
							// This callback works with AuthView's loading dialog, not this dialog,
							// which has already closed when the reply arrives. On success it shows
							// the message dialog returned by the server.
							DialogMessageCallback callback = new DialogMessageCallback(activity){

								@Override
								public void onSuccess(DialogMessage dm) {
									hideLoading();
									dm.showDialog(activity);
								}

								@Override
								public void onError(DialogMessage dm) {
									hideLoading();
									super.onError(dm);
								}

								@Override
								public void onFailure(HttpFailureException e) {
									hideLoading();
									UIUtils.showToast("网络错误，请重试");
								}
							};
							showLoading();
							ServerApi.sendMsgType4(account,code,callback);
							// The dialog closes as soon as the request is sent, and the outcome is
							// reported through the callback.
							if(!activity.isFinishing()) dialog.dismiss();
						}
					}
					break;
				case R.id.forget_checkBtn:
					String mobileNumber = ((EditText)layout.findViewById(R.id.forget_account)).getText().toString();
					if (TextUtils.isEmpty(mobileNumber) || mobileNumber.length() != 11) {
						UIUtils.showToast("请输入正确的手机号码");
					}else{
						Button button = (Button) layout.findViewById(R.id.forget_checkBtn);
						button.setEnabled(false);
						// The countdown handler and the callback both get this dialog's layout,
						// because the code button and tip they update live there.
						Handler handler = new ForgetCountdownHandler(AuthView.this,layout);
						handler.sendEmptyMessage(0);
						ServerApi.sendMsgType2(mobileNumber, new ForgetSendCodeCallback(AuthView.this, activity, handler,layout));
					}
					break;
					case R.id.VerificationCodeImage:
					case R.id.reflushVerImg:
						ImageView im = (ImageView) layout.findViewById(R.id.VerificationCodeImage);
						im.setImageBitmap(CaptchaManager.getInstance().getCaptchaBitmap());
						break;

					case R.id.cancel:
					if(!activity.isFinishing()) dialog.dismiss();
					break;
				}
			}
		};
		layout.findViewById(R.id.forget_checkBtn).setOnClickListener(onClickListener);
		// Whether the captcha row shows follows the same verified flag as on the register page.
		if(MyApplication.appHelper.verified) {
			layout.findViewById(R.id.verLayout).setVisibility(View.VISIBLE);
			ImageView vImage=(ImageView)layout.findViewById(R.id.VerificationCodeImage);
			vImage.setOnClickListener(onClickListener);
			vImage.setImageBitmap(CaptchaManager.getInstance().getCaptchaBitmap());
		}else{
			layout.findViewById(R.id.verLayout).setVisibility(View.GONE);
		}
		submit.setOnClickListener(onClickListener);
		cancel.setOnClickListener(onClickListener);
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is 300 dip converted to pixels, with the window centered on screen.
		lp.width = ScreenScal.dip2px(300);
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
	}

	@Override
	public final void onStart() {

	}

	@Override
	public final void onStop() {

	}

	@Override
	public final void onDestroy() {

	}

}
