package cn.eltelio.account.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.FeedbackListActivity;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyApplication;

import unnamed.DialogMessage;

/**
 * The "more" tab: the account header (name, id, gold, 夺宝币) and the rows that open the account,
 * bind-phone, balance, reward, invite, help, feedback, settings and about pages and the exit
 * dialog. Feedback and settings open as a page inside this tab; back closes them first.
 */
public final class ManagerView extends FrameLayout implements View.OnClickListener {

	/**
	 * Hears the phone number that openImagePicker bound.
	 */
	public interface StringCallback {
		void onResult(String phone);
	}

	MainActivity activity;
	private View menuView;
	private View subPage;

	public ManagerView(MainActivity activity) {
		super(activity);
		this.activity = activity;
		// Inflated without attaching, so menuView is the layout root itself; it is hidden and
		// shown as sub-pages open and close.
		menuView = LayoutInflater.from(activity).inflate(R.layout.manager, this, false);
		addView(menuView);
		((TextView) menuView.findViewById(R.id.titleBar_text)).setText("更多");
		// Every row here needs a case in onClick; a row left out does nothing when tapped.
		int[] rows = { R.id.account, R.id.bindPhoneLayout, R.id.balance, R.id.novice, R.id.invite, R.id.qa,
				R.id.feedback, R.id.setup, R.id.about, R.id.exitLogin };
		for (int id : rows) {
			menuView.findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Fills the header and shows only the rows that apply to the current account. Called each
	 * time the tab is selected.
	 */
	public void load() {
		boolean loggedIn = DataPool.isLoginComplete();
		// The account row shows only until login is complete.
		menuView.findViewById(R.id.account).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		if (MyApplication.appHelper != null) {
			// Offered only for a ready account with no bound mobile.
			menuView.findViewById(R.id.bindPhoneLayout).setVisibility(
					DataPool.isAccountReady() && TextUtils.isEmpty(MyApplication.appHelper.bindMobile) ? View.VISIBLE
							: View.GONE);
			String name = MyApplication.appHelper.nickName;
			// Falls back from nickname to user name, then to "未登录".
			if (TextUtils.isEmpty(name)) {
				name = MyApplication.appHelper.userName;
			}
			((TextView) menuView.findViewById(R.id.username)).setText(TextUtils.isEmpty(name) ? "未登录" : name);
			((TextView) menuView.findViewById(R.id.userid)).setText("ID：" + MyApplication.appHelper.userId);
			((TextView) menuView.findViewById(R.id.gold)).setText(MyApplication.appHelper.getAssetsText());
		}
		refresh();
	}

	/**
	 * Shows the 夺宝币 balance again (after the shop's server config or a purchase updated it).
	 */
	public void refresh() {
		if (MyApplication.appHelper != null) {
			((TextView) menuView.findViewById(R.id.dbb)).setText(MyApplication.appHelper.getDbBalanceText());
		}
	}

	/**
	 * Shows the tab's menu, closing a feedback or settings page left open.
	 */
	public void show() {
		closeSubPage();
	}

	/**
	 * @return true when back closed a page inside this tab, false to let MainActivity handle it
	 */
	public boolean onBackPressed() {
		return closeSubPage();
	}

	/**
	 * Returns false when no page is open, so back reaches MainActivity.
	 */
	private boolean closeSubPage() {
		if (subPage == null) {
			return false;
		}
		removeView(subPage);
		subPage = null;
		menuView.setVisibility(View.VISIBLE);
		return true;
	}

	private View openSubPage(int layoutId, String title) {
		// Only one sub-page at a time; opening one replaces any other.
		closeSubPage();
		subPage = LayoutInflater.from(activity).inflate(layoutId, this, false);
		((TextView) subPage.findViewById(R.id.titleBar_text)).setText(title);
		subPage.findViewById(R.id.titleBar_leftBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSubPage();
			}
		});
		addView(subPage);
		menuView.setVisibility(View.GONE);
		return subPage;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account:
			activity.showRegisterView(true);
			break;
		case R.id.bindPhoneLayout:
			activity.showFeedback();
			break;
		case R.id.balance:
			activity.showSearchView();
			break;
		case R.id.novice:
			activity.showCheckinView();
			break;
		case R.id.invite:
			activity.selectTab(2);
			break;
		case R.id.qa:
			activity.openWebView("常见问题", ServerApi.getHelpUrl(), false);
			break;
		case R.id.feedback:
			showFeedbackPage();
			break;
		case R.id.setup:
			showSetupPage();
			break;
		case R.id.about:
			activity.openWebView("关于我们", ServerApi.getAboutUrl(), false);
			break;
		case R.id.exitLogin:
			activity.showExitDialog();
			break;
		}
	}

	private void showFeedbackPage() {
		final View page = openSubPage(R.layout.feedback, "意见反馈");
		final EditText qqEdit = (EditText) page.findViewById(R.id.qq);
		final EditText contentEdit = (EditText) page.findViewById(R.id.feedbackET);
		page.findViewById(R.id.moreFeedback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, FeedbackListActivity.class));
			}
		});
		page.findViewById(R.id.feedback_submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					UIUtils.showToast("请填写反馈内容");
					return;
				}
				activity.showLoading();
				ServerApi.sendFeedback(qqEdit.getText().toString().trim(), content, new ApiCallback2(activity) {
					@Override
					public void applyResponse(DialogMessage result) {
						super.applyResponse(result);
						activity.dismissProgressDialog();
						result.showDialog(activity);
						// The reply can arrive after the page was closed or replaced, so only this
						// page is closed.
						if (subPage == page) {
							closeSubPage();
						}
					}

					@Override
					public void handleResult(DialogMessage result) {
						activity.dismissProgressDialog();
						super.handleResult(result);
					}

					@Override
					public void onFailure(HttpFailureException e) {
						activity.dismissProgressDialog();
						super.onFailure(e);
					}
				});
			}
		});
	}

	private void showSetupPage() {
		View page = openSubPage(R.layout.setup, "设置");
		CheckBox noti = (CheckBox) page.findViewById(R.id.setup_toggle_noti);
		// State is set before the listener is attached, so loading it does not write it back.
		noti.setChecked(DataPool.isNotificationOn());
		noti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DataPool.setNotification(isChecked);
			}
		});
		CheckBox lock = (CheckBox) page.findViewById(R.id.setup_toggle_lock);
		lock.setChecked(DataPool.isLocked());
		lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DataPool.setLock(isChecked);
				// Records that the lock was chosen by the user.
				DataPool.setUserSetLock();
			}
		});
	}

	/**
	 * Binds a phone number to the account: the user enters the number, asks for a code
	 * (SendMsg type sendType), enters it and confirms (SendMsg type checkType with the code). On
	 * success the callback hears the number.
	 */
	public static void openImagePicker(final Activity activity, String title, final int sendType,
			final int checkType, final StringCallback callback) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText phoneEdit = new EditText(activity);
		phoneEdit.setHint("请输入手机号码");
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		layout.addView(phoneEdit);
		final Button sendButton = new Button(activity);
		sendButton.setText("获取验证码");
		layout.addView(sendButton);
		final EditText codeEdit = new EditText(activity);
		codeEdit.setHint("请输入验证码");
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(codeEdit);
		Button bindButton = new Button(activity);
		bindButton.setText("绑定");
		layout.addView(bindButton);
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(TextUtils.isEmpty(title) ? "绑定手机" : title).setView(layout)
				.setNegativeButton("取消", null).create();
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneEdit.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					UIUtils.showToast("请输入手机号码");
					return;
				}
				// Disabled against repeat requests. handleResult and onFailure re-enable it;
				// applyResponse leaves it disabled.
				sendButton.setEnabled(false);
				ServerApi.sendMsg(phone, sendType, null, new ApiCallback2(activity) {
					@Override
					public void applyResponse(DialogMessage result) {
						super.applyResponse(result);
						if (!TextUtils.isEmpty(result.message)) {
							UIUtils.showToast(result.message);
						}
					}

					@Override
					public void handleResult(DialogMessage result) {
						super.handleResult(result);
						sendButton.setEnabled(true);
					}

					@Override
					public void onFailure(HttpFailureException e) {
						super.onFailure(e);
						sendButton.setEnabled(true);
					}
				});
			}
		});
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = phoneEdit.getText().toString().trim();
				String code = codeEdit.getText().toString().trim();
				// Both the number and the code are required before the check request is sent.
				if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
					UIUtils.showToast("请输入手机号码和验证码");
					return;
				}
				ServerApi.sendMsg(phone, checkType, code, new ApiCallback2(activity) {
					@Override
					public void applyResponse(DialogMessage result) {
						super.applyResponse(result);
						// The dialog is only dismissed while the activity is not finishing.
						if (!activity.isFinishing()) {
							dialog.dismiss();
						}
						result.showDialog(activity);
						// callback must be non-null; it runs after the result dialog is shown.
						callback.onResult(phone);
					}
				});
			}
		});
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}
}
