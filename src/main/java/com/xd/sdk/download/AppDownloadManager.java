/*
 * Static facade that turns several catalog item types into AppDownloadTaskInfo records and
 * forwards queue operations to a bound AppDownloadService. A lazily created singleton starts
 * binding to the service when it is constructed. Until onServiceConnected delivers the binder, the
 * service reference is null and every forwarding method does nothing or returns null. Install
 * state is read from PackageManager, and getAppState reconciles a stored task status with what is
 * actually installed and still on disk. Call init before any converter, because every save and
 * temp path is built from APK_DIR at conversion time.
 */
package com.xd.sdk.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import cn.eltelio.network.ServerApi;

import com.xd.sdk.BaseApplication;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppDetail;
import unnamed.AppVersion;
import unnamed.CouponInfo;
import unnamed.GoodsInfo;
import unnamed.PluginInfo;
import unnamed.ProgramRecord;
import unnamed.RewardTask;

/*
  摘要：下载辅助类 提供类成员函数的实现，让调用者可以直接调用，而不必获得AppDownloadService
 */
public class AppDownloadManager {

	private static AppDownloadManager instance;
	/**
	 * Paths are built by plain concatenation, so any directory passed to init must end with a
	 * separator. Paths built before init keep the old directory.
	 */
	private static String APK_DIR = "/sdcard/appdownload/";

