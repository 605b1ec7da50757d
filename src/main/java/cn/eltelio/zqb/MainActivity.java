/*
 * Runs the app's main screen: a five-page ViewPager of tab views with a matching row of TabBtn
 * buttons, plus a FrameLayout body on which extra pages (views implementing LifecycleCallback) are
 * stacked and later popped by the back key or removeGroupView. Download events from
 * AppDownloadManager pass through downloadHandler into pendingTasks, which processDownloadQueue
 * drains either through a confirm dialog or by installing or opening the app directly. launchApp
 * saves a running experience in DataPool and starts ProcessService; onResume stops that service
 * and reads the saved result back to sync or refuse the reward. handleTask sends a RewardTask by
 * actionType to a tab, a web page, an SDK screen or the task detail view. While the activity is
 * resumed, a Handler and the IntervalTimerCenter listener keep a lottery product list reloaded and
 * its countdowns ticking.
 */
package cn.eltelio.zqb;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.eltelio.dbm.PrizeActivity;
import cn.eltelio.dbm.ProductDetailActivity;
import cn.eltelio.dbm.UserLuckyListActivity;
import cn.eltelio.dbm.view.DbmHomeView;
import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.zqb.timer.IntervalEvent;
import cn.eltelio.zqb.timer.IntervalTimerCenter;
import cn.eltelio.zqb.timer.OnInterval;
import cn.eltelio.app.tools.AppCache;
import cn.eltelio.app.tools.AppDatabase;
import cn.eltelio.app.tools.BannerAdLoader;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.LocalConfig;
import cn.eltelio.app.tools.LockManager;
import cn.eltelio.app.tools.UserInfo;
import cn.eltelio.account.view.AppDetailView;
import cn.eltelio.account.view.AuthView;
import cn.eltelio.account.view.BalanceView;
import cn.eltelio.account.view.CheckinView;
import cn.eltelio.account.view.CoinGameView;
import cn.eltelio.account.view.ExchangeHomeView;
import cn.eltelio.account.view.ExchangeRecordView;
import cn.eltelio.account.view.GuideView;
import cn.eltelio.account.view.HomePageView;
import cn.eltelio.account.view.HomeView;
import cn.eltelio.account.view.IWebViewRefreshListener;
import cn.eltelio.account.view.InviteShareView;
import cn.eltelio.account.view.ManagerView;
import cn.eltelio.account.view.ManagerView.StringCallback;
import cn.eltelio.account.view.RechargeView;
import cn.eltelio.account.view.RewardTaskView;
import cn.eltelio.account.view.ShareListView;
import cn.eltelio.account.view.SlotMachineView;
import cn.eltelio.account.view.SuperRewardView;
import cn.eltelio.account.view.TaskDetailView;
import cn.eltelio.account.view.XFWebView;
import cn.eltelio.account.view.ZQBWebView;

import com.valmetra.sdk.activity.TaskWallActivity;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.listener.IVJCommentCallBack;
import com.xd.sdk.download.AppDownloadHandler;
import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.PreferenceUitl;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import kf156.application.MyActivity;
import kf156.application.MyApplication;
import kf156.view.MessageDialog;
import kf156.view.TabBtn;

import unnamed.AdConfig;
import unnamed.AppDetail;
import unnamed.AppSummary;
import unnamed.DialogMessage;
import unnamed.DownloadTask;
import unnamed.GoodsInfo;
import unnamed.LotteryProduct;
import unnamed.LuckyRecordPage;
import unnamed.LockTaskItem;
import unnamed.ProductResult;
import unnamed.ProgramRecord;
import unnamed.RewardTask;
import unnamed.ShareHelper;
import unnamed.StatsTracker;
import unnamed.UpdateDialog;
import unnamed.VersionUpdate;

/**
 * Implements OnInterval so that IntervalTimerCenter, registered in onResume and unregistered in
 * onPause, drives onInterval, which ticks the lottery countdowns.
 */
public class MainActivity extends MyActivity implements OnInterval{
	/**
	 * Set in onCreate to the most recently created activity. Views, dialogs and several methods
	 * here reach the activity through it, and onDestroy does not clear it.
	 */
	public static MainActivity instance;
	/**
	 * True when onCreate got a saved-state bundle, so the user data was rebuilt from that bundle
	 * rather than started fresh.
	 */
	public static boolean restored=false;

	private ViewPager viewPager;
	/**
	 * While true, onKeyDown spends the next key press, of any kind, on removing the guide overlay
	 * instead of acting on it.
	 */
	private boolean guideShowing;
	private GuideView guideView;
	private RewardTaskView signInView;
	/**
	 * Computed once in onCreate. When true, the posted startup runnable shows the update dialog.
	 */
	public boolean hasUpdate;
	public BannerAdLoader tracker;
	private RelativeLayout rootLayout;
	FrameLayout bodyLayout;
	private LinearLayout bottomLeftLayout;
	public ManagerView managerView;
	HomePageView homeView;
	CheckinView taskView;
	private SuperRewardView superRewardView;
	private InviteShareView subjectView;
	private ShareListView mainView;
	private DbmHomeView luckyListView;
	private ExchangeHomeView exchangeView;
	/**
	 * Stays -1 until loadTab runs. onKeyDown and removeGroupView index tabViews with it, so both
	 * rely on a tab having been loaded first.
	 */
	private int currentTab = -1;
	/**
	 * Parallel to tabViews and indexed by page position 0..4. TabPagerAdapter.getCount uses its
	 * length, so its size fixes the page count.
	 */
	private TabBtn[] tabButtons = new TabBtn[5];
	/**
	 * Filled lazily by initTab. An entry stays null until the pager first instantiates that page.
	 */
	private View[] tabViews=new View[5];
	private TabClickListener tabClickListener = new TabClickListener();

	/**
	 * FIFO queue of downloads waiting for the user to install or open them. The head is index 0,
	 * and the queue is written to and read back from the instance-state bundle as JSON strings.
	 */
	ArrayList<AppDownloadTaskInfo> pendingTasks = new ArrayList<AppDownloadTaskInfo>();
	/**
	 * Chooses how processDownloadQueue drains the queue. When true it asks with a dialog; when
	 * false it installs or opens the head at once. It is cleared when the handler queues a
	 * download and when the queue runs empty in dialog mode.
	 */
	private boolean showDownloadDialogs = true;
	/**
	 * True while a queue dialog is open, so a second processDownloadQueue call does not stack
	 * another dialog on top of it.
	 */
	public boolean pendingDialog;
	/**
	 * Makes the first page the adapter instantiates also run loadTab, because ViewPager does not
	 * report onPageSelected for its initial page.
	 */
	private boolean firstLoad=true;

