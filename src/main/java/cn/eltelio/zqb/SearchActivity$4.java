package cn.eltelio.zqb;

import com.xd.sdk.download.AppDownloadManager;

import unnamed.AndroidUtils;
import unnamed.RewardTask;

/**
 * Handles the action button on a search result according to install and download state.
 */
final class SearchActivity$4 implements AppListAdapter.ItemClickListener {
    final SearchActivity activity;

    SearchActivity$4(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(RewardTask rewardTask) {
        // MainActivity.instance must exist, because an installed or finished app is handed to it
        // as a new task.
        if (rewardTask != null && MainActivity.instance != null) {
            if (rewardTask.packageNames != null) {
                // Any installed package name counts. The task is added and the search screen
                // closes.
                for (String pn : rewardTask.packageNames) {
                    if (AndroidUtils
                            .isAppInstalled(
                                    activity,
                                    pn)) {
                        MainActivity.instance
                                .launchApp(rewardTask);
                        activity.finish();
                        return;
                    }
                }
                // 按下载状态处理
                int state = AppDownloadManager
                        .getAppState(rewardTask.taskId);
                switch (state) {
                    case 0:
                        break;
                    case 1:
                        AppDownloadManager
                                .removeTask(rewardTask.taskId);
                        break;
                    case 2:
                        AppDownloadManager
                                .startTask(rewardTask.taskId);
                        break;
                    case 3:
                        AppDownloadManager
                                .install(rewardTask.taskId);
                        break;
                    case 4:
                        AppDownloadManager
                                .startTask(rewardTask.taskId);
                        break;
                    case 5:
                        MainActivity.instance
                                .launchApp(rewardTask);
                        activity.finish();
                        break;
                    default:
                        AppDownloadManager
                                .addTask(rewardTask);
                }
            }
        }
    }
}