	/**
	 * Slashes in titles would otherwise create subdirectories. For example, id 12 with title
	 * "Foo/Bar" becomes "12_Foo_Bar", which stays directly inside APK_DIR.
	 */
	private static String fileName(String name) {
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Creates the directory and then returns the singleton. On the first call, returning the
	 * singleton also starts the service binding.
	 */
	public static AppDownloadManager init(String apkDir) {
		APK_DIR = apkDir;
		FileUtils.createDir(apkDir);
		return getInstance();
	}

	/**
	 * If the service has not connected yet, this call starts nothing.
	 */
	public static void start() {
		startAll();
	}

	/**
	 * The first call constructs the manager, which begins binding. Later calls return the same
	 * object, even if the binding has not completed.
	 */
	public static AppDownloadManager getInstance() {
		if (instance == null) {
			instance = new AppDownloadManager(BaseApplication.getContext());
		}
		return instance;
	}

	/**
	 * Status codes shared with the service. getAppState also uses the raw value 5 to mean
	 * installed, which is the same number as ACTION_APP_DOWNLOAD_APPEND.
	 */
	public static final int ACTION_APP_DOWNLOAD_DOWNLOADING = 1;
	public static final int ACTION_APP_DOWNLOAD_COMPLETED = 2;
	public static final int ACTION_APP_DOWNLOAD_REMOVED = 3;
	public static final int ACTION_APP_DOWNLOAD_START = 4;
	public static final int ACTION_APP_DOWNLOAD_APPEND = 5;
	public static final int ACTION_APP_DOWNLOAD_PAUSED = 6;
	public static final int ACTION_APP_DOWNLOAD_ERROR = 7;
	public static final int ACTION_APP_INSTALLED = 8;

	/**
	 * Returns -1 when no task exists. Example: stored status 5, app uninstalled, apk still on
	 * disk: the status becomes 3, the second check finds the app not installed but the file
	 * present, and 3 is returned. Stored status 3 with the app now installed becomes 5 and is
	 * returned. These status changes are made on the object returned by the provider.
	 */
	public static int getAppState(long id) {
		int state = -1;
		AppDownloadTaskInfo taskInfo = AppDownloadDataProvider.getInstance(BaseApplication.getContext()).getAppDownloadTask(id);
		if (taskInfo != null) {
			// 状态5：已安装；若已被卸载则退回到状态3
			if (taskInfo.status == 5) {
				if (isPackageNameInstalled(taskInfo.packageName)) {
					return 5;
				} else {
					// Control falls through into the status 3 check below, so an uninstalled app
					// is then judged by whether its apk file still exists.
					taskInfo.status = ACTION_APP_DOWNLOAD_REMOVED;
				}
			}
			if (taskInfo.status == ACTION_APP_DOWNLOAD_REMOVED) {
				if (isPackageNameInstalled(taskInfo.packageName)) {
					taskInfo.status = 5;
				} else {
					File file = new File(taskInfo.saveFileName);
					if (!file.exists()) {
						// app文件不存在
						removeTask(taskInfo.id);
						return -1;
					} else {
						return ACTION_APP_DOWNLOAD_REMOVED;
					}
				}
			}
			state = taskInfo.status;
		}
		return state;
	}

	// 获取正在下载队列
	public static ArrayList<AppDownloadTaskInfo> getDownloadingTask() {
		AppDownloadDataProvider dbInstance = AppDownloadDataProvider.getInstance(BaseApplication.getContext());
		ArrayList<AppDownloadTaskInfo> list = dbInstance.getAppDownloadTasks();
		ArrayList<AppDownloadTaskInfo> downloadingArray = new ArrayList<AppDownloadTaskInfo>();
		// Returns an empty list, never null, when the provider returns null. Wifi tasks are
		// skipped, and only tasks whose status is exactly 1 are kept.
		if (list != null) {
			for (AppDownloadTaskInfo item : list) {
				if (!item.wifiTask && item.status == AppDownloadManager.ACTION_APP_DOWNLOAD_DOWNLOADING) {
					downloadingArray.add(item);
				}
			}
		}
		return downloadingArray;
	}

	/**
	 * Every converter starts a task at status 0 with zero bytes. The save and temp names share one
	 * base name and differ only in extension. This variant leaves the version out of the base
	 * name, so two versions of one app map to the same path.
	 */
	public static AppDownloadTaskInfo AppInfo2DownloadTaskInfo(AppDetail appDetail) {
		AppDownloadTaskInfo tempTaskInfo = new AppDownloadTaskInfo();
		tempTaskInfo.id = appDetail.appId;
		tempTaskInfo.downloadURL = ServerApi.getFileRedirectUrl(appDetail.appId);
		tempTaskInfo.appIconURL = appDetail.iconUrl;
		tempTaskInfo.currentBytes = 0;
		tempTaskInfo.status = 0;
		tempTaskInfo.totalBytes = 0;
		tempTaskInfo.saveFileName = APK_DIR + fileName(appDetail.appId + "_" + appDetail.appTitle) + ".apk";
		tempTaskInfo.tempFileName = APK_DIR + fileName(appDetail.appId + "_" + appDetail.appTitle) + ".tmp";
		tempTaskInfo.appName = appDetail.appTitle;
		tempTaskInfo.packageName = appDetail.packageName;

		tempTaskInfo.currentMoney = appDetail.currentMoney;
		return tempTaskInfo;
	}

	/**
	 * The GoodsInfo fields mode, commentCount and exitType are stored as money, currentMoney and
	 * experienceTime respectively.
	 */
	public static AppDownloadTaskInfo AppInfo2DownloadTaskInfo(GoodsInfo appInfo) {
		AppDownloadTaskInfo tempTaskInfo = new AppDownloadTaskInfo();
		tempTaskInfo.id = appInfo.id;
		tempTaskInfo.downloadURL = ServerApi.getFileRedirectUrl(appInfo.id);
		tempTaskInfo.appIconURL = appInfo.iconUrl;
		tempTaskInfo.currentBytes = 0;
		tempTaskInfo.status = 0;
		tempTaskInfo.totalBytes = 0;
		tempTaskInfo.saveFileName = APK_DIR + fileName(appInfo.id + "_" + appInfo.title + "_" + appInfo.versionName) + ".apk";
		tempTaskInfo.tempFileName = APK_DIR + fileName(appInfo.id + "_" + appInfo.title + "_" + appInfo.versionName) + ".tmp";
		tempTaskInfo.appName = appInfo.title;
		tempTaskInfo.money = appInfo.mode;
		tempTaskInfo.currentMoney = appInfo.commentCount;
		tempTaskInfo.experienceTime = appInfo.exitType;
		tempTaskInfo.packageName = appInfo.packageName;
		return tempTaskInfo;
	}

	/**
	 * packageNames must hold at least one entry, because only the first one is used as the task's
	 * package name.
	 */
	public static AppDownloadTaskInfo TaskItem2DownloadTaskInfo(RewardTask taskItem) {
		AppDownloadTaskInfo tempTaskInfo = new AppDownloadTaskInfo();
		tempTaskInfo.id = taskItem.taskId;
		tempTaskInfo.downloadURL = ServerApi.getFileRedirectUrl(taskItem.taskId);
		tempTaskInfo.appIconURL = taskItem.iconUrl;
		tempTaskInfo.currentBytes = 0;
		tempTaskInfo.status = 0;
		tempTaskInfo.totalBytes = 0;
		tempTaskInfo.saveFileName = APK_DIR + fileName(taskItem.taskId + "_" + taskItem.taskName) + ".apk";
		tempTaskInfo.tempFileName = APK_DIR + fileName(taskItem.taskId + "_" + taskItem.taskName) + ".tmp";
		tempTaskInfo.appName = taskItem.taskName;

		tempTaskInfo.money = taskItem.money;
		tempTaskInfo.currentMoney = taskItem.coins;

		tempTaskInfo.experienceTime = taskItem.durationSeconds;
		tempTaskInfo.packageName = taskItem.packageNames[0];
		return tempTaskInfo;
	}

	/**
	 * These overloads repeat the path formulas used by the converters, so the apk can be located
	 * without building a task; keep both in step. For example, id 7, title "Game", version "1.2"
	 * gives APK_DIR + "7_Game_1.2.apk".
	 */
	public static String getSaveFileName(PluginInfo appInfo) {
		return APK_DIR + fileName(appInfo.id + "_" + appInfo.title + "_" + appInfo.versionString) + ".apk";
	}

	public static String getSaveFileName(GoodsInfo appInfo) {
		return APK_DIR + fileName(appInfo.id + "_" + appInfo.title + "_" + appInfo.versionName) + ".apk";
	}

	public static String getSaveFileName(ProgramRecord programRecord, AppVersion version) {
		return APK_DIR + fileName(version.appId + "_" + programRecord.title + "_" + version.versionName) + ".apk";
	}

	/**
	 * The download URL comes directly from extraBean rather than from the redirect URL, and no
	 * icon URL is set. extraBean must be non-null.
	 */
	public static AppDownloadTaskInfo AppItem2DownloadTaskInfo(ProgramRecord appItem) {
		AppVersion apkItem = appItem.extraBean;
		AppDownloadTaskInfo tempTaskInfo = new AppDownloadTaskInfo();
		tempTaskInfo.id = apkItem.appId;
		tempTaskInfo.downloadURL = apkItem.downloadUrl;
		tempTaskInfo.currentBytes = 0;
		tempTaskInfo.status = 0;
		tempTaskInfo.totalBytes = 0;
		tempTaskInfo.saveFileName = APK_DIR + fileName(apkItem.appId + "_" + appItem.title + "_" + apkItem.versionName) + ".apk";
		tempTaskInfo.tempFileName = APK_DIR + fileName(apkItem.appId + "_" + appItem.title + "_" + apkItem.versionName) + ".tmp";
		tempTaskInfo.appName = appItem.title;
		tempTaskInfo.packageName = apkItem.packageName;
		return tempTaskInfo;
	}

	/**
	 * expireTime is stored in experienceTime. packageNames must be non-empty, because only its
	 * first entry is used.
	 */
	public static AppDownloadTaskInfo iconTaskItem2DownloadTaskInfo(CouponInfo couponInfo) {
		AppDownloadTaskInfo tempTaskInfo = new AppDownloadTaskInfo();
		tempTaskInfo.id = couponInfo.id;
		tempTaskInfo.downloadURL = ServerApi.getFileRedirectUrl(couponInfo.id);
		tempTaskInfo.appIconURL = couponInfo.iconUrl;
		tempTaskInfo.currentBytes = 0;
		tempTaskInfo.status = 0;
		tempTaskInfo.totalBytes = 0;
		tempTaskInfo.saveFileName = APK_DIR + fileName(couponInfo.id + "_" + couponInfo.title) + ".apk";
		tempTaskInfo.tempFileName = APK_DIR + fileName(couponInfo.id + "_" + couponInfo.title) + ".tmp";
		tempTaskInfo.appName = couponInfo.title;
		tempTaskInfo.currentMoney = couponInfo.commentCount;
		tempTaskInfo.experienceTime = couponInfo.expireTime;
		tempTaskInfo.packageName = couponInfo.packageNames[0];
		return tempTaskInfo;
	}

	/**
	 * This is the only converter that marks a task as a wifi task, which keeps such tasks out of
	 * getDownloadingTask.
	 */
	public static AppDownloadTaskInfo autoTaskItem2DownloadTaskInfo(PluginInfo taskItem) {
		AppDownloadTaskInfo tempTaskInfo = new AppDownloadTaskInfo();
		tempTaskInfo.wifiTask = true;
		tempTaskInfo.id = taskItem.id;
		tempTaskInfo.downloadURL = taskItem.downloadUrl;
		tempTaskInfo.currentBytes = 0;
		tempTaskInfo.status = 0;
		tempTaskInfo.totalBytes = 0;
		tempTaskInfo.saveFileName = APK_DIR + fileName(taskItem.id + "_" + taskItem.title + "_" + taskItem.versionString) + ".apk";
		tempTaskInfo.tempFileName = APK_DIR + fileName(taskItem.id + "_" + taskItem.title + "_" + taskItem.versionString) + ".tmp";
		tempTaskInfo.appName = taskItem.title;
		tempTaskInfo.packageName = taskItem.packageName;
		return tempTaskInfo;
	}

	/**
	 * Hands an install intent for the file to UIUtils, using the application context.
	 */
	public static void install(String filePath) {
		Intent intent = FileUtils.appInstallIntent(filePath);
		UIUtils.show(BaseApplication.getContext(), intent);
	}

	public static void unInstall(String packageName) {
		Intent intent = FileUtils.appUnInstallIntent(packageName);
		UIUtils.show(BaseApplication.getContext(), intent);
	}

	/**
	 * Built lazily from PackageManager and cleared by resetInstalledAppList.
	 * isPackageNameInstalled queries PackageManager directly instead of reading this list.
	 */
	private static ArrayList<String> installedAppList;

	private static void initInstalledAppList() {
		installedAppList = new ArrayList<String>();
		PackageManager pm = BaseApplication.getContext().getPackageManager();
		List<PackageInfo> info = pm.getInstalledPackages(0);
		for (PackageInfo pi : info) {
			installedAppList.add(pi.packageName);
		}
	}

	/**
	 * The first call fills the list from every installed package and then appends the given name.
	 * A name that is already installed can therefore appear twice.
	 */
	public static void addInstalledApp(String packageName) {
		if (installedAppList == null) {
			initInstalledAppList();
		}
		installedAppList.add(packageName);
	}

	public static void resetInstalledAppList() {
		installedAppList = null;
	}

	/**
	 * getPackageArchiveInfo returns null for a file it cannot parse, and getPackageName passes
	 * that null on.
	 */
	public static PackageInfo getPackageInfo(String filePath) {
		PackageManager pm = BaseApplication.getContext().getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		return packageInfo;
	}

	public static String getPackageName(String filePath) {
		PackageInfo packageInfo = getPackageInfo(filePath);
		if (packageInfo != null) {
			return packageInfo.packageName;
		}
		return null;
	}

	/**
	 * Only NameNotFoundException is treated as not installed. Any other runtime exception
	 * propagates to the caller.
	 */
	public static boolean isPackageNameInstalled(String packageName) {
		boolean isInstalled = false;
		try {
			BaseApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return isInstalled;
	}

	public static boolean isApkFileInstalled(String filePath) {
		String packageName = getPackageName(filePath);
		return isPackageNameInstalled(packageName);
	}

	private Context mContext;
	private ServiceConnection mServiceConnection;

	/**
	 * Set only in onServiceConnected. It is cleared on disconnect or by serviceDestory, after
	 * which the next access binds again.
	 */
	private AppDownloadService.IAppDownloadService mAppDownloadService;

	private AppDownloadManager(Context context) {
		mContext = context;
		bindAppDownloadServer();
	}

	/**
	 * Binding is asynchronous, so a call made while the reference is null still returns null. Each
	 * such call starts another bindService with a fresh connection.
	 */
	public AppDownloadService.IAppDownloadService getAppDownloadService() {
		if (null == mAppDownloadService) {
			bindAppDownloadServer();
		}
		return mAppDownloadService;
	}

	public void serviceDestory() {
		mAppDownloadService = null;
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running. Each call replaces
	 * mServiceConnection, so only the latest connection object is kept.
	 */
	private void bindAppDownloadServer() {
		mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Only a binder that implements the interface directly is accepted. Any other
				// binder leaves the reference null. serviceStarted runs on every successful
				// connect.
				if (service instanceof AppDownloadService.IAppDownloadService) {
					mAppDownloadService = (AppDownloadService.IAppDownloadService) service;
					mAppDownloadService.serviceStarted();
					L.e("mAppDownloadService:" + (mAppDownloadService == null ? "is null" : " not null"));

				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mAppDownloadService = null;
				L.e("onServiceDisconnected");
			}
		};

		Intent intent = new Intent().setClass(mContext, AppDownloadService.class);
		mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Returns null until the binding has delivered the service. Every static queue operation below
	 * depends on this result.
	 */
	private static AppDownloadService.IAppDownloadService getInstanceAppDownloadService() {
		AppDownloadManager instance = AppDownloadManager.getInstance();
		AppDownloadService.IAppDownloadService iAppDownloadService = null;
		if (instance != null) {
			iAppDownloadService = instance.getAppDownloadService();
		}
		return iAppDownloadService;
	}

	public static void startAll() {
		AppDownloadService.IAppDownloadService iAppDownloadService = getInstanceAppDownloadService();
		if (iAppDownloadService != null) {
			iAppDownloadService.startAll();
		}
	}

	public static void pauseAll() {
		AppDownloadService.IAppDownloadService iAppDownloadService = getInstanceAppDownloadService();
		if (iAppDownloadService != null) {
			iAppDownloadService.pauseAll();
		}
	}

	public static void removeAll() {
		AppDownloadService.IAppDownloadService iAppDownloadService = getInstanceAppDownloadService();
		if (iAppDownloadService != null) {
			iAppDownloadService.removeAll();
		}
	}

	public static void clear() {
		AppDownloadService.IAppDownloadService iAppDownloadService = getInstanceAppDownloadService();
		if (iAppDownloadService != null) {
			iAppDownloadService.clear();
		}
	}

	public static AppDownloadTaskInfo addTask(AppDetail appInfo) {
		return addTask(AppInfo2DownloadTaskInfo(appInfo));
	}

	public static AppDownloadTaskInfo addTask(GoodsInfo item) {
		return addTask(AppInfo2DownloadTaskInfo(item));
	}

	public static AppDownloadTaskInfo addTask(RewardTask item) {
		return addTask(TaskItem2DownloadTaskInfo(item));
	}

	public static AppDownloadTaskInfo addTask(ProgramRecord item) {
		return addTask(AppItem2DownloadTaskInfo(item));
	}

	public static AppDownloadTaskInfo addTask(PluginInfo item) {
		return addTask(autoTaskItem2DownloadTaskInfo(item));
	}

	public static AppDownloadTaskInfo addTask(CouponInfo item) {
		AppDownloadTaskInfo tempTaskInfo = iconTaskItem2DownloadTaskInfo(item);
		return addTask(tempTaskInfo);
	}

	/**
	 * The toast is shown only when the service is available. A null return means the task was
	 * neither queued nor announced.
	 */
	public static AppDownloadTaskInfo addTask(AppDownloadTaskInfo info) {
		AppDownloadService.IAppDownloadService iAppDownloadService = getInstanceAppDownloadService();
		if (iAppDownloadService != null) {
			L.w("app url=" + info.downloadURL);
			// 在下面加入提示
			UIUtils.showToast(info.appName + "已加入下载队列，稍后开始下载...");
			return iAppDownloadService.addTask(info);
		}
		return null;
	}

	public static void startTask(long id) {
		AppDownloadService.IAppDownloadService iAppDownloadService = getInstanceAppDownloadService();
		if (iAppDownloadService != null) {
			iAppDownloadService.startTask(id);
		}
	}

	public static void pauseTask(long id) {
		AppDownloadService.IAppDownloadService iAppDownloadService = getInstanceAppDownloadService();
		if (iAppDownloadService != null) {
			iAppDownloadService.pauseTask(id);
		}
	}

	public static void removeTask(long id) {
		AppDownloadService.IAppDownloadService iAppDownloadService = getInstanceAppDownloadService();
		if (iAppDownloadService != null) {
			iAppDownloadService.removeTask(id);
		}
	}

	public static AppDownloadTaskInfo[] getTasks() {
		AppDownloadService.IAppDownloadService iAppDownloadService = getInstanceAppDownloadService();
		if (iAppDownloadService != null) {
			return iAppDownloadService.getTasks();
		}
		return null;
	}

	public static AppDownloadTaskInfo getTask(long id) {
		AppDownloadService.IAppDownloadService iAppDownloadService = getInstanceAppDownloadService();
		if (iAppDownloadService != null) {
			return iAppDownloadService.getTask(id);
		}
		return null;
	}

	/**
	 * A handler passed in before the service connects is dropped, not queued. The log line records
	 * which case happened.
	 */
	public static void bindHandler(AppDownloadHandler handler) {
		AppDownloadService.IAppDownloadService iAppDownloadService = getInstanceAppDownloadService();
		L.i("iAppDownloadService is null ? " + (iAppDownloadService == null));
		if (iAppDownloadService != null) {
			iAppDownloadService.bindHandler(handler);
		}
	}

	public static void unBindHandler(AppDownloadHandler handler) {
		AppDownloadService.IAppDownloadService iAppDownloadService = getInstanceAppDownloadService();
		if (iAppDownloadService != null) {
			iAppDownloadService.unBindHandler(handler);
		}
	}

	/**
	 * Does nothing unless the task is known to the service and its apk exists at saveFileName.
	 */
	public static void install(long id) {
		AppDownloadTaskInfo taskInfo = getTask(id);
		if (taskInfo != null && FileUtils.fileExist(taskInfo.saveFileName)) {
			install(taskInfo.saveFileName);
		}
	}
}
