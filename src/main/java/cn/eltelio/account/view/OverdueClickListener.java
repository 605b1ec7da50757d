/*
 * Handles clicks on the overdue button by sending a clear request whose reply goes to
 * OverdueClaimCallback, with the reward view's activity as context.
 */
package cn.eltelio.account.view;

import android.view.View;

import cn.eltelio.network.ServerApi;

final class OverdueClickListener implements View.OnClickListener {
	final TaskLoadCallback callback;

	OverdueClickListener(TaskLoadCallback taskLoadCallback) {
		this.callback = taskLoadCallback;
	}

	public void onClick(View view) {
		ServerApi.clearExp(new OverdueClaimCallback(this, this.callback.rewardView.activity));
	}

}
