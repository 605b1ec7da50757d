/*
 * Receives the task groups fetched by RewardTaskView.loadData and fills the view's four sections.
 * A null group, a non-success result and a network failure all go through resetLoading, which
 * clears loading, dismisses the progress dialog and removes the reward view from the activity. On
 * success it marks the view loaded, sets soonMoney and rebuilds each list with createTaskView,
 * using types 0 to 3 in order. A section is hidden when its list is null or empty.
 */
package cn.eltelio.account.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;

import cn.eltelio.network.ApiCallback3;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.DialogMessage;
import unnamed.TaskGroup;
import unnamed.TaskItem;

final class TaskLoadCallback extends ApiCallback3<TaskGroup> {
	TaskLoadCallback(RewardTaskView rewardTaskView, Context ctx) {
		super(ctx);
		this.rewardView = rewardTaskView;
	}

	/**
	 * loaded stays false here, so the next loadData fetches again.
	 */
	private void resetLoading() {
		this.rewardView.loading = false;
		this.rewardView.activity.dismissProgressDialog();
		this.rewardView.activity.removeGroupView(this.rewardView);
	}

	@Override
	public void onFailure(HttpFailureException ex) {
		UIUtils.showToast("加载任务出错 code="
				+ ex.getStatusCode() + ":"
				+ ex.getMessage());
		resetLoading();
	}

	@Override
	public void handleResult(DialogMessage result) {
		// After the base handling of a non-success result, the view is closed the same way as on a
		// network failure.
		super.handleResult(result);
		resetLoading();
	}

	final RewardTaskView rewardView;

	@Override
	public void onSuccessData(TaskGroup taskGroup) {
		if (taskGroup == null) {
			resetLoading();
			return;
		}
		this.rewardView.loaded = true;
		this.rewardView.loading = false;
		this.rewardView.activity.dismissProgressDialog();
		
		// The server amount replaces any local decrements the claim listeners made to soonMoney.
		this.rewardView.soonMoney = taskGroup.amount;
		((TextView) this.rewardView.findViewById(R.id.soonBeMoney))
		.setText(UserInfo.formatMoney(this.rewardView.soonMoney, true) + "金币");	

		if ((taskGroup.newTaskList != null)
				&& (taskGroup.newTaskList.length > 0)) {
			LinearLayout list = (LinearLayout) this.rewardView.findViewById(R.id.newUserList);
			this.rewardView.findViewById(R.id.newUserLayout).setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
			// Each list is cleared before rows are added, so repeated loads do not stack duplicate
			// rows.
			list.removeAllViews();
			for (TaskItem item : taskGroup.newTaskList) {
				LinearLayout childView = this.rewardView.createTaskView(0, item);
				// createTaskView returns null when the task 4097 carousel cannot be built, and
				// that row is left out.
				if(childView != null)
				list.addView(childView);
			}
		} else {
			this.rewardView.findViewById(R.id.newUserLayout).setVisibility(
					View.GONE);
		}
		if ((taskGroup.allTaskList != null)
				&& (taskGroup.allTaskList.length > 0)) {
			LinearLayout list = (LinearLayout) this.rewardView
					.findViewById(R.id.activityList);
			this.rewardView.findViewById(R.id.activityLayout).setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
			list.removeAllViews();
			for (TaskItem item : taskGroup.allTaskList) {
				list.addView(this.rewardView.createTaskView(1,item));
			}
		} else {
			this.rewardView.findViewById(R.id.activityLayout).setVisibility(
					View.GONE);
		}
		if ((taskGroup.lockTaskList != null)
				&& (taskGroup.lockTaskList.length > 0)) {
			LinearLayout list = (LinearLayout) this.rewardView.findViewById(R.id.experienceList);
			this.rewardView.findViewById(R.id.experienceLayout).setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
			list.removeAllViews();
			for (TaskItem item : taskGroup.lockTaskList) {
				list.addView(this.rewardView.createTaskView(2, item));
			}
		} else {
			this.rewardView.findViewById(R.id.experienceLayout).setVisibility(
					View.GONE);
		}
		// The overdue button's listener, set after this block, is wired on every success, even
		// when this section is hidden.
		if ((taskGroup.otherTaskList != null)
				&& (taskGroup.otherTaskList.length > 0)) {
			LinearLayout list = (LinearLayout) this.rewardView.findViewById(R.id.overdueList);
			this.rewardView.findViewById(R.id.overdueLayout).setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
			list.removeAllViews();
			for (TaskItem item : taskGroup.otherTaskList) {
				list.addView(this.rewardView.createTaskView(3, item));
			}
		} else {
			this.rewardView.findViewById(R.id.overdueLayout).setVisibility(
					View.GONE);
		}
		((Button) this.rewardView.findViewById(R.id.overdueBtn))
				.setOnClickListener(new	 OverdueClickListener(this));
	}
}
