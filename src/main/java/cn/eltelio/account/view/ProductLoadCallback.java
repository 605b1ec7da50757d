/*
 * Applies one page of products from the server to ExchangeListView: page 0 replaces the grid's
 * items, later pages are appended, and the returned page numbers decide whether more can be
 * pulled. Errors are logged and toasted, and onFinish ends the refresh indicator.
 */
package cn.eltelio.account.view;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import cn.eltelio.network.ApiCallback3;

import unnamed.DialogMessage;
import unnamed.ItemPage;

final class ProductLoadCallback extends ApiCallback3<ItemPage> {
    final ExchangeListView exchangeList;

    ProductLoadCallback(ExchangeListView exchangeList, Context context) {
        super(context);
        this.exchangeList = exchangeList;
    }

    @Override
    public void onSuccessData(ItemPage response) {
        ItemPage result = (ItemPage) response;
        if (result == null) {
            showMessage("返回数据出错，请稍候重试！");
        } else {
            // Page 0 comes from the first load or a pull-down, so it replaces the list rather than
            // being added a second time.
            if (result.currentPage == 0) {
                exchangeList.adapter.setItems(result.items);
            } else {
                exchangeList.adapter.addItems(result.items);
            }
            exchangeList.currentPage = result.currentPage;
            exchangeList.totalPages = result.totalPages;

            // No further page exists once the next index reaches totalPages: with currentPage 2
            // and totalPages 3, 3 >= 3 disables pulling.
            if (exchangeList.currentPage + 1 >= exchangeList.totalPages) {
                exchangeList.pullGrid.setMode(PullToRefreshBase.Mode.DISABLED);

            } else {
                // PULL_FROM_END also turns off pull-down, so from here on the grid can only load
                // further pages.
                exchangeList.pullGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                exchangeList.pullGrid.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
                exchangeList.pullGrid.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
                exchangeList.pullGrid.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
            }

        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // The refresh indicator is ended here rather than in onSuccessData, so it also stops after a
        // failure or error.
        exchangeList.pullGrid.onRefreshComplete();
    }

    @Override
    public void onFailure(HttpFailureException failure) {
        showMessage(failure.getMessage());
    }

    @Override
    public void handleResult(DialogMessage error) {
        showMessage(error.message);
    }

    private static void showMessage(String msg) {
        L.w(msg);
        UIUtils.showToast(msg);
    }

}
