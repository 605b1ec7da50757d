/*
 * Configures app-wide services at startup. It chooses external storage under /zqb/ or the internal
 * cache dir for image cache, crash logs and downloads. It then sets up crash handling, logging,
 * the bitmap cache and a silent push logger, and registers for Mi Push in the main process only.
 */
package kf156.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.BaseAppConfig;
import com.xd.sdk.BaseApplication;
import com.xd.sdk.CrashHandler;
import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.L;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

import unnamed.BitmapCache;
import unnamed.DebugLogger;

public class MyApplication extends BaseApplication {
	public static boolean useExternalStorage = true;
	public static UserInfo appHelper;

	@Override
	public void onCreate() {
		super.onCreate(this);
		BaseAppConfig config = new BaseAppConfig();
		config.Debug = false;

		String fPath;
		if (FileUtils.hasExternalStorage()) {
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/zqb/");
			// A plain file named zqb would block the zqb directory paths below, so it is deleted
			// first.
			if (f.exists() && f.isFile()) {
				boolean sss = f.delete();
				L.w("zqb文件删除成功 " + sss);
			}
			MyApplication.useExternalStorage = true;
			fPath = Environment.getExternalStorageDirectory() + "/zqb/cache/";
			config.ImageCachedPath = fPath;
			config.CrashLogPath = Environment.getExternalStorageDirectory()
					+ "/zqb/log/";
			AppDownloadManager.init(Environment.getExternalStorageDirectory()+"/zqb/app/");
		} else {
			MyApplication.useExternalStorage = false;
			String dir = this.getCacheDir().getPath();
			config.ImageCachedPath = dir + "/zqb/cache/";
			// Without external storage, crash logs and downloads go straight into the cache dir,
			// and only images get a zqb subfolder.
			config.CrashLogPath = dir + "/";
			AppDownloadManager.init(dir + "/");
		}
		super.onSetConfig(config);
		CrashHandler.init(this, null);
		L.setMode(false);
		if (DataPool.isNotTestMode()) {
			DebugLogger.init();
			DebugLogger.enable();
		}

		// Bitmaps are cached in internal files storage whichever branch ran above.
		BitmapCache.setCacheDir(this.getFilesDir().getPath() + "/img/");
		this.getImageManager();

		boolean shouldInit = isMainProcess();
		L.w("shouldInit="+shouldInit);
		// Application.onCreate runs in every process of the app, so push registration is limited
		// to the main one.
		if (shouldInit) {
			MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		}
		// The logger given to the push SDK discards every message.
		Logger.setLogger(this, new LoggerInterface() {
			@Override
			public void log(String content) {
			}

			@Override
			public void log(String content, Throwable t) {
			}
		});
	}

	/**
	 * 判断是否主进程
	 */
	private boolean isMainProcess() {
		// True only when a running process has this pid and the package name as its process name.
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
}
