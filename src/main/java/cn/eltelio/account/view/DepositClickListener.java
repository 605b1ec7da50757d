/*
 * Click handler that opens DepositActivity from the detail view's activity and then takes that
 * detail view off the activity's view group.
 */
package cn.eltelio.account.view;

import android.content.Intent;
import android.view.View;

import cn.eltelio.dbm.DepositActivity;

final class DepositClickListener implements View.OnClickListener {
	final TaskDetailView detail;

	DepositClickListener(TaskDetailView detail) {
		this.detail = detail;
	}

	@Override
	public final void onClick(View v) {
		detail.activity.startActivity(new Intent(detail.activity,
				DepositActivity.class));
		// Removal comes after startActivity, so the new screen has already been requested when the
		// panel goes away.
		detail.activity.removeGroupView(detail);
	}
}
