package cn.eltelio.zqb;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import cn.eltelio.network.ApiCallback3;

import unnamed.RankPage;

/**
 * Applies a page of reward details and decides whether bottom loading stays enabled.
 */
final class TaskDetailListActivity$3 extends ApiCallback3<RankPage> {
    final TaskDetailListActivity activity;

    TaskDetailListActivity$3(TaskDetailListActivity taskDetailListActivity, Context context) {
        super(context);
        this.activity = taskDetailListActivity;
    }

    @Override
    public final void onSuccessData(RankPage o) {
        RankPage data = (RankPage) o;
        // Page 0 replaces the list. An empty first page keeps the rows already shown.
        if (data.currentPage == 0) {
            if (data.items == null || data.items.size() == 0) {
            } else {
                activity.adapter.setItems(data.items);
            }
        } else {
            activity.adapter.appendItems(data.items);
        }
        // Once the adapter's page count reaches totalPages, only pull down stays enabled. For
        // example, with page 3 of 3 loaded, bottom loading is turned off.
        if (activity.adapter.getPage() >= data.totalPages) {
            activity.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            activity.refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public final void onFailure(HttpFailureException e) {
        UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
    }

    @Override
    public final void onFinish() {
        super.onFinish();
        // A mode still set to PULL_FROM_END is widened to BOTH after every request, whether it
        // succeeded or failed.
        if (activity.refreshList.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            activity.refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // Ends the refresh animation if one is still running.
        if (activity.refreshList.isRefreshing()) {
            activity.refreshList.onRefreshComplete();
        }
    }
}
