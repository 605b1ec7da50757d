/*
 * Loads the next page when the list is scrolled to its end and comes to rest. onScroll records the
 * row just past the last visible one, and onScrollStateChanged compares it with the list's row
 * count.
 */
package cn.eltelio.account.view;

import android.widget.AbsListView;

import com.xd.sdk.utils.L;

final class ListScrollListener implements AbsListView.OnScrollListener {
	private int lastItem;
	final SuperRewardView superRewardView;

	ListScrollListener(SuperRewardView superRewardView) {
		this.superRewardView = superRewardView;
		lastItem = 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastItem记录屏幕上最后 一条Item的id
		// 因 为footerView也算一条Item（而且是最后一条）， 广告可能也算一条Item
		// 所以当lastItem等于于Adapter里的数量时，说明已经滚动到最后 的时候了
		// 然后当scrollState为空闲时，加载下一页
		L.w("lastItem=" + lastItem + " listView.size=" + superRewardView.listView.getAdapter().getCount());

		// The count includes header and footer rows, e.g. rows 7 to 11 visible give lastItem 12,
		// which equals a count of 12 at the bottom.
		if (lastItem == superRewardView.listView.getAdapter().getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (superRewardView.currentPage >= superRewardView.totalPages) {
				// On the last page the footer is dropped instead of requesting more.
				if (superRewardView.listView.getFooterViewsCount() > 0) {
					superRewardView.listView.removeFooterView(superRewardView.moreFooter);
				}
			} else {
				// 载入下一页
				superRewardView.scrollHandler.sendEmptyMessage(1);
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;
		L.w("firstVisibleItem=" + firstVisibleItem);
	}
}