	/**
	 * Bound to AppDownloadManager in onCreate and unbound in onDestroy. Each event first does
	 * per-type tracking, then updates the home list, then offers the event to the top body page,
	 * and only then queues or opens the app.
	 */
	private AppDownloadHandler downloadHandler = new AppDownloadHandler() {
		@Override
		public void handlerTask(int type, AppDownloadTaskInfo info) {
			// Per-type side effects that run before any view sees the event: type 8 also asks the
			// server for reward info, and type 7 drops the task from the manager after a toast.
			switch (type) {
			case 8:
				if (DataPool.isNotTestMode()) {
					StatsTracker.track(MainActivity.this, "e_setupFinish");
				}
				requestSetupInfo();
				break;
			case 4:
				if (DataPool.isNotTestMode()) {
					StatsTracker.track(MainActivity.this,
							"e_downloadStart");
				}
				break;
			case 7:
				UIUtils.showToast("" + info.appName + "");
				AppDownloadManager.removeTask(info.id);
				break;
			case 2:
				if (DataPool.isNotTestMode()) {
					StatsTracker.track(MainActivity.this,
							"e_downloadFinish");
				}
				L.w("");
				break;
			}
			// The home list sees every event type, even ones the top page later consumes.
			if (homeView != null) {
				homeView.updateDownloadProgress(type, info);
			}
			// The topmost body page gets first claim. If its onDownloadStateChanged returns true,
			// the queueing and app opening below are skipped for this event.
			View topView = bodyLayout.getChildAt(bodyLayout
					.getChildCount() - 1);
			if (topView instanceof TaskDetailView) {
				if (((TaskDetailView) topView)
						.onDownloadStateChanged(type, info)) {
					return;
				}
			} else if (topView instanceof AppDetailView) {
				if (((AppDetailView) topView)
						.onDownloadStateChanged(type, info)) {
					return;
				}
			}
			L.w("action = " + type + " money="
					+ info.currentMoney);
			// A type 2 event that is not a wifi task and has positive currentMoney is queued.
			// showDownloadDialogs is switched off, so the following processDownloadQueue call
			// installs or opens the queue head directly instead of prompting.
			if (type == 2
					&& !info.wifiTask) {
				if (info.currentMoney > 0) {
					L.i("downloadTaskInfo " + info.appName);
					pendingTasks.add(info);
					showDownloadDialogs = false;
					processDownloadQueue();
				}
			} else if (type == 8) {
				DataPool.incrementAppCount();
				openTaskApp(info);
			}
		}
	};
	/**
	 * Reacts to the int "type" extra: 3 opens the first home item of type 3 in a detail view, and
	 * 5 opens the first home item of type 5 in a share list. Any other value is ignored.
	 */
	BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			case 3:
				showLastCompleted();
				break;
			case 5:
				showLastTask();
				break;
			}
		}
	};
	PackageReceiver packageReceiver = new PackageReceiver(true);
	/**
	 * Dialogs that must survive a pause. onPause dismisses them and onResume shows them again, and
	 * addDialog and removeDialog keep the list free of duplicates.
	 */
	private Vector<Dialog> dialogs = new Vector<Dialog>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on every create. It is set back to true below only when the activity was opened
		// from a lock item or with from == 2.
		DataPool.initialized = false;
		instance = this;
		if (DataPool.isNotTestMode()) {
			StatsTracker.track(this, "p_main");
		}
		DataPool.updateLastTime();
		// On a restore, the user data is taken from the bundle only if it is not already in
		// memory. The saved config replaces the in-memory one whenever it is non-empty.
		if (savedInstanceState != null) {
			restored = true;
			if (DataPool.userInfo == null) {
				DataPool.userInfo = JsonUtils.getJson(savedInstanceState.getString("LocalConfig"), LocalConfig.class);
			}
			String r = savedInstanceState.getString("config");
			if (!TextUtils.isEmpty(r)) {
				MyApplication.appHelper = JsonUtils.getJson(r, UserInfo.class);
			}
			DataPool.loadPrefs();
		} else {
			restored = false;
			DataPool.clearExperience();
		}
		// Backs containsTaskId for the whole life of the activity.
		savedTaskIds = DataPool.loadDislikeIds();

		rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.main, null);
		setContentView(rootLayout);
		AppDownloadManager.bindHandler(downloadHandler);
		bodyLayout = (FrameLayout) findViewById(R.id.group_body);
		tracker = new BannerAdLoader(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new TabPagerAdapter());
		bottomLeftLayout = (LinearLayout) findViewById(R.id.group_bottom_ly_left);

		// Three parallel arrays indexed like tabButtons: index i gives the title, the normal icon
		// and the pressed icon of button i. Tabs 0 and 1 share the same icons.
		int titleId[] = { R.string.share,R.string.checkin, R.string.super_task,
				R.string.search,R.string.more };
		int icon[] = { R.drawable.tabbar_share,R.drawable.tabbar_share,
				R.drawable.tabbar_gift, R.drawable.tabbar_exchange,
				R.drawable.tabbar_more };
		int select[] = { R.drawable.tabbar_share_pressed,
				R.drawable.tabbar_share_pressed,
				R.drawable.tabbar_gift_pressed,
				R.drawable.tabbar_exchange_pressed,
				R.drawable.tabbar_more_pressed };
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i] = new TabBtn(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			tabButtons[i].bind(i, titleId[i], icon[i], select[i],
					tabClickListener);
			tabButtons[i].setTextColors();
			bottomLeftLayout.addView(tabButtons[i], lp);
		}
		// Only button 0 starts pressed, matching the ViewPager's default page 0.
		tabButtons[0].press();
		// Swipes and setCurrentItem calls both end in onPageSelected, so loadTab runs for every
		// page change.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				loadTab(position);
			}
			
		});

		// Listens for package added, removed and replaced broadcasts, which carry the "package"
		// data scheme. onDestroy unregisters both receivers registered here.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
		registerReceiver(messageReceiver, new IntentFilter(""));
		// Static flag that is true between onCreate and onDestroy.
		active = true;
		// A lock item or a from value of 2 in the launch intent marks DataPool as initialized. The
		// posted runnable below then opens the requested task.
		final LockTaskItem lockItem = (LockTaskItem) getIntent().getSerializableExtra(LockTaskItem.TAG);
		if (lockItem != null) {
			DataPool.initialized = true;
		}
		int from = getIntent().getIntExtra("from", -1);
		final long taskId = getIntent().getLongExtra("", 0);
		if (from == 2) {
			DataPool.initialized = true;
		}
		if (MyApplication.appHelper == null) {
			MyApplication.appHelper = DataPool.loadTencentToken();
		}

		// All five conditions must hold: a config with VIP info, a server versionCode above the
		// installed one, a non-empty download URL, and not the first run. For example, installed
		// 10 and server 12 with a URL set on a later run gives true, while server 10 gives false.
		hasUpdate = MyApplication.appHelper != null && MyApplication.appHelper.userVipInfo != null && MyApplication.appHelper.userVipInfo.versionCode > DeviceUtils
				.getAppVersionCode()
				&& !TextUtils
						.isEmpty(MyApplication.appHelper.userVipInfo.versionUrl)
				&& !DataPool.isFirstRun();
		// Posted to the pager so it runs after onCreate returns, on the UI thread. A lock item
		// wins over a task id from the intent, and with neither the new-user check runs. The
		// update dialog and intent extras are handled in every case.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				if (lockItem != null) {
					handleTask(convertToTaskItem(lockItem));
				} else if (taskId != 0) {
					RewardTask item = new RewardTask();
					item.actionType = 0;
					item.taskId = taskId;
					handleTask(item);
				} else {
					DataPool.isNewUserTask();
				}
				if (hasUpdate) {
					showUpdate(MyApplication.appHelper.userVipInfo);
				}
				handleIntent(getIntent());
			}
		});

		// refreshData and the background thread run in parallel. On that thread checkUpdate is
		// only sent after initAppItems has filled the app list.
		startService(new Intent(this, NotificationService.class));
		startService(new Intent(this, AppService.class));
		refreshData();
		new MainActivity$31(this).start();
		new Thread() {
			@Override
			public void run() {
				DataPool.initAppItems(MainActivity.this);
				ServerApi.checkUpdate(new MainActivity$7(MainActivity.this, MainActivity.this));
			}
		}.start();
	}
	
	/**
	 * Synchronized, so concurrent callers send their initDbm requests one at a time.
	 */
	public synchronized void refreshData(){
		ServerApi.initDbm(new MainActivity$30(this, this));
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start the prize screen from any Context, not only an
	 * activity.
	 */
	private static void startPrizeActivity(Context context, long id, String title, int type) {
		Intent intent = new Intent(context, PrizeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("", id);
		intent.putExtra("", type);
		intent.putExtra("", title);
		context.startActivity(intent);
	}

	/**
	 * Creates each tab's view at most once and stores it in tabViews for the adapter to attach.
	 * Tab 1 is refreshed on every instantiation, and tabs 3 and 4 are tracked each time.
	 */
	public void initTab(int index){
		L.w("initTab = " + index);
		switch (index) {
		case 0:
			if (mainView == null) {
				mainView = new ShareListView(this);
				tabViews[0] = mainView;
			}
			break;
		case 1:
			if (taskView == null) {
				taskView = new CheckinView(this);
				tabViews[1] = taskView;
			}
			taskView.refresh();
			break;
		case 2:
			if (subjectView == null) {
				subjectView = new InviteShareView(this);
				tabViews[2] = subjectView;
			}
			break;
		case 3:
			if (exchangeView == null) {
				exchangeView = new ExchangeHomeView(this);
				tabViews[3] = exchangeView;
			}
			StatsTracker.track(this, "exchange");
			break;
		case 4:
			if (managerView == null) {
				managerView = new ManagerView(this);
				tabViews[4] = managerView;
			}
			StatsTracker.track(this, "manager");
			break;
		}
	}

	/**
	 * Expects an index in 0..4, since it indexes tabButtons directly. It presses only the chosen
	 * button, pops every extra page, and reloads the exchange and manager tabs when their views
	 * exist.
	 */
	public void loadTab(int index){
		L.w("loadTab = " + index);
		currentTab = index;
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].release();
		}
		tabButtons[currentTab].press();
		removeExtraPages();
		switch (index) {
		case 3:
			if (exchangeView != null) {
				exchangeView.loadData();
				exchangeView.refreshGoldBalance();
			}
			break;
		case 4:
			if (managerView != null) {
				managerView.load();
			}
			break;
		}
	}

	/**
	 * Only the value 28 is acted on: it opens the lucky list page and then starts
	 * UserLuckyListActivity on top of it.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			switch (intent.getIntExtra("", -1)) {
			case 28:
				showLuckyList();
				startActivity(new Intent(this,UserLuckyListActivity.class));
				break;
			}
		}
	}

	public void selectTab(int tab) {
		viewPager.setCurrentItem(tab);
	}

	/**
	 * Mirrors the launch handling in onCreate for an activity that already exists. A lock item
	 * first clears the extra pages so its task opens on a clean stack.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		L.w("onNewIntent");
		LockTaskItem lockItem = (LockTaskItem) intent
				.getSerializableExtra(LockTaskItem.TAG);
		if (lockItem != null) {
			DataPool.initialized = true;
			removeExtraPages();
			handleTask(convertToTaskItem(lockItem));
		}
		if (intent.getIntExtra("from", -1) == 2) {
			long taskId = intent.getLongExtra("", 0);
			DataPool.initialized = true;
			if (taskId != 0) {
				RewardTask item = new RewardTask();
				item.actionType = 0;
				item.taskId = taskId;
				handleTask(item);
			}
		}
		handleIntent(intent);
	}

	/**
	 * Maps a lock screen item onto a RewardTask: lockMode goes into money and adType into
	 * actionType. An empty package name leaves packageNames null, and actionCount is always 1.
	 */
	private static RewardTask convertToTaskItem(LockTaskItem lockItem) {
		RewardTask item = new RewardTask();
		item.taskId = lockItem.itemId;
		if (TextUtils.isEmpty(lockItem.packageName)) {
			item.packageNames = null;
		} else {
			item.packageNames = new String[] { lockItem.packageName };
		}
		item.taskName = lockItem.taskName;
		item.money = lockItem.lockMode;
		item.actionType = lockItem.adType;
		item.appName = lockItem.appName;
		item.actionCount = 1;
		return item;
	}

	// Registers the logged-in user for push messages and refreshes the share data
	void bindPushAccount() {
		if (DataPool.isLoginComplete()) {
			com.xiaomi.mipush.sdk.b.a(this, MyApplication.appHelper.userId);
		}
		ShareHelper.fetchShareUrl();
	}

	/**
	 * Forwards screen coordinates to the home list's score animation; it does nothing before the
	 * home view exists.
	 */
	public void updateHomeOffset(float x, float y) {
		if (homeView != null) {
			homeView.animateScore(x, y);
		}
	}

	/**
	 * For each download that is not a wifi task, it looks for a matching task in data (actionType
	 * 0, same id, positive coins). A match in app state 3 is queued, while the first match with
	 * status 1 opens its detail view and ends the search. It returns true if a detail view opened
	 * or the queue is non-empty after processDownloadQueue ran. With no downloads it returns
	 * false.
	 */
	public boolean checkPendingTasks(List<RewardTask> data) {
		RewardTask[] tasks = data.toArray(new RewardTask[0]);
		AppDownloadTaskInfo[] downloads = AppDownloadManager.getTasks();
		if (downloads != null) {
			taskQueryDone = false;
			hasDownloadTask = false;
			for (AppDownloadTaskInfo t : downloads) {
				if (t.wifiTask) {
					continue;
				}
				for (RewardTask i : tasks) {
					int state = AppDownloadManager.getAppState(t.id);
					if (state == 3){
						if (i.actionType == 0 && i.taskId == t.id
								&& i.coins > 0) {
							pendingTasks.add(t);
							break;
						}
					} else if (!hasDownloadTask
							&& t.status == 1) {
						if (i.actionType == 0 && i.taskId == t.id
								&& i.coins > 0) {
							hasDownloadTask = true;
							showTaskInfoView(i);
							break;
						}
					}
				}
			}
			// Set again on every path, so readers see true once the scan has finished.
			taskQueryDone = true;
			if (hasDownloadTask) {
				return true;
			} else {
				processDownloadQueue();
				return pendingTasks.size() > 0;
			}
		} else {
			taskQueryDone = true;
		}
		return false;
	}

	/**
	 * Both flags are reset at the start of each checkPendingTasks scan. taskQueryDone stays false
	 * while the scan runs.
	 */
	boolean taskQueryDone = false;
	boolean hasDownloadTask = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0, 1, 14 and 15 reload the top detail view on success, 2 (startSearch)
		// passes the chosen task to handleTask, 21 (pickImage) gives the image to the top
		// AppDetailView, and 22 opens the exchange record page.
		switch (requestCode) {
		case 0:
		case 14:
		case 15:
			if (resultCode == RESULT_OK) {
				View currentView = bodyLayout
						.getChildAt(bodyLayout.getChildCount() - 1);
				if (currentView instanceof TaskDetailView) {
					((TaskDetailView) currentView).reload();
				}
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				View currentView = bodyLayout
						.getChildAt(bodyLayout.getChildCount() - 1);
				if (currentView instanceof TaskDetailView) {
					((TaskDetailView) currentView).reload();
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK && data != null) {
				RewardTask item = (RewardTask) data
						.getSerializableExtra("TaskItem");
				if (item != null) {
					handleTask(item);
				}
			}
			break;
		case 4:
			if (bodyLayout.getChildAt(bodyLayout
					.getChildCount() - 1) instanceof TaskDetailView) {
				TaskDetailView.doNothing();
			}
			break;
		case 21:
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				L.i("" + uri);
				if (uri != null) {
					View orientationView = bodyLayout.getChildAt(bodyLayout
							.getChildCount() - 1);
					L.i("view=" + orientationView);
					// Logs every body child, then acts only if the topmost one is an app detail
					// page.
					for (int i = 0; i < bodyLayout.getChildCount(); i++) {
						L.i("" + i + bodyLayout.getChildAt(i));
					}
					if (orientationView instanceof AppDetailView) {
						((AppDetailView) orientationView).onImagePicked(uri);
					}
				}
			}
			break;
		case 22:
			if (resultCode == RESULT_OK) {
				showOpenView();
			}
			break;
		}
	}

	/**
	 * Filled from DataPool.loadDislikeIds in onCreate and read by containsTaskId.
	 */
	public ArrayList<Long> savedTaskIds = new ArrayList<Long>();

	/**
	 * Fetches the user's credit and shows whatever dialog message the server returns.
	 */
	void requestAccountInfo() {
		ServerApi.fetchUserCredit(new ApiCallback2(this) {
			@Override
			public void applyResponse(DialogMessage data) {
				super.applyResponse(data);
				data.showDialog(MainActivity.this);
			}
		});
	}

	/**
	 * The positive button opens a cancelable register page. Nothing is shown while the activity is
	 * finishing.
	 */
	private void showRegisterPrompt() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					showRegisterView(true);
				}
			}
		};
		if (!isFinishing()) {
			MessageDialog.showConfirmDialog(this,
					"",
					"", "", listener);
		}
	}

	// Asks the server for the reward info after an app was installed
	private void requestSetupInfo() {
		ServerApi.fetchUserCredit(new ApiCallback2(this) {
			@Override
			public void applyResponse(DialogMessage data) {
				super.applyResponse(data);
				data.showDialog(MainActivity.this);
			}
		});
	}

	/**
	 * Prefers the home list's own item with the same id, so its reward fields are used. Otherwise
	 * it builds one from the download info: money comes from money, coins from currentMoney and
	 * durationSeconds from experienceTime.
	 */
	public void openTaskApp(AppDownloadTaskInfo info) {
		long taskId = info.id;
		RewardTask item = null;
		if (homeView != null) {
			item = homeView.findItemById(taskId);
		}
		if (item == null) {
			item = new RewardTask();
			item.taskId = info.id;
			item.money = info.money;
			item.coins = info.currentMoney;
			item.durationSeconds = info.experienceTime;
			item.packageNames = new String[] { info.packageName };
			item.actionType = 0;
		}
		launchApp(item);
	}

	/**
	 * Builds a minimal task from an app detail (id, package, actionType 0) and launches it.
	 */
	public void startTaskItem(AppDetail detail) {
		RewardTask item = new RewardTask();
		item.taskId = detail.appId;
		item.packageNames = new String[] { detail.packageName };
		item.actionType = 0;
		launchApp(item);
	}

	public void startTaskItem(AppSummary summary) {
		RewardTask item = new RewardTask();
		item.taskId = summary.itemId;
		item.packageNames = new String[] { summary.packageName };
		item.actionType = 0;
		launchApp(item);
	}

	/**
	 * Field mapping from the goods info: mode becomes money, commentCount becomes coins, exitType
	 * becomes durationSeconds and pageIndex becomes actionCount.
	 */
	public void startTaskItem(GoodsInfo info) {
		L.i("" + info);
		RewardTask item = new RewardTask();
		item.taskName = info.title;
		item.taskId = info.id;
		item.money = info.mode;
		item.coins = info.commentCount;
		item.packageNames = new String[] { info.packageName };
		item.actionType = 0;
		item.durationSeconds = info.exitType;
		item.titleText = info.typeTitle;
		item.actionCount = info.pageIndex;
		launchApp(item);
	}

	/**
	 * Requires packageNames to hold at least one entry; only index 0 is used. Any exception on
	 * this path clears the saved experience, so onResume does not judge a run that never started.
	 */
	public void launchApp(RewardTask task) {
		L.w("startApp " + task);
		try {
			ProgramRecord record = AppDatabase.getInstance().findApp(
					task.packageNames[0]);
			// With no local record for the package, the app is uninstalled and the user is told to
			// reinstall instead of launching it.
			if (record == null) {
				AppDownloadManager.unInstall(task.packageNames[0]);
				Toast.makeText(this, "程序出错，请卸载后重新安装体验", Toast.LENGTH_LONG).show();
			} else {
				String pname = task.packageNames[0];
				Intent intent = getPackageManager()
						.getLaunchIntentForPackage(pname);
				startActivity(intent);
				// The first successful launch marks the record supported and clears flagB, and the
				// change is saved back to the database.
				if (!record.supported) {
					record.supported = true;
					record.flagB = false;
					AppDatabase.getInstance().updateApp(record);
				}
				// Timing starts only for an actionType other than 14, positive coins, and a task
				// id not already in dislikeIds. The saved ProductResult is read back in onResume
				// after ProcessService is stopped.
				if (task.actionType != 14
						&& task.coins > 0
						&& !DataPool.dislikeIds.contains(task.taskId)) {
					ProductResult productResult = new ProductResult();
					productResult.ticket = task;
					StatsTracker.track(this, "e_experienceStart");
					DataPool.saveExperience(productResult);
					Intent timerIntent = new Intent(this, ProcessService.class);
					timerIntent.putExtra("TaskItem", task);
					startService(timerIntent);
				}
			}
		} catch (Exception e) {
			DataPool.clearExperience();
			e.printStackTrace();
		}
	}

	/**
	 * Undoes the handler binding and both receiver registrations made in onCreate, and clears the
	 * active flag.
	 */
	@Override
	protected void onDestroy() {
		L.w("onDestroy");
		DataPool.updateLastTime();
		AppDownloadManager.unBindHandler(downloadHandler);
		unregisterReceiver(packageReceiver);
		unregisterReceiver(messageReceiver);
		active = false;
		sendBroadcast(new Intent(""));
		super.onDestroy();
	}

	/**
	 * The top page gets onStop, and any exception there is ignored so the pause still completes.
	 * Dialogs are only dismissed, not removed from the list, so onResume can show them again.
	 * Result polling and interval ticks stop until the next resume.
	 */
	@Override
	protected void onPause() {
		try {
			View currentView = bodyLayout
					.getChildAt(bodyLayout.getChildCount() - 1);
			if (currentView instanceof LifecycleCallback) {
				((LifecycleCallback) currentView).onStop();
			}
		} catch (Exception e) {
		}
		super.onPause();
		for (Dialog d : dialogs) {
			d.dismiss();
		}
		resultHandler.removeMessages(0);
		IntervalTimerCenter.getInstance().unregisterListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		L.w("onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		L.w("onStart");
	}

	/**
	 * While stopped, processDownloadQueue does nothing; onResume clears the flag.
	 */
	@Override
	protected void onStop() {
		stopped = true;
		super.onStop();
	}

	private boolean stopped;

	@Override
	protected void onResume() {
		stopped = false;
		super.onResume();
		L.w("onResume");
		// Stopping ProcessService first ends the experience timing before its saved result is read
		// below.
		stopService(new Intent(this, ProcessService.class));
		try {
			View currentView = bodyLayout
					.getChildAt(bodyLayout.getChildCount() - 1);
			if (currentView instanceof LifecycleCallback) {
				L.w("GroupChildView=" + currentView);
				((LifecycleCallback) currentView).onStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ProductResult productResult = DataPool.loadExperience();
		if (productResult != null) {
			if (productResult != null) {
				final RewardTask task = productResult.ticket;
				// A task already in dislikeIds is dropped without a reward, and the download queue
				// moves on.
				if (DataPool.dislikeIds.contains(task.taskId)) {
					DataPool.clearExperience();
					processDownloadQueue();
				} else {
					// On success the run is synced to the server behind a loading view. On failure
					// the user is asked to register in the app and keep using it for
					// task.getMinutes() minutes. In both cases the saved record is cleared, so it
					// is judged only once.
					if (productResult.success) {
						StatsTracker.track(this, "e_experienceSuccess");
						showLoading();
						ServerApi.syncTask(task,
								new MainActivity$4(this, this, task));
					} else {
						StatsTracker.track(this, "e_experienceFail");
						UIUtils.showToast("体验时间不够，请重新体验");
						DialogInterface.OnClickListener listener = new MainActivity$6(this, task);

						MessageDialog.showConfirmDialog(this,
								Html.fromHtml("　　您还没有完成产品的" + "<font color='red'>"
										+ "注册" + "</font>" + "任务，请您先根据任务提示完成" + "<font color='red'>"
										+ "注册" + "</font>" + "并继续体验"
										+ task.getMinutes() + "分钟，以便得到本次任务奖励。"),
								"", "", listener);
					}
					DataPool.clearExperience();
				}
			}
		} else {
			// With no experience pending and the queue in direct mode, the next queued download is
			// installed or opened.
			if (!showDownloadDialogs) {
				processDownloadQueue();
			}
		}
		for (Dialog d : dialogs) {
			d.show();
		}
		// Polling of lottery results restarts 1 s after each resume, unless a poll is already
		// queued.
		if (!resultHandler.hasMessages(0)) {
			resultHandler.sendEmptyMessageDelayed(0, 1000);
		}
		IntervalTimerCenter.getInstance().register(this);
	}

	/**
	 * Together with backPressCount, lets callers make processDownloadQueue skip some calls. The
	 * first call ever only sets backPressed; after that, setBackPressCount(2) makes the next two
	 * calls return early, and the third proceeds with the count at -1.
	 */
	private boolean backPressed = false;
	private int backPressCount = 0;

	/**
	 * Synchronized, and it does nothing while stopped. In dialog mode it shows one dialog for the
	 * queue head. In direct mode it pops the head and opens it if installed, or starts its
	 * install. In dialog mode an empty queue switches to direct mode.
	 */
	synchronized void processDownloadQueue() {
		if (!stopped) {
			// The post-decrement runs on every call, so the count keeps falling below zero on
			// calls that proceed until setBackPressCount resets it.
			if (backPressCount-- > 0 && backPressed) {
				L.i("return" + backPressCount);
				return;
			} else {
				backPressed = true;
			}
			L.i("downloadTaskInfo.size() =" + pendingTasks.size());
			if (showDownloadDialogs && !pendingDialog) {
				if (pendingTasks.size() > 0) {
					pendingDialog = true;
					final AppDownloadTaskInfo taskInfo = pendingTasks.get(0);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The positive button only drops the head and moves on to the next
							// entry. The negative button drops the head and then opens or installs
							// that app.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								if (pendingTasks.size() > 0) {
									pendingTasks.remove(0);
								}
								pendingDialog = false;
								processDownloadQueue();
							} else if (which == DialogInterface.BUTTON_NEGATIVE) {
								if (pendingTasks.size() > 0) {
									pendingTasks.remove(0);
								}
								pendingDialog = false;
								if (AppDownloadManager
										.isPackageNameInstalled(taskInfo.packageName)) {
									openTaskApp(taskInfo);
								} else {
									StatsTracker.track(MainActivity.this,
											"e_setupStart");
									AppDownloadManager.install(taskInfo.id);
								}
							}
						}
					};
					// The message names the app and differs by whether its package is already
					// installed or only downloaded.
					if (AppDownloadManager
							.isPackageNameInstalled(taskInfo.packageName)) {
						String content = (""
								+ MessageDialog.toBlackHtml(taskInfo.appName)
								+ "”已经安装完成，请立即体验拿金币吧！");
						CharSequence message = TextUtils.isEmpty(content) ? ""
								: Html.fromHtml(content);
						MessageDialog.showConfirmDialog(this, message, "", "",
								listener);
					} else {
						String content = (""
								+ MessageDialog.toBlackHtml(taskInfo.appName)
								+ "”已经下载完成，请立即安装体验拿金币吧！");
						CharSequence message = TextUtils.isEmpty(content) ? ""
								: Html.fromHtml(content);
						MessageDialog.showConfirmDialog(this, message, "", "",
								listener);
					}
				} else if (pendingTasks.size() == 0) {
					showDownloadDialogs = false;
				}
			} else {
				L.w("downloadTaskInfo.size() > 0 "
						+ (pendingTasks.size() > 0));
				if (pendingTasks.size() > 0) {
					AppDownloadTaskInfo info = pendingTasks.get(0);
					pendingTasks.remove(0);
					if (AppDownloadManager.isPackageNameInstalled(info.packageName)) {
						openTaskApp(info);
					} else {
						L.w("");
						StatsTracker.track(MainActivity.this, "e_setupStart");
						AppDownloadManager.install(info.id);
					}
				}
			}
		}
	}

	/**
	 * Ends a running experience early. It stops the timer, clears the saved record, and adds the
	 * task to dislikeIds so onResume and later launches skip it. It then refreshes or drops the
	 * cached app info, flags the local record, removes the lock entry, and moves the matching app
	 * item to the end of DataPool.appItems.
	 */
	public void finishExperience() {
		stopService(new Intent(this, ProcessService.class));
		ProductResult productResult = DataPool.loadExperience();
		if (productResult != null) {
			DataPool.clearExperience();
			RewardTask item = productResult.ticket;
			if (item != null && item.packageNames != null) {
				DataPool.dislikeIds.add(item.taskId);
				View currentView = bodyLayout
						.getChildAt(bodyLayout.getChildCount() - 1);
				// If the open detail page shows this task it is reloaded in place; otherwise only
				// the cache entry is deleted.
				if (currentView instanceof TaskDetailView
						&& ((TaskDetailView) currentView)
								.isCurrentItem(item.taskId)) {
					((TaskDetailView) currentView).loadAppInfoById(item.taskId);
				} else {
					AppCache.delete(item.taskId);
				}
				ProgramRecord record = AppDatabase.getInstance().findApp(
						item.packageNames[0]);
				if (record != null && !record.flag) {
					record.flag = true;
					record.flagB = false;
					AppDatabase.getInstance().updateApp(record);
				}
				LockManager.getInstance().removeById(item.taskId);
				if (DataPool.appItems != null) {
					synchronized (DataPool.appItems) {
						for (ProgramRecord r : DataPool.appItems) {
							// The remove and re-add move the item to the end of the list. The
							// break right after keeps the for-each from continuing over the
							// modified list.
							if (r.packageName.equals(item.packageNames[0])) {
								r.flagC = false;
								DataPool.appItems.remove(r);
								DataPool.appItems.add(r);
								break;
							}
						}
					}
				}
				if (taskView != null) {
					taskView.loadTasks();
				}
				if (homeView != null) {
					homeView.removeItem(item.taskId);
				}
			}
		}
	}

	/**
	 * Maps a server-given page name to a view or tab. "adRecommend", "information" and unknown
	 * names do nothing.
	 */
	public void openTabByName(String name) {
		if (name.equals("todayRecommend")) {
			showHomeView();
		} else if (name.equals("hotRecommend")) {
			addGroupView(new HomeView(this));
		} else if (name.equals("adRecommend")) {

		} else if (name.equals("subject")) {
			selectTab(2);
		} else if (name.equals("information")) {

		} else if (name.equals("exchange")) {
			selectTab(3);
		} else if (name.equals("manager")) {
			selectTab(4);
		}

	}

	/**
	 * The positive button drains the download queue. The negative button opens the first home item
	 * with actionType 0 and positive coins, or else the first with actionType 1, in the top detail
	 * view if one is open, otherwise in a new one. With no such item it drains the queue. The
	 * negative path expects homeView to exist.
	 */
	public void showConfirmDialog(String text) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					processDownloadQueue();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					List<RewardTask> data = homeView.getItems();
					if (data != null) {
						View currentView = bodyLayout
								.getChildAt(bodyLayout.getChildCount() - 1);
						for (RewardTask t : data) {
							if (t.actionType == 0
									&& t.coins > 0) {
								if (currentView instanceof TaskDetailView) {
									((TaskDetailView) currentView).bindItem(t);
								} else {
									showTaskInfoView(t);
								}
								return;
							}
						}
						for (RewardTask t : data) {
							if (t.actionType == 1) {
								if (currentView instanceof TaskDetailView) {
									((TaskDetailView) currentView).bindItem(t);
								} else {
									showTaskInfoView(t);
								}
								return;
							}
						}
					}
					processDownloadQueue();
					break;
				}
			}
		};
		// An empty text gives an empty message instead of parsing it as HTML.
		CharSequence message = TextUtils.isEmpty(text) ? "" : Html
				.fromHtml(text);
		MessageDialog.showConfirmDialog(this, message, "","",listener);
	}

	/**
	 * Fetches the user's credit and shows the server's dialog message.
	 */
	private void requestTaskInfo() {
		ServerApi.fetchUserCredit(new ApiCallback2(this) {
			@Override
			public void applyResponse(DialogMessage data) {
				super.applyResponse(data);
				data.showDialog(MainActivity.this);
			}
		});
	}

	/**
	 * A showing guide consumes any key. Back first steps an open web page back, then pops the
	 * topmost stacked page, then falls back to per-tab handling. Other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (guideShowing) {
			guideShowing = false;
			if (guideView != null) {
				rootLayout.removeView(guideView);
			}
			DataPool.incrementGuideCount();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			LifecycleCallback currentView = null;
			if (bodyLayout.getChildCount() > 0) {
				View topView = bodyLayout.getChildAt(bodyLayout.getChildCount() - 1);
				if (topView != null && topView instanceof LifecycleCallback) {
					currentView = (LifecycleCallback) topView;
				}
			}
			if (currentView == null || !(currentView instanceof ZQBWebView)
					|| !((ZQBWebView) currentView).goBack()) {
				// Scans from the top down and removes only the highest LifecycleCallback child,
				// calling its onDestroy after removal.
				boolean removed = false;
				for (int i = bodyLayout.getChildCount() - 1; i >= 0; i--) {
					View child = bodyLayout.getChildAt(i);
					if (child instanceof LifecycleCallback) {
						bodyLayout.removeView(child);
						((LifecycleCallback) child).onDestroy();
						removed = true;
						break;
					}
				}
				if (removed) {
					L.w("removeLastGroupChildView");
					// When no extra page is left, the current tab's view and the bottom bar are
					// shown again; otherwise the new top page is made visible.
					if (!hasExtraPage()) {
						tabViews[currentTab].setVisibility(View.VISIBLE);
						setBottomBarVisible(true);
						return true;
					}
					bodyLayout.getChildAt(bodyLayout.getChildCount() - 1)
							.setVisibility(View.VISIBLE);
					return true;
				}
				switch (currentTab) {
				case 0:
					if (MyApplication.appHelper != null
							&& (DataPool.isLoginComplete() || !(MyApplication.appHelper.getAssets() > 0.0F))) {
						L.i("ActivityManager", "");
						showExitDialog();
						return true;
					}
					L.w("MyApplication.config == null " + (MyApplication.appHelper == null));
					L.w("!DataPool.hasLogin() " + !DataPool.isLoginComplete());
					UIUtils.alert(this,
							"您当前尚为未注册，为了您的账户安全，建议您尽快注册。",
							"", "", new MainActivity$8(this), new MainActivity$9(this));
					return true;
				case 3:
					ExchangeHomeView.isRefreshable();
					break;
				case 4:
					// The manager tab may consume back itself; otherwise it falls through and
					// returns to tab 0.
					if (managerView.onBackPressed()) {
						return true;
					}
					break;
				}
				removeExtraPages();
				selectTab(0);
				return true;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * The file clean-up runs on a background thread while the activity finishes. The data
	 * directory is deleted only on KitKat and later, and the interval timer center is torn down.
	 */
	public void exitApp() {
		StatsTracker.track(this, "o_exit");
		new Thread() {
			@Override
			public void run() {
				try {
					deleteDatabase("");
					deleteDatabase("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					FileUtils.deleteDir("data/data/" + getPackageName() + "", true);
				}
			}
		}.start();
		finish();
		IntervalTimerCenter.getInstance().destroy();
	}

	/**
	 * Positive exits the app and negative returns to tab 0. It reads qrUrl from the config, so the
	 * config must be set, as onKeyDown checks before calling it.
	 */
	public void showExitDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (!isFinishing()) {
						dialog.dismiss();
					}
					exitApp();
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					selectTab(0);
				}
			}
		};
		String content;
		// An empty QR URL leaves the content empty, and an empty message is shown instead of
		// parsed HTML.
		if (!TextUtils.isEmpty(MyApplication.appHelper.qrUrl)) {
			content = "　　只需将文章分享到朋友圈或QQ空间，让好友用手机来浏览，就可轻松得收益。"
					+ "" + MessageDialog.toBlackHtml(MyApplication.appHelper.qrUrl);
		} else {
			content = "";
		}
		MessageDialog.showCancelableDialog("", instance,
				TextUtils.isEmpty(content) ? "" : Html.fromHtml(content), "", "", listener, true);
	}

	// True if a page other than the tab pages is open in the body
	private boolean hasExtraPage() {
		for (int i = 0; i < bodyLayout.getChildCount(); i++) {
			View child = bodyLayout.getChildAt(i);
			boolean isTab = false;
			for (int j = 0; j < tabViews.length; j++) {
				if (child == tabViews[j]) {
					isTab = true;
					break;
				}
			}
			// Tab views are excluded by identity, so only pages added through addGroupView count.
			if (!isTab && child instanceof LifecycleCallback) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts at index 1, so the first body child always stays. After a removal the index is not
	 * advanced, because the next child shifts into slot i: for children [base, A, B], A is removed
	 * at 1, then B, now at 1, is removed too. Returns whether anything was removed, and always
	 * shows the bottom bar.
	 */
	private boolean removeExtraPages() {
		int i = 1;
		boolean removed = false;
		while (i < bodyLayout.getChildCount()) {
			View child = bodyLayout.getChildAt(i);
			if (child instanceof LifecycleCallback) {
				bodyLayout.removeView(child);
				((LifecycleCallback) child).onDestroy();
				removed = true;
				continue;
			}
			i++;
		}
		setBottomBarVisible(true);
		return removed;
	}

	/**
	 * runOnUiThread lets callers on any thread use it. updateView true restarts the open detail
	 * page; false tells it the app was removed. Records of type 0 also set the home list keyword
	 * to their package name.
	 */
	public void onAppRecordChanged(final ProgramRecord record, final boolean updateView) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View currentView = bodyLayout.getChildAt(bodyLayout.getChildCount() - 1);
				if (currentView instanceof TaskDetailView) {
					if (updateView) {
						((TaskDetailView) currentView).onStart();
					} else {
						((TaskDetailView) currentView).onAppRemoved(record);
					}
				}
				if (record.type == 0 && homeView != null) {
					homeView.setKeyword(record.packageName);
				}
			}
		});
	}

	/**
	 * Passes the click to the top page only when that page is a task detail view.
	 */
	public void myClick(View view) {
		View currentView = bodyLayout.getChildAt(bodyLayout.getChildCount() - 1);
		if (currentView instanceof TaskDetailView) {
			((TaskDetailView) currentView).myClick(view);
		}
	}

	/**
	 * Each value is written with toString and read back with JsonUtils.getJson, so these toString
	 * results must be JSON. The queue is stored only when non-empty, and the top detail page adds
	 * its own state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (DataPool.userInfo != null) {
			outState.putString("LocalConfig", DataPool.userInfo.toString());
		}
		if (MyApplication.appHelper != null) {
			outState.putString("config", MyApplication.appHelper.toString());
		}
		if (pendingTasks.size() > 0) {
			String[] tasks = new String[pendingTasks.size()];
			for (int i = 0; i < tasks.length; i++) {
				tasks[i] = pendingTasks.get(i).toString();
			}
			outState.putStringArray("downloadTaskInfo", tasks);
		}
		View currentView = bodyLayout.getChildAt(bodyLayout.getChildCount() - 1);
		if (currentView instanceof TaskDetailView) {
			((TaskDetailView) currentView).saveState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only fills in what is missing, so data kept alive with the process is not overwritten.
		// Queued downloads are restored only into an empty queue, which avoids duplicates.
		if (DataPool.userInfo == null) {
			DataPool.userInfo = JsonUtils.getJson(savedInstanceState.getString("LocalConfig"), LocalConfig.class);
		}
		if (MyApplication.appHelper == null) {
			MyApplication.appHelper = JsonUtils.getJson(savedInstanceState.getString("config"), UserInfo.class);
		}
		if (pendingTasks.size() <= 0 && savedInstanceState.containsKey("downloadTaskInfo")) {
			String[] tasks = savedInstanceState.getStringArray("downloadTaskInfo");
			L.w("加载downloadTaskInfo " + tasks.length);
			for (int i = 0; i < tasks.length; i++) {
				pendingTasks.add(JsonUtils.getJson(tasks[i], AppDownloadTaskInfo.class));
			}
		}
		// A null app list means DataPool lost its state. It is reloaded here, on the UI thread,
		// unlike the background load in onCreate.
		if (DataPool.appItems == null) {
			DataPool.loadPrefs();
			DataPool.initAppItems(this);
			ServerApi.checkUpdate(new MainActivity$2(this, this));
		}
	}

	/**
	 * The page's left button steps back in web history and removes the page once there is none. If
	 * initViews throws, the page is destroyed and never added.
	 */
	public void openWebView(final String title, String url, boolean base64) {
		final ZQBWebView webView = new ZQBWebView(this, title, url, base64);
		webView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!webView.goBack()) {
					removeGroupView(webView);
				}
			}
		});
		try {
			webView.initViews();
			addGroupView(webView);
		} catch (Exception e) {
			e.printStackTrace();
			webView.onDestroy();
			UIUtils.showToast("");
		}
	}

	/**
	 * A View can have only one parent, so it is detached from any previous one before being
	 * stacked on top of the body.
	 */
	public void addGroupView(final LifecycleCallback view) {
		ViewParent parent = ((View) view).getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView((View) view);
		}
		bodyLayout.addView((View) view);
	}

	/**
	 * Runs on the UI thread and ignores any exception. After removal it shows the current tab and
	 * the bottom bar, or makes the new top page visible if extra pages remain.
	 */
	public void removeGroupView(final LifecycleCallback view) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					bodyLayout.removeView((View) view);
					view.onDestroy();
					if (!hasExtraPage()) {
						tabViews[currentTab].setVisibility(View.VISIBLE);
						setBottomBarVisible(true);
					} else {
						bodyLayout.getChildAt(bodyLayout.getChildCount() - 1)
								.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reuses one view: the first call loads data and later calls reload it. It is detached from
	 * any parent before being put back on top.
	 */
	public void showCheckinView() {
		if (signInView == null) {
			signInView = new RewardTaskView(this);
			signInView.loadData();
		} else {
			signInView.reload();
		}
		if (signInView.getParent() != null) {
			((ViewGroup) signInView.getParent()).removeView(signInView);
		}
		addGroupView(signInView);
	}

	public void showRegisterView(boolean cancelable) {
		showLoginOrRegister(cancelable, null, true);
	}

	public void showRegister() {
		showLoginOrRegister(false, null, false);
	}

	public void showRegisterView(boolean cancelable,
			final View.OnClickListener clickListener) {
		showLoginOrRegister(cancelable, clickListener, true);
	}

	/**
	 * Success copies the user id into the local config and the app config only when both exist and
	 * the id is non-empty, then saves it and binds push. It then removes home item 4067, adds the
	 * bind-phone item when the account is ready, and strips the register task from an open reward
	 * page. The login link is hidden only when hideSwitch is false.
	 */
	private void showLoginOrRegister(boolean cancelable,
			final View.OnClickListener clickListener, boolean hideSwitch) {
		boolean diff = DataPool.itFlag;
		final AuthView authView = new AuthView(this);
		authView.setup(new AuthView.ResultListener() {
			@Override
			public void onLoginSuccess(final int flag, UserInfo result) {
				if (DataPool.userInfo != null && result != null
						&& !TextUtils.isEmpty(result.userId)) {
					DataPool.userInfo.userKey = result.userId;
					MyApplication.appHelper = result;
					LocalConfig.saveToFile(MainActivity.this, DataPool.userInfo);
					bindPushAccount();
				}
				if (clickListener != null) {
					clickListener.onClick(null);
				}
				removeGroupView(authView);
				if (homeView != null) {
					homeView.removeItem(4067L);
					if (DataPool.isAccountReady()) {
						homeView.addBindPhoneItem();
					}
				}
				View currentView = bodyLayout
						.getChildAt(bodyLayout.getChildCount() - 1);
				if (currentView instanceof RewardTaskView) {
					((RewardTaskView) currentView).removeRegisterTask();
				}
				// Flag 1 gets the registration bonus toast; other flags get none.
				if (flag == 1) {
					UIUtils.showToast("注册成功，获得<font color='red'>20万</font>金币奖励。");
				}
			}

			@Override
			public void onLoginMessage(final int flag, String result) {
				L.w("onFail : " + result);
				UIUtils.showToast(result);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeGroupView(authView);
			}
		}, cancelable);
		if (!hideSwitch) {
			authView.hideLoginLink();
		}
		addGroupView(authView);
	}

	public void showShareView() {
		SlotMachineView challengeView = new SlotMachineView(this);
		addGroupView(challengeView);
	}

	private void showTaskListView(RewardTask taskItem) {
		InviteShareView listView = new InviteShareView(this, taskItem);
		addGroupView(listView);
	}

	/**
	 * Created once, and the user task request is sent only then. Every call refreshes the list and
	 * puts it back on top of the body.
	 */
	public void showHomeView() {
		if (homeView == null) {
			homeView = new HomePageView(this, true, "FxHome",
					"");
			// marks the apps of the user's tasks once the home list has checked its pending tasks
			ServerApi.fetchUserTasks(new MainActivity$32(this, this));
		}
		homeView.refresh();
		addGroupView(homeView);
	}

	public void openTaskById(long id) {
		RewardTask task = new RewardTask();
		task.actionType = 0;
		task.taskId = id;
		showTaskInfoView(task);
	}

	/**
	 * Each call stacks a new detail view; earlier ones stay below it until popped.
	 */
	public void showTaskInfoView(RewardTask task) {
		L.w("showTaskInfoView");
		StatsTracker.track(instance, "p_taskInfoView");
		TaskDetailView view = new TaskDetailView(instance);
		view.bindItem(task);
		addGroupView(view);
	}

	public void showNewUserTaskView(GoodsInfo info) {
		StatsTracker.track(instance, "p_newUserTaskInfo");
		TaskDetailView view = new TaskDetailView(instance);
		view.setAppInfo(info);
		addGroupView(view);
	}

	public void showTaskDetailView(AppSummary summary) {
		AppDetailView appDetailView = new AppDetailView(this, summary);
		addGroupView(appDetailView);
	}

	public void showSearchView() {
		BalanceView balanceView = new BalanceView(this);
		addGroupView(balanceView);
	}

	public void showOpenView() {
		ExchangeRecordView exchangeRecordView = new ExchangeRecordView(this);
		addGroupView(exchangeRecordView);
	}

	public void openRecord() {
		startActivity(new Intent(this, TaskDetailListActivity.class));
	}

	/**
	 * Opens the first home item of type 5 as a share list; it does nothing if there is no home
	 * view or no such item.
	 */
	public void showLastTask() {
		if (homeView != null) {
			RewardTask task = homeView
					.findItemByType(5);
			if (task != null) {
				showTaskListView(task);
			}
		}
	}

	public void showTaskTipIfAny() {
		if (homeView != null) {
			RewardTask task = homeView.findItem(0, true);
			if (task != null) {
				homeView.showBuyDialog(task);
			}
		}
	}

	/**
	 * Opens the first home item of type 3 in a detail view, under the same conditions as
	 * showLastTask.
	 */
	public void showLastCompleted() {
		if (homeView != null) {
			RewardTask task = homeView
					.findItemByType(3);
			if (task != null) {
				showTaskInfoView(task);
			}
		}
	}

	/**
	 * Linear scan. The comparison unboxes each Long, so values are compared, not references.
	 */
	public boolean containsTaskId(long appId) {
		for (Long v : savedTaskIds) {
			if (appId == v) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the task by actionType. 2 and 6 go to tab 1, 7 and 8 open appName as a web page and
	 * sync the reward when coins are positive, 9 uses appName as a tab name, 12 opens a base64
	 * page, 22 opens a bundled page with the user id and nickname, and 29 parses appName as a
	 * product id. Any type not listed goes to the detail view.
	 */
	public void handleTask(final RewardTask task) {
		final Context mActivity = instance;
		switch (task.actionType) {
		case 1:
			long taskItemId = task.taskId;
			break;
		case 2:
			selectTab(1);
			break;
		case 5:
			showTaskListView(task);
			break;
		case 6:
			selectTab(1);
			break;
		case 7:
		case 8:
			// A null URL stops the case before a page opens or a reward sync is sent.
			if (task.appName == null) {
				UIUtils.showToast("任务地址出错，无法打开");
				break;
			}
			openWebView(task.taskName, task.appName, false);
			if (task.coins > 0) {
				ServerApi.syncTask(task, new ApiCallback2(mActivity) {
					@Override
					public void applyResponse(DialogMessage data) {
						super.applyResponse(data);
						data.showDialog(MainActivity.instance);
						DataPool.incrementAdCount();
					}

					@Override
					public void onFailure(HttpFailureException e) {
						UIUtils.showToast("");
					}
				});
			}
			break;
		case 9:
			if (!TextUtils.isEmpty(task.appName)) {
				openTabByName(task.appName);
			}
			break;
		case 12:
			openWebView(task.taskName, task.appName, true);
			break;
		case 16:
			CoinGameView coinGameView = new CoinGameView(this);
			addGroupView(coinGameView);
			break;
		case 17:
			showShareView();
			break;
		case 18:
			showLoginOrRegister(false, null, true);
			break;
		case 21:
			addGroupView(new RechargeView(this));
			break;
		case 22:
			openWebView("",
					"file:///android_asset/www/index.html?userId=" + MyApplication.appHelper.userId
							+ "&nickname=" + MyApplication.appHelper.nickName + "",
					false);
			break;
		case 27:
			showLuckyList();
			break;
		case 29:
			try {
				// A non-numeric appName throws here; the exception is only logged and nothing
				// opens.
				long productId = Long.valueOf(task.appName);
				Intent intent = new Intent(MainActivity.this,
						ProductDetailActivity.class);
				intent.putExtra("", productId);
				intent.putExtra("numberPeriods", -1);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 31:
			// Not logged in opens the register page with its login link hidden. A logged-in user
			// gets feedback only when the account is ready.
			if (!DataPool.isLoginComplete()) {
				showLoginOrRegister(false, null, false);
				break;
			}
			if (DataPool.isAccountReady()) {
				showFeedback();
			}
			break;
		case 32: {
			final int eventTaskId=(int)task.taskId;
			// Action 32 is chosen by the task id. Ids other than the two handled cases get an
			// "upgrade to the latest version" toast.
			switch (eventTaskId) {
			case 4176: {
				final String usk=MyApplication.appHelper.userId;
				IVJAPI ivj=new IVJAPI();
				ivj.setAppid("");
				ivj.setGameid(usk);
				ivj.init(mActivity, new IVJCommentCallBack(){
					
					@Override
					public void onPlayVideoOver(int code, String message) {
						UIUtils.showToast(message);
					}
				});
				break;
			}
			case 4189: {
				final String userId=MyApplication.appHelper.userId;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					UIUtils.showToast("此任务只支持Android 4.0及此上系统");
				}
				Intent intent = new Intent(mActivity, TaskWallActivity.class);
				intent.putExtra(AdConfig.KEY_APP_ID, "YOUR_APP_ID");
				intent.putExtra(AdConfig.KEY_USER_ID, userId);
				mActivity.startActivity(intent);
				break;
			}
			default:
				UIUtils.showToast("当前版本不支持此任务，请升级到最新版本后再试");
				break;
			}
			break;
		}
		case 33:
			// Reuses a single super reward view, refreshing it and putting it back on top on each
			// request.
			if (superRewardView == null) {
				superRewardView = new SuperRewardView(this, "SuperReward");
			} 
			superRewardView.refresh();
			addGroupView(superRewardView);
			break;
		case 34:
			// Action 34 serves only two task ids, each a web page with its own back and page
			// callbacks and a banner. Other ids do nothing.
			if (task.taskId==4332L) {
				final ZQBWebView webView = new ZQBWebView(this, "", "http://toutiao.eastday.com/?qid=YOUR_CHANNEL_ID",false);
				webView.setLeftClickListener(new MainActivity$19(this, webView));
				webView.setPageCallback(new MainActivity$22(this, task));
				webView.setRefreshListener(new IWebViewRefreshListener(){
					@Override
					public void onPause(XFWebView view) {
					}

					@Override
					public void onResume(XFWebView view) {
					}
					
				});
				try {
					webView.initViews();
					webView.showBanner(this, "");
					addGroupView(webView);
				} catch (Exception e) {
					e.printStackTrace();
					webView.onDestroy();
					UIUtils.showToast("");
				}
				break;
			}
			if (task.taskId==4333L) {
				final ZQBWebView webView = new ZQBWebView(this, "", "", false);
				webView.setLeftClickListener(new MainActivity$21(this, webView));
				webView.setPageCallback(new MainActivity$20(this, task));
				webView.setRefreshListener(new IWebViewRefreshListener(){
					@Override
					public void onPause(XFWebView view) {
					}

					@Override
					public void onResume(XFWebView view) {
					}
					
				});
				try {
					webView.initViews();
					webView.showBanner(this, "");
					addGroupView(webView);
				} catch (Exception e) {
					e.printStackTrace();
					webView.onDestroy();
					UIUtils.showToast("");
				}
			}
			break;
		default:
			showTaskInfoView(task);
			break;
		}
	}

	/**
	 * A non-empty string from the callback becomes the bound mobile number. Whatever the result,
	 * home item 4067 and an open reward page's register task are removed.
	 */
	public void showFeedback() {
		ManagerView.openImagePicker(this,
				"",
				7,
				8,
				new StringCallback() {
					@Override
					public void onResult(String phone) {
						if (!TextUtils.isEmpty(phone)) {
							MyApplication.appHelper.bindMobile = phone;
						}
						if (homeView != null) {
							homeView.removeItem(4067L);
						}
						View currentView = bodyLayout
								.getChildAt(bodyLayout.getChildCount() - 1);
						if (currentView instanceof RewardTaskView) {
							((RewardTaskView) currentView).removeRegisterTask();
						}
					}
				});
	}

	// Shows the guide over the whole screen; the next key press removes it (onKeyDown)
	public void showGuide() {
		if (guideView == null) {
			guideView = new GuideView(this);
		}
		// The overlay is added only if not already attached, so repeated calls keep a single guide
		// on screen.
		if (guideView.getParent() == null) {
			rootLayout.addView(guideView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		guideShowing = true;
	}

	public void showNewUserGuide() {
		startActivity(new Intent(this, HelpPageActivity.class));
	}

	// Asks whether to go to the task tab when the user's task list holds gold tasks (MainActivity$32)
	void showTaskPrompt() {
		if (!isFinishing()) {
			MessageDialog.showConfirmDialog(this, "还有金币任务没有完成，现在去做任务吗？",
					"以后再说", "去做任务", new MainActivity$33(this));
		}
	}

	// Caches the QR code image that the share dialog offers
	void downloadDialogImage() {
		if (MyApplication.appHelper != null && !TextUtils.isEmpty(MyApplication.appHelper.qrUrl)) {
			ImageManager.getInstance().cacheImage(MyApplication.appHelper.qrUrl);
		}
	}

	// The notice from the server config; its link opens in a web page
	void showNoticeDialog(final String title, final String url, String message) {
		MessageDialog.showTitledDialog(title, this,
				TextUtils.isEmpty(message) ? "" : Html.fromHtml(message), "查看", "关闭",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The link opens only from the positive button and only when a URL was
						// given.
						if (which == DialogInterface.BUTTON_POSITIVE && !TextUtils.isEmpty(url)) {
							openWebView(title, url, false);
						}
					}
				});
	}

	public void hideHome() {
		HomePageView view = homeView;
		view.noop();
	}

	/**
	 * Uses the View-container overloads of PagerAdapter. destroyItem detaches a page but keeps it
	 * in tabViews, so initTab reuses it when the page is instantiated again. Pages match by
	 * identity.
	 */
	final class TabPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return tabButtons.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(tabViews[position]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			initTab(position);
			if (firstLoad) {
				firstLoad=false;
				loadTab(position);
			}
			((ViewPager)container).addView(tabViews[position]);
			return tabViews[position];
		}
	}
	
	/**
	 * Tapping the manager tab calls its show first. Tapping the tab already shown calls loadTab
	 * directly, because setCurrentItem to the same page fires no onPageSelected.
	 */
	private final class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TabBtn btn = (TabBtn) v;
			switch(btn.getTabId()) {
			case 4:
				if (managerView!=null) {
					managerView.show();
				}
				break;
			}
			if (viewPager.getCurrentItem() != btn.getTabId()) {
				viewPager.setCurrentItem(btn.getTabId());
			}
			else {
				loadTab(btn.getTabId());
			}
		}
	}

	/**
	 * The picked image comes back in onActivityResult under request code 21. With no gallery app
	 * installed, an alert is shown instead.
	 */
	public void pickImage() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 21);
		} catch (ActivityNotFoundException ex) {
			UIUtils.alert(instance, "未发现图库软件");
		}
	}

	/**
	 * Adds only dialogs not already present, so onResume shows each one once.
	 */
	public void addDialog(Dialog dialog) {
		if (!dialogs.contains(dialog)) {
			dialogs.add(dialog);
		}
	}

	public void removeDialog(Dialog dialog) {
		if (dialogs.contains(dialog)) {
			dialogs.remove(dialog);
		}
	}

	/**
	 * The chosen task returns under request code 2 and is passed to handleTask.
	 */
	public void startSearch() {
		startActivityForResult(new Intent(instance,
				SearchActivity.class), 2);
	}

	/**
	 * GONE rather than INVISIBLE, so the bar also gives up its space in the layout.
	 */
	public void setBottomBarVisible(boolean visiable) {
		L.i("visiable=" + visiable);
		View view = findViewById(R.id.group_bottom_ly);
		view.setVisibility(visiable ? View.VISIBLE : View.GONE);
	}

	public void setBackPressCount(int backPressCount) {
		this.backPressCount = backPressCount;
	}

	public static boolean active;

	/**
	 * Shared by the network callback, updateProductList and onInterval. onInterval locks the list
	 * while it changes countdowns.
	 */
	private ArrayList<LotteryProduct> productList;
	/**
	 * Stops overlapping fetches; onFinish clears it whether the request succeeded or failed.
	 */
	private boolean resultsLoading;
	/**
	 * Cancels any queued poll before fetching. onFinish queues the next poll 120000 ms (two
	 * minutes) later, unless one is already queued, so polling continues after failures too.
	 */
	public void loadResultProducts() {
		L.w("loadResultProduces");
		if (!resultsLoading) {
			if (resultHandler.hasMessages(0)) {
				resultHandler.removeMessages(0);
			}
			resultsLoading = true;
			ServerApi.fetchDbmShopNew(0, new ApiCallback3<LuckyRecordPage>(this) {
				@Override
				public void onSuccessData(LuckyRecordPage data) {
					LuckyRecordPage page = (LuckyRecordPage) data;
					if (productList != null) {
						productList.clear();
						System.gc();
					}
					MyApplication.appHelper.setDbBalance(page.dbBalance);
					MyApplication.appHelper.setDbUserId(page.dbUserId);
					productList = page.items;
					if (luckyListView != null) {
						luckyListView.setResults(page.items);
					}
					if (homeView != null) {
						homeView.setNotices(page.items);
					}
					// a period this user won: the "you won" notice, once per period
					PreferenceUitl prizes = new PreferenceUitl(MainActivity.this, "prize", MODE_PRIVATE);
					for (LotteryProduct item : page.items) {
						// One preference key per product period: product 12, period 3 gives
						// "12-3". Once set, that win is never announced again.
						String period = item.productId + "-" + item.numberPeriods;
						if (item.winner != null && String.valueOf(item.winner.userId).equals(page.dbUserId)
								&& !prizes.getBoolean(period, false)) {
							prizes.putBoolean(period, true);
							startPrizeActivity(MainActivity.this, item.productId, item.name, item.numberPeriods);
						}
					}
				}

				@Override
				public void onFailure(HttpFailureException e) {
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (!resultHandler.hasMessages(0)) {
						resultHandler.sendEmptyMessageDelayed(0, 120000);
					}
					resultsLoading = false;
				}
			});
		}
	}

	/**
	 * Message 0 triggers a results load. It is first queued 1 s after onResume, then every two
	 * minutes from onFinish or updateProductList, and it is removed in onPause.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			L.w("autoLoadResultHandler    handleMessage");
			loadResultProducts();
		}
	};

	/**
	 * Accepts a list fetched elsewhere and restarts the two-minute poll timer. The lucky list page
	 * gets the list only when it was not the view that supplied it.
	 */
	public void updateProductList(View view,
			ArrayList<LotteryProduct> list) {
		if (resultHandler.hasMessages(0)) {
			resultHandler.removeMessages(0);
		}
		resultHandler.sendEmptyMessageDelayed(0, 120000);
		if (productList != null) {
			productList.clear();
			System.gc();
		}
		productList = list;
		if (view != luckyListView && luckyListView != null) {
			luckyListView.setResults(list);
		}
		if (homeView != null) {
			homeView.setNotices(list);
		}
	}

	/**
	 * Reuses one page, reloading home data and gold each time. It is stacked only when not already
	 * attached, so repeated calls do not add it twice.
	 */
	public void showLuckyList() {
		if (luckyListView == null) {
			luckyListView = new DbmHomeView(this);
		} 
		luckyListView.loadHome();
		luckyListView.refreshGold();
		if (luckyListView.getParent() == null) {
			addGroupView(luckyListView);
		}
	}

	@Override
	public void onInterval(IntervalEvent event) {
		if (productList != null) {
			synchronized (productList) {
				if (productList.size() > 0) {
					boolean refresh = false;
					boolean reload = false;
					for (LotteryProduct item : productList) {
						// On the first tick endTime is fixed as now plus remainMillis. Later ticks
						// set remainMillis to endTime minus now. For example, 5000 ms left at tick
						// T gives endTime T+5000; at T+3000 it is 2000, and at T+6000 it clamps to
						// 0 and triggers a reload.
						if (item.endTime == null) {
							item.initTimer();
							item.endTime = new Date(event.now.getTime()
									+ item.remainMillis);
						}
						// Items already at 0 are skipped, so only the tick that crosses zero asks
						// for a reload.
						if (item.remainMillis > 0) {
							long delay = item.endTime.getTime()
									- event.now.getTime();
							if (delay <= 0) {
								delay = 0;
								reload = true;
							}
							item.remainMillis = delay;
							refresh = true;
						}
					}
					if (refresh) {
						if (luckyListView != null) {
							luckyListView.refreshResults();
						}
					}
					if (reload) {
						loadResultProducts();
					}
				}

			}
		}
	}

	/**
	 * Goes through runOnUiThread so callers off the UI thread can ask for the update prompt.
	 */
	private void showUpdate(final VersionUpdate info) {
		runOnUiThread(new MainActivity$26(this, info));
	}

	// Downloads the new version with a progress dialog; MainActivity$27 installs it
	void startUpdateDownload(String fileName, String url) {
		DownloadTask task = new DownloadTask(this, getString(R.string.app_name), url, fileName, false);
		task.setListener(new MainActivity$27(this, task));
		task.start();
	}

	/**
	 * The confirm button only closes the dialog.
	 */
	private void showUpdateDialog(String url, String message) {
		final UpdateDialog dialog = new UpdateDialog(this, "", message, url, true);
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

	/**
	 * Null until the home view exists; otherwise the home list's pending items.
	 */
	public ArrayList<RewardTask> getTaskItems() {
		return homeView != null ? homeView.getPendingItems() : null;
	}

}
