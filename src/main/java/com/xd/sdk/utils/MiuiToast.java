package com.xd.sdk.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.xd.sdk.R;

/**
 * A toast for MIUI, which hides the system toasts of apps by default: the text is shown in a
 * window of its own (animated with the toast_anim style) for the toast's duration. Where the
 * system refuses such a window it falls back to an ordinary Toast.
 */
public class MiuiToast {

	private static final int SHORT_DELAY = 2000;
	private static final int LONG_DELAY = 3500;

	private final Context context;
	private final CharSequence text;
	private final int duration;
	private final WindowManager windowManager;
	private final TextView view;
	/**
	 * Bound to the main looper, so the removal is always posted to the UI thread, whichever thread
	 * calls show().
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private MiuiToast(Context context, CharSequence text, int duration) {
		// Keeps the application context where there is one, so the pending removal does not hold
		// on to an activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.text = text;
		this.duration = duration;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

		float density = this.context.getResources().getDisplayMetrics().density;
		view = new TextView(this.context);
		view.setText(text);
		view.setTextColor(0xffffffff);
		view.setTextSize(15);
		// Padding and corner radius are in dp: 16 dp at density 2.0 is 32 px.
		int padH = (int) (16 * density);
		int padV = (int) (10 * density);
		view.setPadding(padH, padV, padH, padV);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xcc333333);
		background.setCornerRadius(8 * density);
		view.setBackgroundDrawable(background);
	}

	public static MiuiToast makeText(Context context, CharSequence text, int duration) {
		return new MiuiToast(context, text, duration);
	}

	public void show() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.windowAnimations = R.style.toast_anim;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		// 64 dp above the bottom edge; at density 3.0 that is 192 px.
		params.y = (int) (64 * context.getResources().getDisplayMetrics().density);
		try {
			// When addView throws, the plain Toast shows the text instead and no removal is
			// scheduled.
			windowManager.addView(view, params);
		} catch (RuntimeException e) {
			// the system allows no toast window to this app
			Toast.makeText(context, text, duration).show();
			return;
		}
		// Removes the window after 3500 ms for LENGTH_LONG and 2000 ms for any other duration; a
		// removal that fails, e.g. with the view already gone, is ignored.
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					windowManager.removeView(view);
				} catch (RuntimeException e) {
				}
			}
		}, duration == Toast.LENGTH_LONG ? LONG_DELAY : SHORT_DELAY);
	}
}
