/*
 * Listener for the update APK download. Success releases the task and installs the saved file
 * through AppDownloadManager. An HTTP error, exception or error releases the task, shows a toast
 * starting "更新失败" with the details, and finishes the activity. onFinished takes no action.
 */
package cn.eltelio.zqb;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.utils.UIUtils;

import unnamed.DownloadTask;

final class MainActivity$27 implements DownloadTask.DownloadListener2 {
    final MainActivity activity;
    private final DownloadTask task;

	MainActivity$27(MainActivity activity, DownloadTask task) {
		this.activity = activity;
		this.task = task;
	}

    /**
     * Each outcome callback calls this first, and the null check covers a listener built without a
     * task.
     */
    private void dismissProgress() {
        if (task != null) {
        	task.release();
       	}
    }

	@Override
    public final void onSuccess(String savePath) {
    	dismissProgress();
    	AppDownloadManager.install(savePath);
    }
    
	@Override
    public final void onHttpError(int responseCode, String errorMessage) {
    	dismissProgress();
        showErrorAndFinish("更新失败 responseCode=" + responseCode + " " + errorMessage);
    }
    
	@Override
    public final void onException(String errorMessage) {
    	dismissProgress();
        showErrorAndFinish("更新失败 " + errorMessage);
    }
    
	@Override
    public final void onError(String errorMessage) {
    	dismissProgress();
        showErrorAndFinish("更新失败 " + errorMessage);
    }
    
    private void showErrorAndFinish(final String message) {
        // The toast and finish are posted with runOnUiThread, so they run on the activity's UI
        // thread whichever thread reports the failure.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                UIUtils.showToast(message);
                activity.finish();
            }
        });
    }

	@Override
    public final void onFinished() {
    }
}
