package cn.eltelio.zqb;

import android.widget.AbsListView;

import com.xd.sdk.utils.UIUtils;

/**
 * Loads the next page when the list comes to rest with its last row visible.
 */
final class SearchActivity$5 implements AbsListView.OnScrollListener {
    final SearchActivity activity;
    private int lastVisibleEnd = 0;

    SearchActivity$5(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(
            AbsListView view,
            int scrollState) {
        {
            // Because the footer is part of the adapter count, this compares against a count that
            // includes it. For example, with 10 tasks plus the footer the count is 11, and 11 is
            // reached when rows 3 to 10 are visible (3 + 8).
            if (lastVisibleEnd == activity.listView
                    .getAdapter()
                    .getCount()
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // On the last page the footer is removed, so further scrolling only shows the
                // toast.
                if (activity.currentPage >= activity.totalPages) {
                    UIUtils.showToast("无更多应用");
                    activity.listView.removeFooterView(activity.footerView);
                } else {
                    activity.loadHandler
                            .sendEmptyMessage(1);
                }
            }
        }
    }

    @Override
    public final void onScroll(
            AbsListView view,
            int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount) {
        // This equals the count only when the last row, the footer, is on screen.
        lastVisibleEnd = firstVisibleItem
                + visibleItemCount;
    }
}
