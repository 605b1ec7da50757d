/*
 * Callback for the reward task list. On a non-empty result it may first prompt the user about coin
 * tasks. It then marks the cached apps that match and moves them to the front of
 * DataPool.appItems. Error results are ignored, and failures only print a stack trace.
 */
package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.network.ApiCallback3;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import unnamed.DialogMessage;
import unnamed.ProgramRecord;
import unnamed.RewardTask;

final class MainActivity$32 extends ApiCallback3<RewardTask[]> {
    final MainActivity activity;

	MainActivity$32(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
    public final void onSuccessData(RewardTask[] data) {
        RewardTask[] tasks = (RewardTask[]) data;
        if (tasks != null && tasks.length > 0) {
            // The prompt is considered only when the activity was not restored, no version update
            // is flagged and no guide is due.
            if (!MainActivity.restored && !DataPool.isVersionUpdated()
                    && !DataPool.shouldShowGuide()) {
                // Polls every 100 ms until the activity sets taskQueryDone, holding the callback's
                // thread meanwhile; an interruption is printed and the wait goes on.
                while (!activity.taskQueryDone) {
                	try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
                boolean hasGoldTask = false;
                // Prompts only when no download task is running, pendingTasks is empty and some
                // task pays more than 0 coins; e.g. coins 0, 0, 30 show it, and all zeros do not.
                if (!activity.hasDownloadTask && activity.pendingTasks.size() == 0) {
                    for (RewardTask task : tasks) {
                        if (task.coins > 0) {
                            hasGoldTask = true;
                            break;
                        }
                    }
                    if (hasGoldTask) {
                        activity.runOnUiThread(new MainActivity$32$1(this));
                    }
                }
            }
            
            if (DataPool.appItems != null) {
	            synchronized (DataPool.appItems) {
		            for (RewardTask task : tasks) {
		                for (ProgramRecord temp : DataPool.appItems) {
		                    // Only each task's first package name is matched. A matching record
		                    // gets flagC, takes taskId as its timestamp and moves to index 0, so
		                    // with tasks A then B both matching, B ends first and A second.
		                    if (temp.packageName.equals(task.packageNames[0])) {
		                        temp.flagC = true;
		                        temp.timestamp = task.taskId;
		                        
		                        //更新顺序
		                        DataPool.appItems.remove(temp);
		                        DataPool.appItems.add(0, temp);
		                        // The loop must stop here, because the list was just changed under
		                        // its own iterator.
		                        break;
		                    }
		                }
		            }
	            }
            }
        }
    }
	
	@Override
    public final void handleResult(DialogMessage message) {
    }

	@Override
    public final void onFailure(HttpFailureException error) {
        error.printStackTrace();
    }
}
