/*
 * Splash screen that runs loadData on a background thread. It calls navigateNext through a handler
 * once at least delayMillis, 2500 by default, has passed since loading began. The handler is
 * created as a field when the activity is constructed, so navigateNext runs on that thread's
 * looper.
 */
package kf156.application;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import cn.eltelio.fx.R;

public abstract class MySplashActivity extends MyActivity implements Runnable {

	protected long delayMillis;

	private long startTime;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			navigateNext();
		}
	};

	/**
	 * 默认2.5秒时间，不足自动延长时间
	 */
	public MySplashActivity() {
		this(2500);
	}

	public MySplashActivity(long delayMillis) {
		this.delayMillis = delayMillis;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		new Thread(this).start();
	}

	@Override
	public void run() {
		startTime = System.currentTimeMillis();
		loadData();
		long consumingTime = System.currentTimeMillis() - startTime;

		// Example: a 2500 ms delay and 900 ms of loading post navigation 1600 ms later, while 3000
		// ms of loading posts it at once.
		if (consumingTime < delayMillis) {
			handler.sendEmptyMessageDelayed(0, delayMillis - consumingTime);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	protected abstract void loadData();

	protected abstract void navigateNext();

}
