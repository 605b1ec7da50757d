/*
 * Dialog that offers one app, described by a ThemeInfo, for download and then follows its
 * progress. The constructor fills the icon, title and HTML tip text, and it builds a RewardTask
 * with actionType 0 from the app's id, title and package name. While the dialog is attached to a
 * window, downloadHandler is bound to AppDownloadManager and updates the progress bar and button
 * for events that match the app's id. The button calls startDownload when the package is already
 * installed. Otherwise it calls startDownloadApk, which installs, queues or does nothing depending
 * on the manager's state for the id.
 */
package cn.eltelio.account.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.download.AppDownloadHandler;
import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.UIUtils;

import kf156.view.MyProgress;

import unnamed.AndroidUtils;
import unnamed.DialogMessage;
import unnamed.ImageLoader;
import unnamed.RewardTask;
import unnamed.ThemeInfo;

/**
 * 下载对话框
 */
public final class DownloadDialog extends Dialog {

	/**
	 * Receives events from AppDownloadManager: what selects the case, and downloadInfo carries the
	 * task id and the byte counts.
	 */
	private AppDownloadHandler downloadHandler = new AppDownloadHandler() {
		@Override
		public void handlerTask(int what, AppDownloadTaskInfo downloadInfo) {
			// Events are dropped when appInfo is null, when its id is 0, or when the id differs
			// from the event's, so only this dialog's app changes the views below.
			if (null == appInfo || (appInfo.id == 0 || appInfo.id != downloadInfo.id)) {
				return;
			}

			MyProgress progressBar = (MyProgress) findViewById(R.id.progress);
			Button button = (Button) findViewById(R.id.btn);

			switch (what) {
			// The first progress event swaps the button for the bar, then bytes map straight onto
			// it: totalBytes 2048 and currentBytes 512 leave the bar a quarter full.
			case 1:
				if (progressBar.getVisibility() == View.GONE) {
					button.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
				}
				if (progressBar.getMax() != downloadInfo.totalBytes) {
					progressBar.setMax((int) downloadInfo.totalBytes);
				}
				progressBar.setProgress((int) downloadInfo.currentBytes);
				break;
			case 4:
			case 5:
				progressBar.setVisibility(View.VISIBLE);
				button.setVisibility(View.GONE);
				break;
			// Puts the download label back and swaps the bar for the button again.
			case 3:
			case 7:
				button.setText("立即下载" + appInfo.title);
				progressBar.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
				break;
			// Updates the label, then calls startDownload, which opens the URL, dismisses this
			// dialog and syncs the task with the server.
			case 8:
				button.setText("立即启动" + appInfo.title);
				startDownload();
				break;
			case 2:
				button.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				button.setText("立即安装" + appInfo.title);
				// Starts installing the finished task right after showing the install label.
				AppDownloadManager.install(downloadInfo.id);
				break;
			default:
				break;
			}
		}
	};

	private Activity activity;
	private ThemeInfo appInfo;
	private String url;
	private Button downloadButton;
	/**
	 * Built once in the constructor; the same object is passed to AppDownloadManager.addTask and
	 * to ServerApi.syncTask.
	 */
	private RewardTask downloadRequest;

	public DownloadDialog(Activity activity, ThemeInfo appInfo, String url) {
		super(activity, R.style.custom_dialog);
		this.activity = activity;
		this.setContentView(R.layout.browser_alert);
		this.appInfo = appInfo;

		RewardTask task = new RewardTask();
		task.actionType = 0;
		task.taskId = this.appInfo.id;
		task.taskName = this.appInfo.title;
		task.packageNames = new String[] { this.appInfo.packageName };
		downloadRequest = task;
		this.url = url;

		ImageView closeView = (ImageView) this.findViewById(R.id.close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing pauses this app's download task before the dialog is dismissed.
				AppDownloadManager.pauseTask(appInfo.id);
				dismiss();
			}
		});

		TextView tips = (TextView) this.findViewById(R.id.text);
		// titleImage is rendered as HTML into the tip text; when it is empty, the layout's own
		// text stays.
		if (!TextUtils.isEmpty(this.appInfo.titleImage)) {
			tips.setText(Html.fromHtml(this.appInfo.titleImage));
		}

		// The icon is loaded only when the icon string is non-empty; otherwise the layout's
		// default image stays.
		if (!TextUtils.isEmpty(this.appInfo.icon)) {
			ImageView iconView = (ImageView) this.findViewById(R.id.icon);
			ImageLoader.with(this.getContext()).load(this.appInfo.icon).into(iconView);
		}

		TextView titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText(this.appInfo.title);

		downloadButton = (Button) this.findViewById(R.id.btn);
		downloadButton.setText("立即下载" + this.appInfo.title);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An installed package skips the APK path entirely and goes straight to
				// startDownload.
				if (AndroidUtils.isAppInstalled(getContext(), appInfo.packageName)) {
					startDownload();
				} else {
					startDownloadApk();
				}
			}
		});
	}

	/**
	 * 下载apk
	 */
	private void startDownloadApk() {
		// State 3 triggers install and state 1 does nothing. Any other state queues
		// downloadRequest only when the network is available, and otherwise shows a toast.
		if (AppDownloadManager.getAppState(appInfo.id) == 3) {
			AppDownloadManager.install(appInfo.id);
		} else if (AppDownloadManager.getAppState(appInfo.id) != 1) {
			if (DeviceUtils.isNetworkAvailable()) {
				AppDownloadManager.addTask(downloadRequest);
			} else {
				UIUtils.showToast("无网络连接，请检查网络后再试");
			}
		}
	}

	/**
	 * Binding follows window attachment, so the handler touches this dialog's views only while it
	 * is attached; onDetachedFromWindow undoes it.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		AppDownloadManager.bindHandler(downloadHandler); // 将Handler绑定到下载管理器
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppDownloadManager.unBindHandler(downloadHandler); // 将Handler从下载管理器解绑
	}

	/**
	 * Opens url with the app's package, dismisses the dialog, and then reports downloadRequest to
	 * the server; the callback adds nothing beyond the base behaviour, and applyResponse ignores
	 * the response.
	 */
	private void startDownload() {
		AndroidUtils.openUrlWithPackage(activity, url, appInfo.packageName);
		this.dismiss();
		ServerApi.syncTask(downloadRequest, new ApiCallback2(activity) {
			@Override
			public void applyResponse(DialogMessage info) {
			}

			@Override
			public void handleResult(DialogMessage info) {
				super.handleResult(info);
			}

			@Override
			public void onFailure(HttpFailureException e) {
				super.onFailure(e);
			}
		});
	}
}
