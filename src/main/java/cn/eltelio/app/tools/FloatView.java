/*
 * Shows a draggable overlay bar for a reward task and, after the task's duration, reports
 * completion to the server. A Handler drives two delayed messages: 0 fires after experienceTime
 * seconds and starts ServerApi.syncTask with a TaskCallback, and 1 fires 20 seconds after the bar
 * appears and hides it. Hiding cancels only message 1, so the completion report still runs;
 * destroy cancels both. TaskCallback reads context, task and retryCount from this object when it
 * retries.
 */
package cn.eltelio.app.tools;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.utils.L;

import kf156.application.MyApplication;

import unnamed.RewardTask;

public final class FloatView {

	/**
	 * 小悬浮窗view的参数
	 */
	private static WindowManager.LayoutParams layoutParams;
	private LinearLayout rootView;
	/**
	 * 用于更新悬浮窗位置的
	 */
	private static WindowManager windowManager;
	private TextView titleView;
	private ImageView closeButton;
	private int experienceTime;
	private TextView infoView;
	private LayoutInflater inflater;

	private boolean showing = false, dismissed = false;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds this view,
	 * so that thread must have one.
	 */
	private Handler taskHandler = new Handler() {
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			L.w("handleMessage what=" + msg.what);
			switch (msg.what) {
				case 0:
					L.w("taskDone");
					TaskCallback tc = new TaskCallback(FloatView.this, context);
					ServerApi.syncTask(task, tc);
					break;
				case 1:
					dismiss();
					break;
			}
		}

	};
	Context context;
	RewardTask task;
	int retryCount = 0;

	/**
	 * A non-positive durationSeconds falls back to the app-wide detectInterval.
	 */
	public FloatView(Context context, RewardTask task) {
		this.context = context;
		this.task = task;
		experienceTime = task.durationSeconds;
		if (experienceTime <= 0) {
			experienceTime = MyApplication.appHelper.detectInterval;
		}
		inflater = LayoutInflater.from(context);
		String infoText = task.titleText;
		rootView = (LinearLayout) inflater.inflate(R.layout.float_layout, null);
		titleView = (TextView)rootView.findViewById(R.id.text);
		infoView = (TextView) rootView.findViewById(R.id.info);

		if (!TextUtils.isEmpty(infoText)) {
			infoView.setVisibility(View.VISIBLE);
			infoView.setText(infoText);
		}
		closeButton = (ImageView) rootView.findViewById(R.id.dismiss);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				dismiss();
			}
		});
		// windowManager and layoutParams are static, so building another FloatView replaces the
		// objects that this instance's show and drag handler use.
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// The system-alert type puts the bar above other apps; not focusable and not touch-modal,
		// so touches outside it reach the window beneath.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 30;
		// Drag moves the window by the pointer's offset from the touch-down point: down at raw
		// (100, 200) with params (0, 30), then a move to (140, 260), sets params to (40, 90);
		// returning true claims the whole gesture.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			int downX;
			int downY;
			int downParamX;
			int downParamY;

			@Override
			public final boolean onTouch(View v, MotionEvent ev) {

				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = (int) ev.getRawX();
						downY = (int) ev.getRawY();
						downParamX = layoutParams.x;
						downParamY = layoutParams.y;
						break;
					case MotionEvent.ACTION_MOVE:
						int dX = (int) ev.getRawX() - downX;
						int dY = (int) ev.getRawY() - downY;
						layoutParams.x = downParamX + dX;
						layoutParams.y = downParamY + dY;
						try {
							windowManager.updateViewLayout(rootView, layoutParams);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
				return true;
			}

		});

	}

	/**
	 * The bar is added only when the task has title text, yet the completion timer is scheduled
	 * either way; the hasMessages checks stop repeated calls from queueing a second timer. The
	 * delay is seconds times 1000, so 60 gives 60000 ms.
	 */
	public final void show() {
		if (!showing) {
			if (!TextUtils.isEmpty(task.titleText)) {
				showing = true;
				windowManager.addView(rootView, layoutParams);
				if (!taskHandler.hasMessages(1)) {
					taskHandler.sendEmptyMessageDelayed(1, 20000);
				}
			}
		}
		if (!taskHandler.hasMessages(0) && experienceTime > 0) {
			L.w("show experienceTime=" + experienceTime);
			taskHandler.sendEmptyMessageDelayed(0, experienceTime * 1000);
		}
	}

	/**
	 * Pushes the report back a full interval from now, discarding the time already elapsed.
	 */
	public final void restartTimer() {
		if (taskHandler.hasMessages(0)) {
			L.w("removeTaskHandle");
			taskHandler.removeMessages(0);
		}
		if (experienceTime > 0) {
			L.w("startTaskHandler experienceTime=" + experienceTime);
			taskHandler.sendEmptyMessageDelayed(0, experienceTime * 1000);
		}
	}

	/**
	 * The showing flag keeps removeView from running for a view that is not attached, so a second
	 * call only clears message 1.
	 */
	public final synchronized void dismiss() {
		if (showing) {
			windowManager.removeView(rootView);
			showing = false;
		}
		if (taskHandler.hasMessages(1)) {
			taskHandler.removeMessages(1);
		}
	}

	/**
	 * Runs dismiss first, then also clears the pending completion report.
	 */
	public final void destroy() {
		L.w("FloatView destroy");
		dismiss();
		if (taskHandler.hasMessages(1)) {
			taskHandler.removeMessages(1);
		}
		if (taskHandler.hasMessages(0)) {
			taskHandler.removeMessages(0);
		}
	}

}
