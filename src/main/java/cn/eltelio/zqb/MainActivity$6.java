/*
 * Dialog handler for a task prompt. Positive clears the new-user task and continues the download
 * queue; negative opens the task's app through launchApp.
 */
package cn.eltelio.zqb;

import android.content.DialogInterface;

import cn.eltelio.app.tools.DataPool;

import unnamed.RewardTask;

final class MainActivity$6 implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final RewardTask task;

	MainActivity$6(MainActivity activity, RewardTask task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			DataPool.clearNewUserTask();
			activity.processDownloadQueue();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			activity.launchApp(task);
		}
	}
}
