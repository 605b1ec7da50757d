package cn.eltelio.zqb;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.utils.L;

/**
 * Background app monitor. While the lock screen is enabled it shows LockScreenActivity each time
 * the screen goes off. ReceiverService restarts it when its destroy broadcast arrives, and
 * MyNotificationListenerService refreshes it with a start command.
 */
public class AppService extends Service {
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Other actions, and screen-off while the lock screen is disabled, do nothing.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && DataPool.isLocked()) {
				Intent lockIntent = new Intent(context, LockScreenActivity.class);
				// Required because the receiver's context is the service, not an activity.
				lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(lockIntent);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		L.w("AppService onCreate");
		// SCREEN_OFF reaches only receivers registered at runtime, so this must happen while the
		// service lives.
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: after the process is killed the system recreates the service, possibly with a
		// null intent.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		L.w("AppService onDestroy");
		unregisterReceiver(screenReceiver);
		// ReceiverService listens for this action and starts the service again.
		sendBroadcast(new Intent("cn.eltelio.zqb.apps.destroy"));
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
