/*
 * Opens the task detail view for the tapped recharge item, looking it up by position in whatever
 * adapter RechargeView holds at click time.
 */
package cn.eltelio.account.view;

import android.view.View;
import android.widget.AdapterView;

import unnamed.AppSummary;

final class RechargeItemClickListener implements AdapterView.OnItemClickListener {
    final RechargeCallback callback;

    RechargeItemClickListener(RechargeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppSummary me = callback.rechargeView.adapter
                .getItemAt(position);
        callback.rechargeView.activity.showTaskDetailView(me);
    }

}
