package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.network.ApiCallback3;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import unnamed.DialogMessage;
import unnamed.RewardTask;
import unnamed.RewardTaskPage;

/**
 * Search result callback. It must clear activity.loading on every path, or no further page can be
 * requested.
 */
final class SearchActivity$6 extends ApiCallback3<RewardTaskPage> {
    final SearchActivity activity;

    SearchActivity$6(SearchActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onSuccessData(RewardTaskPage o) {
        // A null page leaves loading set to true, which blocks later page loads.
        RewardTaskPage page = (RewardTaskPage) o;
        if (page != null) {
            activity.currentPage = page.currentPage;
            activity.totalPages = page.totalPages;
            // A current page of 1 means the first page of a new search, so the list is built and
            // the download handler is bound.
            if (activity.currentPage == 1) {
                SearchActivity.initList(activity, page);
                AppDownloadManager
                        .bindHandler(activity.downloadHandler);
                activity.dismissProgressDialog();
            } else {
                // The footer is left showing "loading" after appending. Only the error paths reset
                // it.
                activity.setFooterLoading(true);
                ArrayList<RewardTask> list = DataPool
                        .filterTasks(page.taskList);
                activity.adapter.addItems(list);
            }
            // Dropping the footer once all pages have loaded also stops the scroll trigger,
            // because lastVisibleEnd can no longer reach a count that included it.
            if (activity.currentPage >= activity.totalPages) {
                activity.listView.removeFooterView(activity.footerView);
            }
            activity.loading = false;
        }
    }

    @Override
    public final void handleResult(DialogMessage message) {
        UIUtils.showToast(message.message);

        activity.dismissProgressDialog();

        activity.loading = false;
        activity.setFooterLoading(false);
        super.handleResult(message);
    }

    @Override
    public final void onFailure(HttpFailureException e) {
        UIUtils.showToast(e.getMessage());

        activity.dismissProgressDialog();

        activity.loading = false;
        activity.setFooterLoading(false);
    }
}
