/*
 * Restarts AppService through startService whenever any status-bar notification is posted or
 * removed, so each notification change sends it another start request.
 */
package cn.eltelio.zqb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

@SuppressLint("NewApi")
public class MyNotificationListenerService extends
		NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		refreshService();
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		refreshService();
	}

	/**
	 * 使用startService刷新AppService
	 */
	private void refreshService() {
		getApplicationContext()
		.startService(new Intent(this, AppService.class));
	}

}
