/*
 * Starts NotificationService and AppService on every start command. It starts whichever one is
 * named again when its "destroy" broadcast arrives. When destroyed, it unregisters its receiver
 * and then broadcasts "cn.eltelio.zqb.receiver.destroy".
 */
package cn.eltelio.zqb;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.xd.sdk.utils.L;

public class ReceiverService extends Service {
	/**
	 * Each destroy action maps to the service it names; any other action is ignored.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if ("cn.eltelio.zqb.apps.destroy".equals(intent.getAction())) {
				context.startService(new Intent(context, AppService.class));
			} else if ("cn.eltelio.zqb.notification.destroy".equals(intent
					.getAction())) {
				context.startService(new Intent(context,
						NotificationService.class));
			}
		}
	};

	public ReceiverService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();

		L.w("ReceiverService onCreate");

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.eltelio.zqb.apps.destroy");
		filter.addAction("cn.eltelio.zqb.notification.destroy");
		registerReceiver(actionReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService(new Intent(this, NotificationService.class));
		startService(new Intent(this, AppService.class));

		// A sticky restart calls onStartCommand again. That method ignores its intent, so both
		// services are started whether or not the intent is null.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		L.w("ReceiverService onDestroy");
		unregisterReceiver(actionReceiver);
		sendBroadcast(new Intent("cn.eltelio.zqb.receiver.destroy"));

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
