/*
 * Handles each page of search results for SearchActivity. Page 0 replaces the grid contents or
 * shows the empty view, and later pages are appended. After each page, the activity's loading flag
 * is set to say whether another page may be requested. Failures and handled error results set that
 * flag back to true so a later scroll can retry. onFinish stops the pull-to-refresh spinner and
 * dismisses the progress dialog whatever the outcome.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.view.View;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.DialogMessage;
import unnamed.PageResult;

final class ProductListCallback extends ApiCallback3<PageResult> {
    final SearchActivity activity;

    ProductListCallback(SearchActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccessData(PageResult obj) {
        PageResult data = (PageResult)obj;
        // currentPage 0 means a fresh search or pull-down refresh, so the adapter contents are
        // replaced instead of extended.
        if (data.currentPage == 0) {
            if (data.pages == null || data.pages.size() == 0) {
                activity.gridView.setEmptyView(activity.findViewById(R.id.emptyView));
            } else {
                activity.adapter.setItems(data.pages);
                // 首页滚到顶部
                activity.gridView.post(new ScrollToTopRunnable(this));
            }
        }
        else {
            activity.adapter.appendItems(data.pages);
        }

        // Once the adapter's page counter reaches totalPages, loading stays false.
        // ScrollPollHandler then stops fetching, and the no-more footer is shown in place of the
        // load-more one.
        if (activity.adapter.getPage() >= data.totalPages) {
            activity.loading = false;
            activity.loadMoreView.setVisibility(View.GONE);
            activity.noMoreView.setVisibility(View.VISIBLE);
        }
        else {
            activity.loading = true;
            activity.loadMoreView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(HttpFailureException e) {
        UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
        activity.loading = true;
    }

    @Override
    public void handleResult(DialogMessage dlgMsg) {
        super.handleResult(dlgMsg);
        activity.loading = true;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (activity.scrollView.isRefreshing()) {
            activity.scrollView.onRefreshComplete();
        }
        activity.refreshing = false;
        activity.dismissProgressDialog();
    }
}
