/*
 * Handles taps on rows of the path-based task list built by ItemPageCallback. It launches the app
 * if any package is installed, and otherwise acts on the download manager's state for the task id.
 */
package cn.eltelio.account.view;

import com.xd.sdk.download.AppDownloadManager;

import cn.eltelio.zqb.AppListAdapter;
import unnamed.AndroidUtils;
import unnamed.RewardTask;

final class PageActionListener implements AppListAdapter.ItemClickListener
{
	final ItemPageCallback callback;

	PageActionListener(ItemPageCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public final void onItemSelected(RewardTask item)
	{
		// A null item, activity or package list leaves the tap without effect.
		if (item == null || callback.detail.activity == null || item.packageNames == null)
		{
			return;
		}
		for (String packageName : item.packageNames)
		{
			if (AndroidUtils.isAppInstalled(callback.detail.activity, packageName))
			{
				callback.detail.activity.launchApp(item);
				return;
			}
		}
		// State 1 removes the task, 2 and 4 start it, 3 installs it, 5 launches the app, 0 does
		// nothing, and any other value queues a new download.
		switch (AppDownloadManager.getAppState(item.taskId))
		{
		case 0:
			break;
		case 1:
			AppDownloadManager.removeTask(item.taskId);
			break;
		case 2:
			AppDownloadManager.startTask(item.taskId);
			break;
		case 3:
			AppDownloadManager.install(item.taskId);
			break;
		case 4:
			AppDownloadManager.startTask(item.taskId);
			break;
		case 5:
			callback.detail.activity.launchApp(item);
			break;
		default:
			AppDownloadManager.addTask(item);
			break;
		}
	}
}
