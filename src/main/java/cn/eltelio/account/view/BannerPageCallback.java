/*
 * Receives one page of the share list from the server and writes it into a ShareListView: page 0
 * replaces the adapter's rows and the shared browser data, and later pages are appended. After
 * each page it starts the view's short-URL task on a new thread and picks the pull modes from the
 * page count, and onFinish puts the pull mode back and closes the refresh indicator.
 */
package cn.eltelio.account.view;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.BannerPage;
import cn.eltelio.network.ApiCallback3;

final class BannerPageCallback extends ApiCallback3<BannerPage>
{
    final ShareListView shareListView;

    BannerPageCallback(ShareListView paramShareListView, Context context)
    {
        super(context);
        shareListView = paramShareListView;

    }

    @Override
    public void onSuccessData(BannerPage object)
    {
        BannerPage bannerPage = (BannerPage)object;
        // Page 0 comes from a fresh load; a null or empty banner list here skips setItems, so the
        // old rows and page counter stay as they were.
        if (bannerPage.currentPage == 0)
        {
            if ( bannerPage.banners != null &&  bannerPage.banners.size() != 0)
            {
                shareListView.adapter.setItems( bannerPage.banners);
            }
            if (bannerPage.bannerInfo != null)
            {
                shareListView.alertData = bannerPage.bannerInfo;
            }
            if (bannerPage.blockList != null && bannerPage.blockList.length > 0)
            {
                shareListView.browserList =  bannerPage.blockList;
            }
        }
        else
        {
            // appendItems raises the page counter even when banners is null.
            shareListView.adapter.appendItems( bannerPage.banners);
        }
        new Thread(shareListView.shortUrlTask).start();
        // getPage counts the pages held, so with totalPages 3 and three pages loaded, 3 >= 3 turns
        // pull-up loading off; with two loaded, both directions stay on.
        if (shareListView.adapter.getPage() >=  bannerPage.totalPages)
            shareListView.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        else
            shareListView.listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onFailure(HttpFailureException e)
    {
        UIUtils.showToast("请求失败请重试:" +e.getStatusCode() +e.getMessage());
    }

    @Override
    public void onFinish()
    {
        super.onFinish();
        // A mode left at bottom-only goes back to BOTH, then any running refresh is closed.
        if (shareListView.listView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END)
            shareListView.listView.setMode(PullToRefreshBase.Mode.BOTH);
        if (shareListView.listView.isRefreshing())
            shareListView.listView.onRefreshComplete();
    }
}
