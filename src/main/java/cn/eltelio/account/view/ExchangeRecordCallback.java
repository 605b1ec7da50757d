/*
 * Applies one page of exchange orders to the record view: page 0 replaces the list and later pages
 * append to it. It then updates the page counters and the allowed pull direction. Errors from a
 * server message, the network or a null body are logged and shown as a toast, and the
 * pull-to-refresh spinner is stopped when each request finishes.
 */
package cn.eltelio.account.view;

import android.content.Context;

import cn.eltelio.network.ApiCallback3;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import unnamed.DialogMessage;
import unnamed.OrderPage;

final class ExchangeRecordCallback extends ApiCallback3<OrderPage> {

    private final ExchangeRecordView recordView;

    ExchangeRecordCallback(ExchangeRecordView recordView, Context context) {
        super(context);
        this.recordView = recordView;
    }

    @Override
    public void onSuccessData(OrderPage result) {
        OrderPage orders = (OrderPage) result;
        if (orders == null) {
            showError("返回数据出错，请稍候重试！");
        } else {
            // Page numbers start at 0: the view requests page 0 on refresh and pageIndex+1 for
            // more.
            if (orders.currentPage == 0) {
                recordView.adapter.setItems(orders.items);
            } else {
                recordView.adapter.addItems(orders.items);
            }
            recordView.pageIndex = orders.currentPage;
            recordView.pageCount = orders.totalPages;
            // On the last page only pull-down refresh remains. For example, currentPage 2 of 3
            // pages gives 2+1 >= 3, so loading more is turned off; otherwise only pull-up is
            // enabled.
            if (recordView.pageIndex+1 >= recordView.pageCount) {
                recordView.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                recordView.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                recordView.listView.getLoadingLayoutProxy(false,true).setPullLabel("上拉加载更多");
                recordView.listView.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载...");
                recordView.listView.getLoadingLayoutProxy(false,true).setReleaseLabel("释放开始加载");
            }
        }
    }

    @Override
    public void handleResult(DialogMessage dialogMessage) {
        showError(dialogMessage.message);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        recordView.listView.onRefreshComplete();
    }

    @Override
    public void onFailure(HttpFailureException exception) {
        showError(exception.getMessage());
    }

    private static void showError(String error) {
        L.w(error);
        UIUtils.showToast(error);
    }

}
