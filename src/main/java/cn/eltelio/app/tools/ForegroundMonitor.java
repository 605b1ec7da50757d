package cn.eltelio.app.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls the package of the app in the foreground once a second and sends its name (Message.obj,
 * a String; null when unknown) to every registered handler.
 */
public final class ForegroundMonitor {

	private static final long INTERVAL_MILLIS = 1000;

	private static final List<Handler> listeners = new ArrayList<Handler>();
	private static final Handler pollHandler = new Handler(Looper.getMainLooper());
	private static Context appContext;
	private static boolean running;

	private static final Runnable poll = new Runnable() {
		@Override
		public void run() {
			String packageName = getForegroundPackage();
			synchronized (listeners) {
				if (listeners.isEmpty()) {
					running = false;
					return;
				}
				for (Handler handler : listeners) {
					Message msg = handler.obtainMessage(0, packageName);
					handler.sendMessage(msg);
				}
			}
			pollHandler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	public static void start(Context context, Handler handler) {
		appContext = context.getApplicationContext();
		synchronized (listeners) {
			if (!listeners.contains(handler)) {
				listeners.add(handler);
			}
			if (!running) {
				running = true;
				pollHandler.post(poll);
			}
		}
	}

	public static void removeListener(Handler handler) {
		synchronized (listeners) {
			listeners.remove(handler);
			if (listeners.isEmpty() && running) {
				pollHandler.removeCallbacks(poll);
				running = false;
			}
		}
	}

	private static String getForegroundPackage() {
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& info.pkgList != null && info.pkgList.length > 0) {
					return info.pkgList[0];
				}
			}
		}
		return null;
	}
}
