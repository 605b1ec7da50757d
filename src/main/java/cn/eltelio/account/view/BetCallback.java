/*
 * Handles the server reply after the extra-task choice is submitted. On a response it calls
 * hideHome on the activity and builds a task from the first chosen id and its coin count. Only
 * when flag is set, which the negative dialog button does, does it hand that task to the activity,
 * close the game view and stop its music. On a network failure it reopens the choice dialog so the
 * user can pick again.
 */
package cn.eltelio.account.view;

import android.content.Context;

import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.app.tools.SoundManager;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.DialogMessage;
import unnamed.RewardTask;

final class BetCallback extends ApiCallback2 {
	private final long[] ids;
	private final int[] counts;
	private final boolean flag;
	final SlotMachineView slotView;

	BetCallback(SlotMachineView slotView, Context context, long[] ids, int[] counts, boolean flag) {
		super(context);
		this.slotView = slotView;
		this.ids = ids;
		this.counts = counts;
		this.flag = flag;
	}

	@Override
	public void applyResponse(DialogMessage result) {
		super.applyResponse(result);

		final MainActivity activity = slotView.activity;

		long[] ls = ids;
		int[] is = counts;
		activity.hideHome();

		RewardTask task = new RewardTask();
		task.actionType = 0;
		task.taskId = ids[0];
		task.setExtraBonus(counts[0]);

		if (flag) {
			slotView.activity.handleTask(task);
			slotView.activity.removeGroupView(slotView);
			SoundManager.getInstance(slotView.activity).stopMusic();
		}
	}

	@Override
	public void handleResult(DialogMessage result) {
		super.handleResult(result);
	}

	@Override
	public void onFailure(HttpFailureException e) {
		UIUtils.showToast("网络错误，请重试");
		slotView.showExtraTaskDialog();
	}
}
