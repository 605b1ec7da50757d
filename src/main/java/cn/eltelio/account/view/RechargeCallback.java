/*
 * Fills RechargeView's grid once the app-list request started in its constructor returns. On
 * success it sets the HTML header, builds a fresh adapter, sizes the grid to its rows and attaches
 * a click listener. Success, network failure and an error result each dismiss the progress dialog.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.DialogMessage;
import unnamed.TitledList;

final class RechargeCallback extends ApiCallback3<TitledList> {
    final RechargeView rechargeView;

    RechargeCallback(RechargeView rechargeView, Context context) {
        super(context);
        this.rechargeView = rechargeView;
    }

    @Override
    public void onSuccessData(TitledList response) {
        TitledList items = (TitledList) response;
        // Dismissed before the null check so the dialog also closes when the reply carries no
        // data.
        rechargeView.activity.dismissProgressDialog();
        if (items == null)
            return;

        // 初始化标题
        TextView header = (TextView) rechargeView.findViewById(R.id.text);
        if (!TextUtils.isEmpty(items.title))
            header.setText(Html.fromHtml(items.title));
        GridView grid = (GridView) rechargeView.findViewById(R.id.recharge_grid);
        grid.setSelector(new ColorDrawable(0)); // 去掉背景色
        // A new adapter replaces any earlier one; RechargeItemClickListener reads this field at
        // click time.
        rechargeView.adapter = rechargeView.new RechargeAdapter(rechargeView.activity);
        if (items.items != null && items.items.length > 0)
            rechargeView.adapter.addItems(items.items);
        grid.setAdapter(rechargeView.adapter);
        // Runs after setAdapter so the height is computed from the filled adapter.
        rechargeView.adjustGridHeight(grid, rechargeView.adapter);
        grid.setOnItemClickListener(new RechargeItemClickListener(this));

    }

    @Override
    public void onFailure(HttpFailureException failure) {
        rechargeView.activity.dismissProgressDialog();
        UIUtils.showToast("网络错误，稍后再尝试");
    }

    @Override
    public void handleResult(DialogMessage error) {
        super.handleResult(error);
        rechargeView.activity.dismissProgressDialog();
    }

}
