package cn.eltelio.zqb;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.LockManager;
import cn.eltelio.app.tools.LoginClickListener;
import cn.eltelio.account.view.AuthView;

import unnamed.ImageLoader;
import unnamed.LockTaskItem;

/**
 * Page the splash shows a signed user before the main screen: enter at once, register later,
 * close, or sign in with a third-party account. While the lock screen is enabled it also shows
 * the current lock task item.
 */
public final class SplashPromoView extends RelativeLayout {
	/**
	 * Fixed at construction; only when true does show() fetch a lock task item.
	 */
	private final boolean locked;
	private LockTaskItem data;

	public SplashPromoView(Context context, boolean locked) {
		super(context);
		this.locked = locked;
		LayoutInflater.from(context).inflate(R.layout.page_lock_screen_guide, this, true);
	}

	public final void setEnterListener(View.OnClickListener listener) {
		// Each setter replaces any listener set earlier on that view.
		findViewById(R.id.registerBtn).setOnClickListener(listener);
	}

	public final void setLaterListener(View.OnClickListener listener) {
		findViewById(R.id.skipBtn).setOnClickListener(listener);
	}

	public final void setCloseListener(View.OnClickListener listener) {
		findViewById(R.id.img_close).setOnClickListener(listener);
	}

	/** Third-party sign-in from this page reports to the same listener as the AuthView. */
	public final void setActionListener(AuthView.ResultListener listener) {
		// The context must be an Activity, or this cast throws ClassCastException.
		LoginClickListener loginListener = LoginClickListener.create((Activity) getContext(), listener);
		findViewById(R.id.qqLogin).setOnClickListener(loginListener);
		findViewById(R.id.wxLogin).setOnClickListener(loginListener);
	}

	public final void show() {
		if (locked) {
			// Looked up again on every show, so it follows the current lock index. When not
			// locked, data stays null and the title and image keep their layout values.
			data = LockManager.getInstance().getItemAt(LockManager.getInstance().getLockIndex());
		}
		if (data != null) {
			((TextView) findViewById(R.id.title)).setText(data.taskName);
			ImageLoader.with(getContext()).load(data.getFirstIconUrl()).into((ImageView) findViewById(R.id.img_guide));
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * Null unless show() ran while locked and the manager returned an item.
	 */
	public final LockTaskItem getData() {
		return data;
	}
}
