/*
 * Pauses the banner auto-scroll while a finger is down and resumes it four seconds after release.
 */
package cn.eltelio.account.view;

import android.view.MotionEvent;
import android.view.View;

final class AdGalleryTouchListener implements View.OnTouchListener {
	final SuperRewardView superRewardView;

	AdGalleryTouchListener(SuperRewardView superRewardView) {
		this.superRewardView = superRewardView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 监听Gallery的事件
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			superRewardView.scrollHandler.removeMessages(0);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			superRewardView.scrollHandler.sendEmptyMessageDelayed(0, 4000);
		}
		// Returning false lets the gallery still receive the touch, so it can scroll and click.
		return false;
	}
}
