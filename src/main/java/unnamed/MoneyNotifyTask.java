/*
 * Fetches alarm text from the server every 48 hours and shows it as a notification. An overdue run
 * is held back until 8 o'clock when the current time falls in the night window. execute starts the
 * fetch through ServerApi and records the run time in DataPool, which getDelayMillis reads. When
 * non-empty text arrives, an auto-cancelling notification shows it in a custom layout, and tapping
 * it opens SplashActivity.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.SplashActivity;
import cn.eltelio.network.ServerApi;
import cn.eltelio.network.EncryptedStringHandler;
import cn.eltelio.app.tools.DataPool;

import java.util.Date;

public final class MoneyNotifyTask extends CooldownTask {
	
	public MoneyNotifyTask(Context context) {
		super(context);
	}

	/**
	 * Runs 48 hours after the last run; once overdue, waits until 8 o'clock
	 * if the current time lies between 0 and 8 o'clock.
	 */
	@Override
	public final long getDelayMillis() {
		long lastTime = DataPool.getLastTime();
		long currentTimeMillis = System.currentTimeMillis();
		// 172800000 ms is 48 hours; topOfNight first holds the next due time.
		long topOfNight = lastTime + 172800000L;
		
		// Example: last run 50 hours ago and now 03:00 means the run is due and inside the window,
		// so it waits until 08:00 (5 hours). At 10:00 it returns 0 and runs at once.
		if (currentTimeMillis - lastTime > 172800000L) {
			Date d = new Date();
			// Only the hour is changed, so the window runs from hour 0 to hour 8 of today, at the
			// current minutes and seconds.
			d.setHours(0);
			
			topOfNight = d.getTime();
			d.setHours(8);
			
			long topOfMorning = d.getTime();
			if (currentTimeMillis >= topOfNight && currentTimeMillis <= topOfMorning) {
				return topOfMorning - currentTimeMillis;
			}
			
			return 0;
		}
		// Not yet due, so the task waits out the rest of the 48 hours; for example, a last run 40
		// hours ago gives 8 hours.
		return topOfNight - currentTimeMillis;
	}

	@Override
	public final void execute() {
		ServerApi.startUpAlarm(new EncryptedStringHandler() {
			@Override
			public void onDecrypted(String data) {
				if (!TextUtils.isEmpty(data)) {
					final String notice = data;
					Context context = MoneyNotifyTask.this.getContext();
					NotificationManager systemService = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					int icon = R.drawable.icon;
					CharSequence tickerText = "挣钱吧";
					long when = System.currentTimeMillis();

					final Notification notification = new Notification(icon, tickerText, when);
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.defaults = Notification.DEFAULT_ALL;

					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(
							MoneyNotifyTask.this.getContext(), SplashActivity.class), 0);
					notification.contentIntent = contentIntent;

					RemoteViews contentView = new RemoteViews(context.getPackageName(),
							R.layout.remoteview);
					notification.contentView = contentView;

					contentView.setTextViewText(R.id.remoteText, notice);

					// The fixed id 1 makes each new notice replace any previous one still shown.
					systemService.notify(1, notification);
				}
			}
		});
		
		// Updated once startUpAlarm returns, whether or not data later arrives or is empty.
		DataPool.updateLastTime();
	}

}
