/*
 * Runs a bound Android service that keeps a persisted queue of app download tasks, runs up to five
 * of them at once on a thread pool, and reports each change to registered handlers. onBind lazily
 * creates one DownloadService binder, which loads saved tasks from AppDownloadDataProvider into
 * mTaskQueue. startTask admits entries into mRuningQueue and submits AppDownloadTask runnables.
 * The protected appDownload* methods persist the info, free running slots so waiting (status 0)
 * tasks start, and post an action code to every bound AppDownloadHandler. Wi-Fi state gates
 * wifi-only tasks, package broadcasts drop tasks whose app is installed, lockerObject guards both
 * queues and mHandlerLocker guards the handler list.
 */
package com.xd.sdk.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.widget.RemoteViews;

import cn.eltelio.fx.R;

import com.xd.sdk.utils.FlowHandler;
import com.xd.sdk.utils.L;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AppDownloadService extends Service {

    private IBinder mBinder;
    private boolean wifiConnected;
    /**
     * Reads the NetworkInfo carried by Wi-Fi network-state broadcasts; intents without that extra
     * are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    boolean isConnected = networkInfo.isConnected();
                    wifiConnectedChanged(isConnected);
                }
            }
        }
    };

    /**
     * Before the first bind there is no binder, so only the flag changes and later startTask calls
     * read it. On connect, waiting tasks are started. On disconnect, every running wifi-only task
     * goes back to status 0 through appDownloadWait, so the next connect restarts it.
     */
    private void wifiConnectedChanged(boolean connected) {
        this.wifiConnected = connected;
        if (mBinder != null) {
            DownloadService downService = (DownloadService) mBinder;
            if (wifiConnected) {
                downService.startNextWatingTask();
            } else {
                // copy, since appDownloadWait removes entries from the running queue
                Collection<AppDownloadTask> downTasks = new ArrayList<AppDownloadTask>(downService.mRuningQueue.values());
                for (AppDownloadTask task : downTasks) {
                    if (task.downloadTaskInfo.wifiTask) {
                        downService.appDownloadWait(task.downloadTaskInfo);
                    }
                }
            }
        }
    }

    /**
     * Paired with unregisterReceiver: registered in onCreate and removed in onDestroy.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(receiver, intentFilter);

    }

    private void unregisterReceiver() {
        unregisterReceiver(receiver);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Seeds wifiConnected from the current network list before the receiver is registered, so
        // wifi-only tasks started before the first broadcast see the real state.
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (manager != null) {
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI && networkInfos[i].isConnected()) {
                        connected = true;
                        break;
                    }
                }
            }
        }
        this.wifiConnected = connected;
        registerReceiver();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // Notifies AppDownloadManager before the receiver is dropped and the service goes away.
        AppDownloadManager.getInstance().serviceDestory();
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Every bind returns the same binder instance, so queues and handlers survive unbind and
     * rebind for as long as the service lives.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder == null) {
            mBinder = new DownloadService(getApplicationContext());
        }
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        L.e(intent);
        super.onRebind(intent);
    }

    public enum DownloadState {
        ;
    }

    /**
     * Operations the binder exposes to bound clients; DownloadService is the implementation
     * returned from onBind.
     */
    public interface IAppDownloadService {

        void clearNotification();

        /**
         * 启动所有任务
         */
        void serviceStarted();

        /**
         * 开始所有任务
         */
        void startAll();

        /**
         * 暂停所有任务
         */
        void pauseAll();

        /**
         * 移除所有任务
         */
        void removeAll();

        /**
         * 清除所有任务
         */
        void clear();

        /**
         * 添加下载任务
         *
         * @param downloadTaskInfo
         */
        AppDownloadTaskInfo addTask(AppDownloadTaskInfo downloadTaskInfo);

        /**
         * 开始下载任务
         *
         * @param taskId
         */
        void startTask(long taskId);

        /**
         * 暂停任务
         *
         * @param taskId
         */
        void pauseTask(long taskId);

        /**
         * 移除下载任务
         *
         * @param taskId
         */
        void removeTask(long taskId);

        /**
         * Returns a new array of every queued task info, in the order tasks entered the queue.
         */
        AppDownloadTaskInfo[] getTasks();

        /**
         * 获取任务信息
         *
         * @param taskId 任务ID
         * @return 返回任务信息
         */
        AppDownloadTaskInfo getTask(long taskId);

        /**
         * 绑定事件
         *
         * @param appDownloadHandler
         */
        void bindHandler(AppDownloadHandler appDownloadHandler);

        /**
         * 解除绑定事件
         *
         * @param appDownloadHandler
         */
        void unBindHandler(AppDownloadHandler appDownloadHandler);
    }

    public class DownloadService extends Binder implements IAppDownloadService {

        /**
         * These action codes become Message.what in sendMessage, one per state change reported to
         * handlers.
         */
        public static final int ACTION_APP_DOWNLOAD_DOWNLOADING = 1;
        /**
         * 下载完成
         */
        public static final int ACTION_APP_DOWNLOAD_COMPLETED = 2;
        /**
         * 删除
         */
        public static final int ACTION_APP_DOWNLOAD_REMOVED = 3;
        /**
         * 下载开始
         */
        public static final int ACTION_APP_DOWNLOAD_START = 4;
        /**
         * 下载追加
         */
        public static final int ACTION_APP_DOWNLOAD_APPEND = 5;
        /**
         * 下载暂停
         */
        public static final int ACTION_APP_DOWNLOAD_PAUSED = 6;
        /**
         * 下载错误
         */
        public static final int ACTION_APP_DOWNLOAD_ERROR = 7;
        /**
         * 安装完成
         */
        public static final int ACTION_APP_INSTALLED = 8;
        public static final String ACTION_CATEGORY_APP_DOWNLOAD = "com.fengxun.action.category.app.download";
        private static final boolean showNotification = false;
        private static final int NOTIFICATION_ID = 0x12;
        private NotificationManager mNotificationManager = null;
        /**
         * startTask admits a task only while fewer than this many are running; with 5 running, a
         * sixth is saved with status 0 and waits.
         */
        private int DOWNLOAD_TASK_MAX_COUNT = 5;
        private Notification mNotification;
        /**
         * Guards both mTaskQueue and mRuningQueue; methods that change either map take it.
         */
        private Object lockerObject = new Object();
        /**
         * Every known task keyed by id, in insertion order, mirroring the records kept by
         * dataProvider.
         */
        private LinkedHashMap<Long, AppDownloadTaskInfo> mTaskQueue = new LinkedHashMap<Long, AppDownloadTaskInfo>();
        /**
         * Tasks currently submitted to threadPool, keyed by the same ids as mTaskQueue.
         */
        private LinkedHashMap<Long, AppDownloadTask> mRuningQueue = new LinkedHashMap<Long, AppDownloadTask>();
        private AppDownloadDataProvider dataProvider;
        private ThreadPoolExecutor threadPool;
        private Context mContext;
        /**
         * The pattern multiplies by 100 and appends a percent sign, so 0.5 formats as "50%".
         */
        private DecimalFormat decimalFormat = new DecimalFormat("##%");
        /**
         * Wraps showNotificationDo so notification refreshes go through FlowHandler.
         */
        private FlowHandler mFlowHandler = new FlowHandler(new Runnable() {

            @Override
            public void run() {
                showNotificationDo();
            }
        });

        /**
         * The data string of a package broadcast has the form "package:<name>", so substring(8)
         * strips the prefix. The package is recorded as installed, then the whole queue is
         * rescanned.
         */
        private BroadcastReceiver appInstallBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                L.e(intent.getAction());
                String pkg = intent.getDataString().substring(8);
                AppDownloadManager.addInstalledApp(pkg);
                checkAppIsInstall();
            }
        };

        /**
         * Handles the custom installed broadcast; unlike the other receiver, it checks only the
         * named package.
         */
        private BroadcastReceiver installedBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                L.i("onReceive ");
                String pkg = intent.getDataString().substring(8);
                checkAppIsInstall(pkg);
            }
        };
        /**
         * Receivers of task messages, guarded by mHandlerLocker.
         */
        private ArrayList<AppDownloadHandler> mAppDownloadHandlers = new ArrayList<AppDownloadHandler>();
        private Object mHandlerLocker = new Object();

        /**
         * A cached pool creates threads as needed, so how many downloads run at once is limited
         * only by the DOWNLOAD_TASK_MAX_COUNT check in startTask.
         */
        public DownloadService(Context context) {
            this.mContext = context;
            threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
            init();
        }

        private void init() {
            reloadSetting();
            initDatas();
            regInstalledReceiver();
        }

        public void reloadSetting() {

        }

        /**
         * 初始化数据
         */
        private void initDatas() {
            // Loads persisted tasks into mTaskQueue in the provider's order without starting any;
            // serviceStarted does that. A null or empty list leaves the queue empty.
            dataProvider = AppDownloadDataProvider.getInstance(mContext);
            ArrayList<AppDownloadTaskInfo> datas = dataProvider.getAppDownloadTasks();
            if (datas == null || datas.size() <= 0)
                return;
            for (AppDownloadTaskInfo item : datas) {
                // Entries with status 5 are skipped and stay out of mTaskQueue; the entries after
                // them are still loaded.
                if (item.status == 5) {
                    continue;
                }
                mTaskQueue.put(item.id, item);
            }
        }

        /**
         * Builds an ongoing notification that the user can't clear, with the download_noti layout.
         * showNotificationDo uses mNotification and mNotificationManager, so this must run first.
         */
        private void initNotification() {
            mNotification = new Notification(android.R.drawable.stat_sys_download, "下载", System.currentTimeMillis());
            mNotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, null, 0);
            mNotification.contentIntent = pendingIntent;
            mNotification.contentView = new RemoteViews(getApplication().getPackageName(),
                    R.layout.download_noti);
            mNotificationManager = (NotificationManager) AppDownloadService.this.getSystemService(AppDownloadService.NOTIFICATION_SERVICE);
        }

        private void showNotification(boolean status) {
        }

        /**
         * Sums bytes over queued tasks with status 2 or lower. For example, totals of 100 and 300
         * with 50 and 150 done give 200/400 = 0.5, so the bar shows 50 and the text shows "50%".
         * Equal sums, including both being zero, cancel the notification instead. Names are joined
         * with a trailing comma.
         */
        private void showNotificationDo() {
            if (mRuningQueue.size() == 0) {
                mNotificationManager.cancel(NOTIFICATION_ID);
                return;
            }
            double bytes = 0;
            double currentBytes = 0;
            String names = "";
            for (AppDownloadTaskInfo item : mTaskQueue.values()) {
                if (item.status > 2)
                    continue;
                names += item.appName + ",";
                bytes += item.totalBytes;
                currentBytes += item.currentBytes;
            }
            if (bytes == currentBytes) {
                mNotificationManager.cancel(NOTIFICATION_ID);
                return;
            }
            double ftmpx = currentBytes / bytes * 1.0;
            mNotification.contentView.setTextViewText(R.id.nf_title, names);
            mNotification.contentView.setProgressBar(R.id.nf_progressbar, 100, (int) (100 * ftmpx), false);
            mNotification.contentView.setTextViewText(R.id.nf_progress, decimalFormat.format(ftmpx));
            mNotification.tickerText = names;
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }

        /**
         * Android matches package broadcasts only when the filter declares the "package" data
         * scheme; priority 1000 puts this receiver early among ordered receivers.
         */
        private void regAppInstallReceiver() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addDataScheme("package");
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_INSTALL");
            intentFilter.setPriority(1000);
            mContext.registerReceiver(appInstallBroadcastReceiver, intentFilter);
        }

        /**
         * Senders of this custom action must attach a package: data URI, or the filter won't
         * match.
         */
        private void regInstalledReceiver() {
            IntentFilter ifp = new IntentFilter();
            ifp.addAction("cn.eltelio.zqb.installed");
            ifp.addDataScheme("package");
            mContext.registerReceiver(installedBroadcastReceiver, ifp);
        }

        /**
         * Acts on the first task with a matching package only: it saves it, reports it installed,
         * then removes it through removeTask, which also sends REMOVED and deletes the persisted
         * record. The break is required because removeTask changes mTaskQueue while it is being
         * iterated.
         */
        private void checkAppIsInstall(String pkg) {
            for (AppDownloadTaskInfo item : mTaskQueue.values()) {
                if (pkg.equals(item.packageName)) {
                    saveAppDownloadTaskInfo(item);
                    sendMessage(ACTION_APP_INSTALLED, item);
                    removeTask(item.id);
                    break;
                }
            }
        }

        /**
         * Ids are collected first and removed after the loop, because removing entries during the
         * iteration would break it. A status 3 or 5 entry whose package is installed becomes
         * status 5 and ends the scan. A status 5 entry not installed is collected too, but only if
         * the scan reached it. For example, with [A:5 not installed, B:3 installed, C:5], A and B
         * are removed and C waits for a later call.
         */
        private void checkAppIsInstall() {
            ArrayList<Long> taskIds = new ArrayList<Long>();
            L.i("mTaskQueue size=" + mTaskQueue.size());
            for (AppDownloadTaskInfo item : mTaskQueue.values()) {
                L.i(item.packageName);
                if (item.status == 3
                        || item.status == 5) {
                    if (AppDownloadManager.isPackageNameInstalled(item.packageName)) {
                        item.status = 5;
                        saveAppDownloadTaskInfo(item);
                        taskIds.add(item.id);
                        break;
                    } else if (item.status == 5) {
                        taskIds.add(item.id);
                    }
                }
            }

            for (Long taskId : taskIds) {
                // The info is read before removal so the message still carries it;
                // removeFormTaskQueue then sends REMOVED and deletes the record but leaves files
                // in place.
                sendMessage(ACTION_APP_INSTALLED, mTaskQueue.get((Long.valueOf(taskId + ""))));
                removeFormTaskQueue(Long.valueOf(taskId + ""), false);
            }

        }

        @Override
        public void clearNotification() {
            // the manager is only created by initNotification
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
        }

        /**
         * Starts entries with status 0 or 1, including those marked running when the service last
         * stopped. Wifi-only entries are skipped while Wi-Fi is down; they stay queued until a
         * connect triggers startNextWatingTask.
         */
        @Override
        public void serviceStarted() {
            for (AppDownloadTaskInfo item : mTaskQueue.values()) {
                if (item.status == 0 || item.status == 1) {
                    if (item.wifiTask && !wifiConnected) {
                        continue;
                    }
                    startTask(item);
                }
            }
        }

        /**
         * Passes every entry, whatever its status, to startTask; entries past the concurrency
         * limit are saved as status 0 rather than started.
         */
        @Override
        public void startAll() {
            for (AppDownloadTaskInfo item : mTaskQueue.values()) {
                startTask(item);
            }
        }

        @Override
        public void pauseAll() {
            // Pauses by id; running tasks are stopped, and idle ones with status below 3 are
            // marked 2.
            for (AppDownloadTaskInfo item : mTaskQueue.values()) {
                pauseTask(item.id);
            }
        }

        /**
         * Stops every running task and deletes all queued records and their files. No REMOVED
         * messages are sent, so handlers aren't told.
         */
        @Override
        public void removeAll() {
            synchronized (lockerObject) {
                for (AppDownloadTask item : mRuningQueue.values()) {
                    item.remove();
                }
                mRuningQueue.clear();
                for (AppDownloadTaskInfo item : mTaskQueue.values()) {
                    dataProvider.removeAppDownloadTask(item.id);
                    removeTempFile(item);
                }
                mTaskQueue.clear();
            }
        }

        /**
         * After removeAll, also deletes files of persisted records that never entered the queue,
         * such as status 5 entries skipped by initDatas, then empties the provider.
         */
        @Override
        public void clear() {
            removeAll();
            ArrayList<AppDownloadTaskInfo> datas = dataProvider.getAppDownloadTasks();
            if (datas == null || datas.size() == 0)
                return;
            for (AppDownloadTaskInfo item : datas) {
                removeTempFile(item);
            }
            dataProvider.clearAppDownloadTask();
        }

        /**
         * For an id already queued, the existing info is kept; wifiTask can only go from true to
         * false there. That info is restarted and null is returned, so callers can tell the task
         * was a duplicate. A new id is persisted, queued, announced with APPEND, started, and
         * returned.
         */
        @Override
        public AppDownloadTaskInfo addTask(AppDownloadTaskInfo downloadTaskInfo) {
            synchronized (lockerObject) {
                if (mTaskQueue.containsKey(downloadTaskInfo.id)) {
                    AppDownloadTaskInfo adi = mTaskQueue.get(downloadTaskInfo.id);
                    if (adi.wifiTask && !downloadTaskInfo.wifiTask) {
                        adi.wifiTask = downloadTaskInfo.wifiTask;
                        saveAppDownloadTaskInfo(adi);
                    }
                    startTask(adi);
                    downloadTaskInfo = null;
                } else {
                    saveAppDownloadTaskInfo(downloadTaskInfo);
                    mTaskQueue.put(downloadTaskInfo.id, downloadTaskInfo);
                    sendMessage(ACTION_APP_DOWNLOAD_APPEND, downloadTaskInfo);
                    startTask(downloadTaskInfo);
                }
            }
            return downloadTaskInfo;
        }

        @Override
        public void startTask(long taskId) {
            // Unknown ids are ignored.
            AppDownloadTaskInfo downloadTaskInfo = mTaskQueue.get(taskId);
            if (downloadTaskInfo == null)
                return;
            startTask(downloadTaskInfo);
        }

        /**
         * Checks run in order: capacity first, then whether the task is already running, then the
         * Wi-Fi gate. With a limit of 5 and 4 running, 4 > 4 is false and the task is admitted;
         * with 5 running it is saved as status 0. A wifi-only task without Wi-Fi returns with its
         * status unchanged.
         */
        private void startTask(AppDownloadTaskInfo downloadTaskInfo) {
            synchronized (lockerObject) {
                L.e("mRuningQueue.size():" + mRuningQueue.size());
                if (mRuningQueue.size() > DOWNLOAD_TASK_MAX_COUNT - 1) {
                    downloadTaskInfo.status = 0;
                    saveAppDownloadTaskInfo(downloadTaskInfo);
                } else {
                    if (mRuningQueue.containsKey(downloadTaskInfo.id)) {
                        L.i("containsKey " + downloadTaskInfo.packageName);
                        return;
                    } else if (mTaskQueue.containsKey(downloadTaskInfo.id)) {
                        L.i("mTaskQueue containsKey " + downloadTaskInfo.packageName);
                    }
                    L.i("wifi " + downloadTaskInfo.wifiTask);
                    if (downloadTaskInfo.wifiTask && !wifiConnected) {
                        return;
                    }
                    AppDownloadTask aTask = new AppDownloadTask(this, downloadTaskInfo);
                    // The task enters mRuningQueue before it is submitted, so a concurrent call
                    // sees it as running and won't submit it twice.
                    mRuningQueue.put(downloadTaskInfo.id, aTask);
                    downloadTaskInfo.status = 1;
                    L.i("saveAppDownloadTaskInfo");
                    saveAppDownloadTaskInfo(downloadTaskInfo);
                    threadPool.execute(aTask);
                    sendMessage(ACTION_APP_DOWNLOAD_START, downloadTaskInfo);
                }
            }
        }

        @Override
        public void pauseTask(long taskId) {
            // A running task is told to pause and loses its slot under the lock. A queued task
            // with status below 3 becomes 2, and appDownloadPaused persists it and sends PAUSED.
            if (mRuningQueue.containsKey(taskId)) {
                synchronized (lockerObject) {
                    mRuningQueue.get(taskId).pause();
                    mRuningQueue.remove(taskId);
                }
            } else {
                AppDownloadTaskInfo downloadTaskInfo = mTaskQueue.get(taskId);
                if (downloadTaskInfo != null && downloadTaskInfo.status < 3) {
                    downloadTaskInfo.status = 2;
                    this.appDownloadPaused(downloadTaskInfo);
                }
            }
        }

        @Override
        public void removeTask(long taskId) {
            // Only a running task has its files deleted here; removeFormTaskQueue is called with
            // false, so files of idle tasks remain.
            synchronized (lockerObject) {
                if (mRuningQueue.containsKey(taskId)) {
                    AppDownloadTask aTask = mRuningQueue.get(taskId);
                    aTask.remove();
                    removeTempFile(aTask.downloadTaskInfo);
                    mRuningQueue.remove(taskId);
                }
            }
            removeFormTaskQueue(taskId, false);
            // A freed slot is refilled with the oldest waiting tasks.
            startNextWatingTask();
        }

        /**
         * Deletes both the partial and the final file when they exist; the result of delete is not
         * checked.
         */
        protected void removeTempFile(AppDownloadTaskInfo aTaskInfo) {
            File temp = new File(aTaskInfo.tempFileName);
            if (temp.exists()) {
                temp.delete();
            }
            temp = new File(aTaskInfo.saveFileName);
            if (temp.exists()) {
                temp.delete();
            }
        }

        /**
         * 从待下载队列中移除
         *
         * @param taskId
         */
        private void removeFormTaskQueue(long taskId, boolean removeTempFile) {
            // The persisted record is deleted even when the id is not in the queue; REMOVED is
            // sent only for queued entries.
            synchronized (lockerObject) {
                AppDownloadTaskInfo downloadTaskInfo = mTaskQueue.get(taskId);
                if (downloadTaskInfo != null) {
                    mTaskQueue.remove(taskId);
                    if (removeTempFile) {
                        removeTempFile(downloadTaskInfo);
                    }
                    sendMessage(ACTION_APP_DOWNLOAD_REMOVED, downloadTaskInfo);
                }
                dataProvider.removeAppDownloadTask(taskId);
            }
        }

        /**
         * 从正在下载队列中移除
         *
         * @param downloadTaskInfo
         */
        private void removeFormRuningQueue(AppDownloadTaskInfo downloadTaskInfo) {
            // The slot is freed first so startNextWatingTask can fill it.
            synchronized (lockerObject) {
                if (mRuningQueue.containsKey(downloadTaskInfo.id)) {
                    mRuningQueue.remove(downloadTaskInfo.id);
                }
            }
            startNextWatingTask();
        }

        /**
         * Calls startTask for each status 0 entry in insertion order, so the oldest waiters get
         * free slots first; those that still don't fit are saved as status 0 again. Wifi-only
         * entries stay at 0 while Wi-Fi is down.
         */
        private void startNextWatingTask() {
            synchronized (lockerObject) {
                for (AppDownloadTaskInfo item : mTaskQueue.values()) {
                    if (item.status == 0) {
                        startTask(item);
                    }
                }
            }
        }

        /**
         * Status 0 makes the task eligible for startNextWatingTask again. Handlers receive the
         * PAUSED code, since there is no separate code for waiting.
         */
        protected void appDownloadWait(AppDownloadTaskInfo downloadTaskInfo) {
            downloadTaskInfo.status = 0;
            saveAppDownloadTaskInfo(downloadTaskInfo);
            this.removeFormRuningQueue(downloadTaskInfo);
            sendMessage(ACTION_APP_DOWNLOAD_PAUSED, downloadTaskInfo);
        }

        /**
         * Persists the status as the caller left it, frees the slot so waiting tasks start, then
         * reports completion.
         */
        protected void appDownloadCompleted(AppDownloadTaskInfo downloadTaskInfo) {
            saveAppDownloadTaskInfo(downloadTaskInfo);
            this.removeFormRuningQueue(downloadTaskInfo);
            sendMessage(ACTION_APP_DOWNLOAD_COMPLETED, downloadTaskInfo);
        }

        /**
         * Records progress only; queue membership is unchanged.
         */
        protected void appDownloading(AppDownloadTaskInfo downloadTaskInfo) {
            saveAppDownloadTaskInfo(downloadTaskInfo);
            sendMessage(ACTION_APP_DOWNLOAD_DOWNLOADING, downloadTaskInfo);
        }

        protected void appDownloadPaused(AppDownloadTaskInfo downloadTaskInfo) {
            saveAppDownloadTaskInfo(downloadTaskInfo);
            this.removeFormRuningQueue(downloadTaskInfo);
            sendMessage(ACTION_APP_DOWNLOAD_PAUSED, downloadTaskInfo);
        }

        protected void appDownloadError(AppDownloadTaskInfo downloadTaskInfo) {
            // Status 4 is not picked up again by startNextWatingTask (status 0 only) or
            // serviceStarted (0 or 1); only startAll or startTask by id restarts it.
            downloadTaskInfo.status = 4;
            saveAppDownloadTaskInfo(downloadTaskInfo);
            this.removeFormRuningQueue(downloadTaskInfo);
            sendMessage(ACTION_APP_DOWNLOAD_ERROR, downloadTaskInfo);
        }

        @Override
        public AppDownloadTaskInfo[] getTasks() {
            return mTaskQueue.values().toArray(new AppDownloadTaskInfo[mTaskQueue.size()]);
        }

        @Override
        public AppDownloadTaskInfo getTask(long taskId) {
            // Returns null for unknown ids.
            return mTaskQueue.containsKey(taskId) ? mTaskQueue.get(taskId) : null;
        }

        /**
         * Every write of task state to dataProvider goes through here.
         */
        protected void saveAppDownloadTaskInfo(AppDownloadTaskInfo downloadTaskInfo) {
            dataProvider.saveAppDownloadTask(downloadTaskInfo);
        }

        @Override
        public void bindHandler(AppDownloadHandler appDownloadHandler) {
            // Adding the same handler twice is ignored.
            if (mAppDownloadHandlers.contains(appDownloadHandler))
                return;
            synchronized (mHandlerLocker) {
                mAppDownloadHandlers.add(appDownloadHandler);
                L.e("BindHandler");
            }
        }

        @Override
        public void unBindHandler(AppDownloadHandler appDownloadHandler) {
            if (!mAppDownloadHandlers.contains(appDownloadHandler))
                return;
            synchronized (mHandlerLocker) {
                mAppDownloadHandlers.remove(appDownloadHandler);
            }
        }

        /**
         * Runs under mHandlerLocker, so binding and unbinding wait until delivery finishes. Each
         * handler gets its own Message, but message.obj refers to the same task info object for
         * all of them.
         */
        private void sendMessage(int action, AppDownloadTaskInfo taskInfo) {
            synchronized (mHandlerLocker) {
                if (mAppDownloadHandlers.size() == 0)
                    return;
                for (AppDownloadHandler item : mAppDownloadHandlers) {
                    Message message = new Message();
                    message.what = action;
                    message.obj = taskInfo;
                    item.sendMessage(taskInfo.id, message);
                }
            }
        }
    }


}
