/*
 * Checks the server for a newer app version at most once an hour, and also when the app broadcasts
 * its exit. A found update is downloaded only on Wi-Fi and only while MainActivity.instance is
 * null. The constructor registers a receiver for the app's start and exit broadcasts, and a start
 * broadcast cancels a running download. At most one download runs at a time, tracked in a static
 * field that every listener callback releases and clears. onReset unregisters the receiver and
 * cancels any download still running.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;

public final class UpdateChecker extends CooldownTask {

	public UpdateChecker(Context context) {
		super(context);
		
		L.w("注册监听软件启动");
		
		IntentFilter f = new IntentFilter();
        f.addAction("cn.eltelio.zqb.start");
        f.addAction("cn.eltelio.zqb.exit");
        getContext().registerReceiver(receiver, f);
	}
	
	/**
	 * Static, so it is shared by every UpdateChecker; non-null means a download is in progress.
	 */
	private static DownloadTask downloader;
	
    private BroadcastReceiver receiver = new BroadcastReceiver() {                               
        @Override
        public void onReceive(Context context, Intent intent) {    
            L.w(intent.toString());
            if (intent.getAction().equals("cn.eltelio.zqb.start")) {
            	// Starting the app cancels an update download still in progress.
            	if (downloader != null) {
            		downloader.cancel();
            	}
            } else if (intent.getAction().equals("cn.eltelio.zqb.exit")) {
            	// An exit broadcast checks for updates at once, outside the hourly schedule, and
            	// does not save a run time.
            	requestUpdate();
            }     
        }
    }; 
	
	@Override
	public final long getDelayMillis() {
		long lastRunTime = getLastRunTime();
		long currentTimeMillis = System.currentTimeMillis();
		// 3600000 ms is one hour. For example, a last run 20 minutes ago gives a 40-minute delay,
		// and a run more than an hour ago gives 0.
		if (currentTimeMillis - lastRunTime > 3600000L) {
			return 0;
		}
		return 3600000L - (currentTimeMillis - lastRunTime);
	}

	@Override
	public final void execute() {
		requestUpdate();
		// The run time is saved once the request is started, whatever its outcome.
		saveRunTime();
	}
	
	private void requestUpdate() {
		ServerApi.fetchVersionUpdate(new ApiCallback3<VersionUpdate>(getContext()) {
			@Override
			public void onFailure(HttpFailureException error) {
				L.i("自动更新请求失败 " + error);
			}

			@Override
			public void handleResult(DialogMessage errMsg) {
				L.i("自动更新请求失败 " + errMsg);
			}
			
			@Override
			public void onSuccessData(VersionUpdate result) {
				VersionUpdate vu = (VersionUpdate) result;
				L.i("onSuccess:" + vu);
				// Only a strictly higher versionCode with a non-empty download URL counts, and
				// only on a WIFI network type; otherwise the result is dropped.
				if (vu != null && vu.versionCode > DeviceUtils.getAppVersionCode()
						&& !TextUtils.isEmpty(vu.versionUrl)) {
					String type = DeviceUtils.getDeviceInfo().networkType;
					if ("WIFI".equals(type)) {
						Message m = new Message();
						m.obj = vu;
						// Posts to messageHandler so startDownload runs on that handler's thread.
						messageHandler.sendMessage(m);
					}
				}
			}
		});
	}

	/**
	 * Created without a looper, so it is tied to the thread that constructs UpdateChecker, which
	 * must have one.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VersionUpdate obj = (VersionUpdate) msg.obj;
			if (obj != null) {
				// The download is titled with the app name and version name; for example, "App"
				// and "2.1" give "App_2.1".
				startDownload(getContext().getString(R.string.app_name) + "_" + obj.versionName, obj.versionUrl);
			}
		}
	};
	
	/**
	 * Synchronized on this instance so two queued messages cannot both pass the downloader check
	 * here.
	 */
	private synchronized void startDownload(String updateStr, String updateUrl) {
		MainActivity mainActivity = MainActivity.instance;
		if (mainActivity != null) {
			L.w("挣钱吧当前正在运行中");
			return;
		}
		
		if (downloader != null) {
			L.w("正在下载更新");
			return;
		}
		
		L.w("准备下载更新");
		downloader = new DownloadTask(getContext(), "版本更新", updateUrl, updateStr, 1);
		// Every outcome releases and clears downloader, so a later check can start a new download.
		DownloadTask.DownloadListener2 listener2 = new DownloadTask.DownloadListener2() {	
			@Override
			public void onSuccess(String apkFullPath) {
				L.w("下载完成 " + apkFullPath);
				if (downloader!=null) {
					downloader.release();
					downloader = null;
				}
			}
			
			@Override
			public void onHttpError(int statusCode, String desc) {
				if (downloader!=null) {
					downloader.release();
					downloader = null;
				}
				L.w("更新失败 responseCode="+statusCode + " " +desc);
			}

			@Override
			public void onException(String error) {
				if (downloader!=null) {
					downloader.release();
					downloader = null;
				}
				L.w("更新失败 " +error);
			}

			@Override
			public void onError(String msg) {
				if (downloader!=null) {
					downloader.release();
					downloader = null;
				}
				L.w("更新失败 " +msg);
			}

			@Override
			public void onFinished() {
				if (downloader!=null) {
					downloader.release();
					downloader = null;
				}
				L.w("更新取消");
			}
		};
		
		downloader.setListener(listener2);
		downloader.start();
	}
	
	@Override
	public final void onReset() {
		super.onReset();
		L.w("反注册监听软件启动");
		getContext().unregisterReceiver(receiver);
		if (downloader != null) {
    		downloader.cancel();
    	}
	}
}
