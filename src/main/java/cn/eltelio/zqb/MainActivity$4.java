/*
 * Callback that syncs a finished reward task. An applied response records the task id in
 * DataPool.dislikeIds, shows the server message, marks the app record, drops its lock, moves it to
 * the end of appItems and refreshes the task and home lists. Both a result and a failure dismiss
 * the progress dialog and continue the download queue.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.view.View;

import cn.eltelio.network.ApiCallback2;
import cn.eltelio.app.tools.AppCache;
import cn.eltelio.app.tools.AppDatabase;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.LockManager;
import cn.eltelio.account.view.TaskDetailView;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import unnamed.DialogMessage;
import unnamed.ProgramRecord;
import unnamed.RewardTask;

final class MainActivity$4 extends ApiCallback2 {
	final MainActivity activity;
	private final RewardTask task;

	MainActivity$4(MainActivity activity, Context context, RewardTask task) {
		super(context);

		this.activity = activity;
		this.task = task;
	}

	@Override
	public final void applyResponse(DialogMessage message) {
		super.applyResponse(message);

		DataPool.dislikeIds.add(Long.valueOf(task.taskId));

		// The last child of bodyLayout is the top page. If it is the detail view for this task, it
		// shows the message itself with the progress dialog; otherwise the cached entry is deleted
		// and a plain confirm dialog is shown.
		View lastView = activity.bodyLayout.getChildAt(activity.bodyLayout.getChildCount() - 1);
		if (lastView instanceof TaskDetailView && ((TaskDetailView) lastView).isCurrentItem(task.taskId)) {
			((TaskDetailView) lastView).loadWithDialog(activity.progressDialog, message, task.taskId, message.message);
		} else {
			AppCache.delete(task.taskId);
			activity.dismissProgressDialog();
			activity.showConfirmDialog(message.message);
		}

		// findApp must return a record for the task's first package, because its fields are read
		// straight away.
		ProgramRecord temp = AppDatabase.getInstance().findApp(task.packageNames[0]);
		// Only the first sync sets flag and clears flagB, so repeated syncs leave the stored
		// record as it is.
		if (!temp.flag) {
			temp.flag = true;
			temp.flagB = false;
			AppDatabase.getInstance().updateApp(temp);
		}
		LockManager.getInstance().removeById(task.taskId);

		// 已经做了的任务，添加到最下面
		if (DataPool.appItems != null) {
			synchronized (DataPool.appItems) {
				// Break follows the remove and add because the list has just changed under the
				// for-each iterator.
				for (ProgramRecord item : DataPool.appItems) {
					if (item.packageName.equals(task.packageNames[0])) {
						item.flagC = false;
						DataPool.appItems.remove(item);
						DataPool.appItems.add(item);
						break;
					}
				}
			}
		}

		// Either view may not have been created, so each refresh is skipped when its view is null.
		if (activity.taskView != null) {
			activity.taskView.loadTasks();
		}
		if (activity.homeView != null) {
			activity.homeView.removeItem(task.taskId);
		}
	}

	@Override
	public final void handleResult(DialogMessage message) {
		super.handleResult(message);
		activity.dismissProgressDialog();
		activity.processDownloadQueue();
	}

	@Override
	public final void onFailure(HttpFailureException error) {
		L.e(error);
		activity.dismissProgressDialog();
		UIUtils.showToast("同步金币失败，请重试");
		activity.processDownloadQueue();
	}
}
