package cn.eltelio.dbm;

import android.content.Context;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import cn.eltelio.network.ApiCallback3;

/**
 * Page callback for the lucky list: page 0 replaces the items, later pages are appended.
 */
final class UserLuckyListActivity$5 extends ApiCallback3<PageResult> {
	final UserLuckyListActivity listActivity;

	UserLuckyListActivity$5(UserLuckyListActivity userluckylistactivity,
			Context context) {
		super(context);
		listActivity = userluckylistactivity;
	}

	@Override
	public final void onSuccessData(PageResult obj) {
		PageResult pageresult = (PageResult) obj;
		if (pageresult.currentPage == 0) {
			// A first page with null or no items shows the empty view instead of clearing the
			// adapter.
			if (pageresult.items == null || pageresult.items.size() == 0) {
				View view = DbmUtils.createEmptyView(listActivity,
						"\u60A8\u8FD8\u6CA1\u6709\u4E2D\u5956\u8BB0\u5F55\u54E6", "");
				listActivity.pullList.setEmptyView(view);
			} else {
				listActivity.adapter.setItems(pageresult.items);
			}
		} else {
			listActivity.adapter.appendItems(pageresult.items);
		}
		// Once the adapter's page count reaches totalPages, load-more is turned off; for example
		// page 3 of 3 leaves pull-to-refresh only.
		if (listActivity.adapter.getPage() >= pageresult.totalPages)
			listActivity.pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		else
			listActivity.pullList
					.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public final void onFailure(HttpFailureException httpfailureexception) {
		UIUtils.showToast((new StringBuilder(
				"\u8BF7\u6C42\u5931\u8D25\u8BF7\u91CD\u8BD5:"))
				.append(httpfailureexception.getStatusCode())
				.append(httpfailureexception.getMessage()).toString());
	}

	@Override
	public final void onFinish() {
		super.onFinish();
		// Puts back the BOTH mode that BottomRefreshListener switched to PULL_FROM_END, so the
		// next scroll to the bottom can start another load.
		if (listActivity.pullList.getMode() == PullToRefreshBase.Mode.PULL_FROM_END)
			listActivity.pullList
					.setMode(PullToRefreshBase.Mode.BOTH);
		if (listActivity.pullList.isRefreshing())
			listActivity.pullList.onRefreshComplete();
	}
}
