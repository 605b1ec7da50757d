/*
 * Handles a tap on a reward task row. It launches the app when any of the task's packages is
 * installed; otherwise it acts on the task's download state.
 */
package cn.eltelio.account.view;

import com.xd.sdk.download.AppDownloadManager;

import cn.eltelio.zqb.AppListAdapter;

import unnamed.AndroidUtils;
import unnamed.RewardTask;

final class AppItemClickCallback implements AppListAdapter.ItemClickListener {
	final SuperRewardView superRewardView;

	AppItemClickCallback(SuperRewardView superRewardView) {
		this.superRewardView = superRewardView;
	}

	@Override
	public void onItemSelected(RewardTask appItem) {
		// Without package names the task can't be checked for installation, so the tap is ignored.
		if (appItem == null || superRewardView.activity == null || appItem.packageNames == null) {
			return;
		}

		for (String pname : appItem.packageNames) {
			if (AndroidUtils.isAppInstalled(superRewardView.activity, pname)) {
				// 如果有安装此应用，尝试加载
				superRewardView.activity.launchApp(appItem);
				return;
			}
		}

		// Each download state picks one action: start, install, remove or launch. State 0 does
		// nothing, and any unlisted state queues a new download.
		switch (AppDownloadManager.getAppState(appItem.taskId)) {
		case 0:
			break;
		case 1:
			AppDownloadManager.removeTask(appItem.taskId);
			break;
		case 2:
			// 要开始下载
			AppDownloadManager.startTask(appItem.taskId);
			break;
		case 3:
			// 要安装
			AppDownloadManager.install(appItem.taskId);
			break;
		case 4:
			// 要开始下载
			AppDownloadManager.startTask(appItem.taskId);
			break;
		case 5:
			// 要启动
			superRewardView.activity.launchApp(appItem);
			break;
		default:
			// 要开始下载
			AppDownloadManager.addTask(appItem);
			break;
		}
	}
}
