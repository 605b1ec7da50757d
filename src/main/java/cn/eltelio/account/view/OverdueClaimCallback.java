/*
 * Handles the reply to the overdue-clear request sent by OverdueClickListener. After the base
 * callback applies a successful reply, it hides the reward view's overdue section.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.view.View;

import cn.eltelio.fx.R;

import cn.eltelio.network.ApiCallback2;

import unnamed.DialogMessage;

final class OverdueClaimCallback extends ApiCallback2 {
	final OverdueClickListener listener;

	OverdueClaimCallback(OverdueClickListener paramview, Context ctx) {
		 super(ctx);
		 this.listener = paramview;
	}

	public void applyResponse(DialogMessage paramDialogMessage) {
		super.applyResponse(paramDialogMessage);
		// Reaches the view through listener, then its TaskLoadCallback, then rewardView, so each
		// link in that chain must be set.
		listener.callback.rewardView.findViewById(R.id.overdueLayout).setVisibility(View.GONE);
	}
}
