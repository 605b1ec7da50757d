/*
 * Base activity that hides the title bar and reports resume and pause to DebugLogger. It reports
 * only while the session is enabled and DataPool.isNotTestMode() holds. It also shows one
 * reusable, non-cancelable indeterminate progress dialog.
 */
package kf156.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.DataPool;

import unnamed.DebugLogger;

public abstract class MyActivity extends Activity {

	/**
	 * Once set by disableSession nothing clears it, so reporting stays off for the rest of this
	 * instance's life.
	 */
	private boolean sessionDisabled;
	/**
	 * 当前页面的ProgressDialog，
	 */
	public ProgressDialog progressDialog;

	public MyActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 关闭session
	 */
	public final void disableSession() {
		this.sessionDisabled = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!sessionDisabled && DataPool.isNotTestMode()) {
			DebugLogger.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!sessionDisabled && DataPool.isNotTestMode()) {
			DebugLogger.onResume(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 显示读取对话框
	 */
	public final void showLoading() {
		showProgressDialog("正在加载...");
	}

	/**
	 * 显示提示框
	 */
	public final void showMessage(String msg) {
		showProgressDialog(msg);
	}

	/**
	 * Reuses one dialog per activity and only updates its message if it is already showing;
	 * synchronized so two callers cannot each create one.
	 */
	private synchronized void showProgressDialog(CharSequence msg) {
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this, R.style.progress_dialog);
		}
		progressDialog.setTitle(null);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(null);
		// Showing or dismissing a dialog on a finishing activity can fail because its window is
		// going away.
		if (!this.isFinishing()) {
			if (!progressDialog.isShowing())
				progressDialog.show();

		}
	}

	public final synchronized void dismissProgressDialog() {
		if (!this.isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

}
