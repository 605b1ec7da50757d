/*
 * Detects when a pull-to-refresh view reaches its bottom after a touch ends, and then may start a
 * pull-up refresh. onTouch posts a delayed message on ACTION_UP. The handler keeps polling while
 * the scroll position changes, and at the bottom it hands off to the view and the refresh
 * listener.
 */
package cn.eltelio.dbm;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xd.sdk.utils.L;

/**
 * 可滚动视图是否到底部
 *
 */
public final class ScrollEndListener implements View.OnTouchListener {

	private PullToRefreshBase refreshView;
	private int lastScrollY = 0;
	private int scrollMessageWhat = -9983761;
	
	private PullToRefreshBase.OnRefreshListener2 refreshListener;

	public ScrollEndListener(PullToRefreshBase refreshView, PullToRefreshBase.OnRefreshListener2 listener) {
		this.refreshView = refreshView;
		this.refreshListener = listener;
	}

	/**
	 * Created without a Looper argument, it binds to the Looper of the constructing thread, so
	 * this listener must be built on a thread that has one.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			View scroller = (View) msg.obj;
			if (msg.what == scrollMessageWhat) {
				// While the scroll position is still changing, it polls again 5 ms later,
				// following a fling until it stops.
				if(lastScrollY != scroller.getScrollY()){
					handler.sendMessageDelayed(handler.obtainMessage(scrollMessageWhat,scroller), 5);
					lastScrollY = scroller.getScrollY();
				}
				if (!scroller.canScrollVertically(1)){
					L.w("滑动到了底部");
					// Only views in BOTH mode are switched to PULL_FROM_END. The call is skipped
					// while isRefreshing() is true, so one bottom hit does not start the action twice.
					if(ScrollEndListener.this.refreshView.getMode() == PullToRefreshBase.Mode.BOTH ){
						if(!ScrollEndListener.this.refreshView.isRefreshing()){
							ScrollEndListener.this.refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							ScrollEndListener.this.refreshView.setRefreshing();
							refreshListener.onPullUpToRefresh(ScrollEndListener.this.refreshView); // 2.1.1's setRefreshing does not call it
						}
					}
				}
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			handler.sendMessageDelayed(handler.obtainMessage(scrollMessageWhat, v), 5);
		}else if (event.getAction() == MotionEvent.ACTION_DOWN){
			
		}
		// Returning false leaves the event to the view's own touch handling.
		return false;
	}

}
