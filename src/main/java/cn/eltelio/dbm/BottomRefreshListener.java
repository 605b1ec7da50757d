/*
 * Starts loading the next page when the list's last item comes into view: it acts only while the
 * list allows pulls from both ends and no refresh is running, then switches to bottom-only mode,
 * shows the indicator and calls the pull-up handler itself.
 */
package cn.eltelio.dbm;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xd.sdk.utils.L;

public final class BottomRefreshListener implements PullToRefreshBase.OnLastItemVisibleListener {
	private PullToRefreshBase refreshView;
	private PullToRefreshBase.OnRefreshListener2 refreshListener;

	public BottomRefreshListener(PullToRefreshBase pulltorefreshbase, PullToRefreshBase.OnRefreshListener2 listener) {
		refreshView = pulltorefreshbase;
		refreshListener = listener;
	}

	@Override
	public final synchronized void onLastItemVisible() {
		// Mode BOTH is how the caller signals that more pages remain, and the isRefreshing check
		// stops a second load from starting while one is in flight.
		if (refreshView.getMode() == PullToRefreshBase.Mode.BOTH && !refreshView.isRefreshing()) {
			L.w((new StringBuilder("\u5230\u5E95\u5237\u65B0")).toString());
			refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			refreshView.setRefreshing();
			refreshListener.onPullUpToRefresh(refreshView); // PullToRefresh 2.1.1's setRefreshing does not call the listener
		}
	}
}
