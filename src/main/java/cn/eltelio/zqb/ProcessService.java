/*
 * Pauses and resumes a reward task's floating control, depending on whether the task's app is in
 * front. onStartCommand reads the task from the "TaskItem" extra and shows a FloatView.
 * ForegroundMonitor messages and a screen on/off receiver both update one shared paused flag. A
 * pause destroys the view and a resume restarts its timer, and each happens only when the flag
 * actually changes, so repeated events of one kind do nothing. onDestroy removes the receiver, the
 * monitor listener, the view and the foreground state that onCreate and onStartCommand set up.
 */
package cn.eltelio.zqb;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.eltelio.app.tools.FloatView;
import cn.eltelio.app.tools.ForegroundMonitor;

import com.xd.sdk.utils.L;

import unnamed.RewardTask;

public class ProcessService extends Service {

	/**
	 * On screen on, the task resumes only if the task's first package name matches the app that
	 * ActivityManager reports in front. On screen off, the task pauses whatever app is showing.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				if (appItem != null && appItem.packageNames != null
						&& appItem.packageNames.length != 0
						&& appItem.packageNames[0] != null) {
					String packageName = appItem.packageNames[0];
					ActivityManager am = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					String currPackageName = "";
					// SDK_INT above 20 is API 21 and later. There, the first running process is
					// read instead of the top task.
					if (Build.VERSION.SDK_INT > 20) { // 5.0以上版本
						currPackageName = am.getRunningAppProcesses().get(0).processName;
					} else {
						currPackageName = am.getRunningTasks(1).get(0).topActivity
								.getPackageName();
					}
					if (packageName.equals(currPackageName)) {
						if (paused) {
							L.w("任务重启");
							paused = false;
							// 重启计时器和控制窗口
							if (taskController != null) {
								taskController.restartTimer();
							}
						}
					}
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				if (!paused) {
					L.w("任务暂停");
					paused = true;
					if (taskController != null) {
						taskController.destroy();
					}
				}
			}
		}
	};
	private FloatView taskController;
	private RewardTask appItem;
	/**
	 * Set by both the screen receiver and the package handler. It is true while the task's app is
	 * away from the front or the screen is off.
	 */
	private boolean paused = false;

	/**
	 * Receives the foreground package name in msg.obj. Empty names and this app's own package are
	 * ignored, so this app's own screens neither pause nor resume the task.
	 */
	private Handler packageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			String packageName = (String) msg.obj;
			L.w("当前应用包名为：" + packageName);
			if (TextUtils.isEmpty(packageName)) {
				return;
			}
			if (packageName.equals(ProcessService.this.getPackageName())) {
				return;
			}
			if (appItem == null || appItem.packageNames == null
					|| appItem.packageNames.length == 0) {
				return;
			}

			// Only the first package name is compared. For example, with packageNames {"a.b",
			// "a.c"} and "a.c" in front, the task counts as left and pauses.
			if (packageName.equals(appItem.packageNames[0])) {
				if (paused) {
					L.w("任务重启");
					paused = false;
					// 重启计时器和控制窗口
					if (taskController != null) {
						taskController.restartTimer();
					}
				}
			} else {
				if (!paused) {
					L.w("任务暂停");
					paused = true;
					// 暂停计时器和控制窗口
					if (taskController != null) {
						taskController.destroy();
					}
				}
			}
		}
	};

	public ProcessService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();

		ForegroundMonitor.start(this, packageHandler);

		// 服务前台化
		startForeground(2, new Notification());

		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(screenReceiver, screenFilter);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Each start replaces appItem, but the FloatView is built only once, with the task
			// from the first start.
			appItem = (RewardTask) intent.getSerializableExtra("TaskItem");
			if (taskController == null) {
				taskController = new FloatView(this, appItem);
			}
			taskController.show();
		}
		// A sticky restart delivers a null intent, so the block above is skipped and no view is
		// shown until a new start command arrives.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenReceiver);

		ForegroundMonitor.removeListener(packageHandler);

		if (taskController != null) {
			taskController.destroy();
			taskController = null;
		}

		stopForeground(true);

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
