package cn.eltelio.account.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.dbm.DbmUtils;
import cn.eltelio.dbm.ProductDetailActivity;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.AppListAdapter;
import cn.eltelio.zqb.BannerAdapter;
import cn.eltelio.zqb.CircularProgressBar;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.AppCache;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import kf156.application.MyApplication;
import kf156.view.MessageDialog;

import unnamed.AndroidUtils;
import unnamed.DialogMessage;
import unnamed.GoodsInfo;
import unnamed.LotteryProduct;
import unnamed.RewardTask;
import unnamed.RewardTaskPage;

/**
 * Home tab: three list headers (banner, icon row, winner notices) above a paged list of reward
 * tasks. The banner auto-advance and the notice rotation are handler loops. They stop when the
 * view leaves the window and resume when it returns.
 */
public final class HomePageView extends RelativeLayout implements AdapterView.OnItemClickListener, LifecycleCallback {
	MainActivity activity;
	private RelativeLayout rootView;
	ListView listView;
	View footerView;
	private boolean allowPopup;
	private String sourceId;
	private RelativeLayout adLayout;
	private MyGallery gallery;
	private boolean pageFlag;
	BannerAdapter adAdapter;

	int adPosition;
	LinearLayout dotLayout;
	View barProgressView;
	private AppListAdapter boutiqueAdapter;
	private long startTime;
	private boolean loadingMore = false;
	private boolean pageLoaded = false;
	int currentPage = 1;
	int totalPages = 1;
	/**
	 * Routes the four header icons; icon4 switches the activity to tab 1.
	 */
	private View.OnClickListener iconClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.icon1:
				activity.openWebView("", "", false);
				break;
			case R.id.icon2:
				activity.openRecord();
				break;
			case R.id.icon3:

				// If building ActiveWebView throws, the trace is printed and no page opens.
				try {
					activity.addGroupView(new ActiveWebView(activity));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case R.id.icon4:
				activity.selectTab(1);
				break;
			}
		}
	};
	/**
	 * Set once the first-page dialog or score animation has been arranged, so without a notice the
	 * score animates at most once.
	 */
	boolean dialogShown;
	private LinearLayout icon1Layout;
	private LinearLayout icon2Layout;
	private LinearLayout icon3Layout;
	private LinearLayout icon4Layout;
	LinearLayout iconBar;
	LinearLayout headerLeft;
	LinearLayout headerRight;

	/**
	 * what 0 moves the banner on by one and re-posts itself every 4000 ms. what 1 loads the next
	 * page unless a load is already running.
	 */
	Handler galleryHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 is only queued after adAdapter is set. With one banner, or the gallery
				// hidden, the loop keeps ticking without moving.
				if (adAdapter.getCount() > 1 && gallery != null && gallery.isShown()) {
					gallery.setSelection(gallery.getSelectedItemPosition() + 1);
				}
				galleryHandler.sendEmptyMessageDelayed(0, 4000);
				break;
			case 1:
				if (!loadingMore) {
					loadPage(currentPage + 1);
				}
				break;
			}
		}
	};

	public static void noop() {
	}

	@Override
	public void onStart() {
		updateScore();
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The hasMessages check stops a second loop from starting, which would double the advance
		// rate.
		if (adAdapter != null && !galleryHandler.hasMessages(0)) {
			galleryHandler.sendEmptyMessageDelayed(0, 4000);
		}
		synchronized (noticeList) {
			if (!noticeList.isEmpty() && !noticeHandler.hasMessages(0)) {
				noticeHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Both loops re-post themselves, so they must be removed here or they keep running while
		// detached.
		galleryHandler.removeMessages(0);
		noticeHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	/**
	 * Removes the list row for this package name.
	 */
	public void setKeyword(final String packageName) {
		if (boutiqueAdapter != null) {
			boutiqueAdapter.removeByPackage(packageName);
		}
	}

	public HomePageView(final MainActivity activity, final boolean allowPoPup, final String sourceId) {
		this(activity, allowPoPup, sourceId, null);
	}

	/**
	 * An empty title hides the back button; otherwise back removes this view from the activity's
	 * group.
	 */
	public HomePageView(final MainActivity _activity, final boolean allowPopup, String sourceId, String title) {
		super(_activity);
		this.activity = _activity;
		this.allowPopup = allowPopup;
		this.sourceId = sourceId;
		pageFlag = true;
		rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.appview, this);
		listView = (ListView) rootView.findViewWithTag("listView");
		LinearLayout headerView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.appview_head, null);
		LinearLayout iconView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.appview_head_layout1,
				null);
		LinearLayout notice = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.appview_head_layout3, null);
		// Header order fixes list positions: three headers come before item 0, and onItemClick
		// subtracts them. They are added before setAdapter in loadPage, as older ListView versions
		// require.
		listView.addHeaderView(headerView);
		listView.addHeaderView(iconView);
		listView.addHeaderView(notice);
		startTime = System.currentTimeMillis();
		TextView textView = (TextView) rootView.findViewById(R.id.titleBar_text);
		if (TextUtils.isEmpty(title)) {
			textView.setText("");
			rootView.findViewById(R.id.titleBar_leftBtn).setVisibility(View.INVISIBLE);
		} else {
			textView.setText(title);
			rootView.findViewById(R.id.titleBar_leftBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					activity.removeGroupView(HomePageView.this);
				}
			});
		}
		ImageButton rightBtn = (ImageButton) rootView.findViewById(R.id.titleBar_rightBtn);
		rightBtn.setImageResource(R.drawable.ic_btn_search);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				activity.startSearch();
			}
		});
		rootView.findViewById(R.id.iconLayout).setVisibility(View.VISIBLE);

		icon1Layout = (LinearLayout) rootView.findViewById(R.id.icon1);
		icon2Layout = (LinearLayout) rootView.findViewById(R.id.icon2);
		icon3Layout = (LinearLayout) rootView.findViewById(R.id.icon3);
		icon4Layout = (LinearLayout) rootView.findViewById(R.id.icon4);
		icon1Layout.setOnClickListener(iconClickListener);
		icon2Layout.setOnClickListener(iconClickListener);
		icon3Layout.setOnClickListener(iconClickListener);
		icon4Layout.setOnClickListener(iconClickListener);
		// Same view made visible above; ListScrollListener moves it between headerLeft and
		// headerRight.
		iconBar = (LinearLayout) findViewById(R.id.iconLayout);
		headerLeft = (LinearLayout) findViewById(R.id.layout1);
		headerRight = (LinearLayout) findViewById(R.id.layout2);
		findViewById(R.id.aviLayout).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.aviLayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				activity.showSearchView();
			}
		});
		updateScore();
		// The tag is the product showNotice last displayed; taps before the first notice do
		// nothing.
		findViewById(R.id.dbmNoticeLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final LotteryProduct product = (LotteryProduct) v.getTag();
				if (product != null) {
					Intent intent = new Intent(activity, ProductDetailActivity.class);
					intent.putExtra("id", product.productId);
					intent.putExtra("numberPeriods", product.numberPeriods);
					activity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Animates only when the score rose: going from 1.5 to 2.0 slides 2.0 in over 1.5. An equal or
	 * lower score is written straight in.
	 */
	public void animateScore(final float lastScore, final float score) {
		if (lastScore >= score) {
			updateScore();
		} else {
			final TextView aviScoreView = (TextView) findViewById(R.id.aviScore);
			final TextView lastAviScoreView = (TextView) findViewById(R.id.lastAviScore);
			aviScoreView.setText("" + UserInfo.formatMoney(score, true));
			lastAviScoreView.setText("" + UserInfo.formatMoney(lastScore, true));

			final Animation inAnim = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
			final Animation outAnim = AnimationUtils.loadAnimation(activity, R.anim.push_up_out);

			Animation.AnimationListener animListener = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {
					L.w("onAnimationStart : " + inAnim + " ," + animation);
					// One listener serves both animations, so it tells them apart by identity.
					if (inAnim == animation) {
						aviScoreView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					if (outAnim == animation) {
						lastAviScoreView.setVisibility(View.GONE);
					}
				}
			};
			inAnim.setAnimationListener(animListener);
			outAnim.setAnimationListener(animListener);
			aviScoreView.startAnimation(inAnim);
			lastAviScoreView.startAnimation(outAnim);
			L.w("startAnimation");
		}
	}

	/**
	 * Nothing is shown until MyApplication.appHelper exists.
	 */
	private void updateScore() {
		if (MyApplication.appHelper != null) {
			L.i("" + MyApplication.appHelper.getAssets());
			TextView avi = (TextView) findViewById(R.id.aviScore);
			avi.setText("" + UserInfo.formatMoney(MyApplication.appHelper.getAssets(), true));
			((TextView) findViewById(R.id.soonBeMoney)).setText(""
					+ UserInfo.formatMoney(MyApplication.appHelper.getAmount(), true));
		}
	}

	/**
	 * Only starts the first load. It returns once a page has loaded or while a request is in
	 * flight.
	 */
	public void refresh() {
		if (pageLoaded || loadingMore) {
			return;
		}
		if (!allowPopup || !DataPool.initialized) {
			activity.showLoading();
		}
		loadPage(currentPage);
	}

	private void loadPage(final int page) {
		// Set before the request so scroll messages cannot start a second one; every callback path
		// clears it.
		loadingMore = true;
		ApiCallback3<RewardTaskPage> ac = new ApiCallback3<RewardTaskPage>(activity) {

			@Override
			public void onSuccessData(RewardTaskPage data) {
				RewardTaskPage taskPage = (RewardTaskPage) data;
				// A null page leaves pageLoaded false so refresh can try again.
				if (taskPage == null) {
					loadingMore = false;
					return;
				}
				pageLoaded = true;
				L.i("加载成功页面=" + taskPage.currentPage + "" + taskPage.totalPages);
				// The page number comes from the reply, not from the requested page.
				currentPage = taskPage.currentPage;
				totalPages = taskPage.totalPages;
				if (taskPage.dismissedIds != null) {
					for (long id : taskPage.dismissedIds) {
						L.i("要删除的应用缓存ID:" + id);
						AppCache.delete(id);
					}
				}
				ArrayList<RewardTask> taskList = null;
				// The first page builds the banner, adapter and footer. Later pages only append,
				// and drop the footer on the last page.
				if (currentPage <= 1) {
					final LayoutInflater inflater = LayoutInflater.from(activity);
					if (taskPage.topTaskList != null && taskPage.topTaskList.length > 0) {
						L.i("adItems.length=" + taskPage.topTaskList.length);
						adLayout = (RelativeLayout) rootView.findViewById(R.id.adLayout);
						adLayout.setVisibility(VISIBLE);
						gallery = (MyGallery) adLayout.findViewById(R.id.gallery);
						final int len = taskPage.topTaskList.length;
						gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(HomePageView.this, len));
						dotLayout = (LinearLayout) adLayout.findViewById(R.id.imgDotProgress);
						barProgressView = adLayout.findViewById(R.id.imgBarProgress);
						buildDots(len);
						adAdapter = new BannerAdapter(activity, taskPage.topTaskList);
						gallery.setAdapter(adAdapter);
						gallery.setAnimationDuration(1500);
						gallery.setOnItemClickListener(new GalleryItemClickListener(HomePageView.this));
						// Starts far from position 0 so the user can swipe backwards. Positions
						// map to banners by pos % len in GalleryItemSelectedListener.
						gallery.setSelection(300);
						gallery.setLongClickable(false);
						gallery.setOnTouchListener(new GalleryTouchListener(HomePageView.this));
						galleryHandler.sendEmptyMessageDelayed(0, 4000);
					}
					boutiqueAdapter = new AppListAdapter(activity, pageFlag);
					boutiqueAdapter.setItemListener(new ListItemClickListener(HomePageView.this));
					taskList = DataPool.filterTasks(taskPage.taskList);
					boutiqueAdapter.addItems(taskList);
					if (currentPage < totalPages) {
						// Added at most once, and only while more pages remain.
						if (listView.getFooterViewsCount() == 0) {
							footerView = inflater.inflate(R.layout.list_more, null);
							footerView.setBackgroundResource(R.drawable.more_bg);
							((ImageView) footerView.findViewWithTag("updataimage"))
									.setImageResource(R.drawable.update);
							((ProgressBar) footerView.findViewWithTag("loadprogress"))
									.setIndeterminateDrawable(getResources()
											.getDrawable(R.drawable.progressbar));
							// Not selectable, so taps on it do not reach onItemClick.
							listView.addFooterView(footerView, null, false);
						}
					}
					listView.setAdapter(boutiqueAdapter);

					listView.setOnScrollListener(new ListScrollListener(HomePageView.this));
					listView.setOnItemClickListener(HomePageView.this);
					activity.dismissProgressDialog();
				} else {
					setFooterLoading(false);
					taskList = DataPool.filterTasks(taskPage.taskList);
					boutiqueAdapter.addItems(taskList);
					if (currentPage >= totalPages) {
						listView.removeFooterView(footerView);
					}
				}
				loadingMore = false;
				// Popups run only after the first page. They are skipped after a restore, once
				// DataPool is initialized, when popups are off, for a new-user task, or while the
				// activity has a dialog pending. At most one of three runs: the download offer,
				// the version-update detail, or the pending-task check and guide.
				if (currentPage == 1) {
					if (MainActivity.restored || DataPool.initialized || !allowPopup || DataPool.isNewUserTask()
							|| activity.pendingDialog) {
						return;
					}

					// Offered only on WiFi with retryCount > 0; retryCount also caps how many
					// tasks are offered.
					if (MyApplication.appHelper.retryCount > 0 && DataPool.canRecommend()
							&& "WIFI".equals(DeviceUtils.getDeviceInfo().networkType)) {
						ArrayList<RewardTask> downloadTasks = new ArrayList<RewardTask>();
						int count = 0;
						for (RewardTask task : boutiqueAdapter.getItems()) {
							if (task.actionType != 0 || task.coins <= 0 || task.needRegister) {
								continue;
							}
							// Only slot 0 is ordered. A task goes to the front if it is premium
							// and the head is not, or if it sorts lower, unless the head is
							// premium and it is not. Example with none premium, sortIndex 5, 3, 4
							// arriving: the list becomes 3, 5, 4.
							if (downloadTasks.size() > 0) {
								RewardTask task0 = downloadTasks.get(0);
								if (task0.premium && !task.premium) {
									downloadTasks.add(task);
								} else if ((task.premium && !task0.premium) || (task.sortIndex < task0.sortIndex)) {
									downloadTasks.add(0, task);
								} else {
									downloadTasks.add(task);
								}
							} else {
								downloadTasks.add(task);
							}

							count++;
							if (count >= MyApplication.appHelper.retryCount) {
								break;
							}
						}
						showDownloadDialog(downloadTasks);
					} else if (DataPool.isVersionUpdated()) {
						L.i("版本更新后首次启动");
						for (RewardTask task : boutiqueAdapter.getItems()) {
							if (task.actionType != 0 || task.money <= 0 || task.needRegister) {
								continue;
							}
							// Skips tasks the activity already holds and shows the detail of the
							// first remaining task with money.
							if (activity.containsTaskId(task.taskId)) {
								continue;
							}
							showAppDetail(task.taskId);
							break;
						}
					} else if (!activity.checkPendingTasks(boutiqueAdapter.getItems())) {
						if (DataPool.shouldShowGuide()) {
							DataPool.incrementGuideCount();
							activity.showNewUserGuide();
						}
					}
					L.i("loadTodayBoutiqueData over");
					// Posted so it runs after this callback returns. With noticeText set, the
					// score animates when the dialog is answered; otherwise it animates only if no
					// dialog was shown.
					listView.post(new Runnable() {
						@Override
						public void run() {
							L.i(" listView.post");
							if (!TextUtils.isEmpty(MyApplication.appHelper.noticeText)) {
								MessageDialog.showMainTitledDialog("", activity,
										Html.fromHtml(MyApplication.appHelper.noticeText), "",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(final DialogInterface dialog, final int which) {
												L.w("which=" + which);
												animateScore(MyApplication.appHelper.getLastAssets(),
														MyApplication.appHelper.getAssets());
											}
										});
							} else if (!dialogShown) {
								animateScore(MyApplication.appHelper.getLastAssets(),
										MyApplication.appHelper.getAssets());
							}
							dialogShown = true;
						}
					});

				}
			}

			@Override
			public void handleResult(DialogMessage dm) {
				UIUtils.showToast(dm.message);
				activity.dismissProgressDialog();
				// Clearing loadingMore on error lets the next scroll to the bottom retry.
				loadingMore = false;
				setFooterLoading(false);
				super.handleResult(dm);
			}

			@Override
			public void onFailure(HttpFailureException arg0) {
				UIUtils.showToast(arg0.getMessage());
				activity.dismissProgressDialog();
				loadingMore = false;
				setFooterLoading(false);
			}
		};
		// No spinner before DataPool is initialized; setFooterLoading ignores a missing footer.
		if (DataPool.initialized) {
			setFooterLoading(true);
		}
		ServerApi.fetchPage(sourceId, page, ac);
	}

	/**
	 * One dot per banner, and the progress bar sized to a 1/len share of the screen width: 1080 px
	 * / 4 = 270 px. For 0 or 1 banners nothing is added and the bar stays as laid out.
	 */
	private void buildDots(final int len) {
		if (len <= 1) {
			return;
		}
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenScal.dip2px(10),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 5;
		layoutParams.rightMargin = 5;
		for (int i = 0; i < len; i++) {
			final ImageView dot = new ImageView(activity);
			dot.setImageResource(i == 0 ? R.drawable.circle : R.drawable.circle_gray);
			dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			dotLayout.addView(dot, layoutParams);
		}
		final LinearLayout.LayoutParams poiProgressParam = new LinearLayout.LayoutParams(ScreenScal.getScreenWidth()
				/ len, LinearLayout.LayoutParams.MATCH_PARENT);
		barProgressView.setLayoutParams(poiProgressParam);
	}

	static final class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
		private final int len;
		final HomePageView homeView;

		GalleryItemSelectedListener(HomePageView homeView, int len) {
			this.homeView = homeView;
			this.len = len;
		}

		@Override
		public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int pos, final long arg3) {
			if (len > 1) {
				// Folds the gallery position onto a banner: pos 302 with 4 banners gives 2.
				final int index = pos % len;
				final int childCount = homeView.dotLayout.getChildCount();
				ImageView dot;
				for (int j = 0; j < childCount; j++) {
					dot = (ImageView) homeView.dotLayout.getChildAt(j);
					dot.setImageResource(j == index ? R.drawable.circle : R.drawable.circle_gray);
				}
				// Slides the bar from the previous banner's slot to this one. On a 1080 px screen
				// with 4 banners, going from 0 to 2 moves it from 0 to 540 px. fillAfter keeps it
				// at the end point, and adPosition is the start of the next move.
				final TranslateAnimation animation = new TranslateAnimation(homeView.adPosition
						* ScreenScal.getScreenWidth() / len, ScreenScal.getScreenWidth() * index / len, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(800);
				homeView.barProgressView.startAnimation(animation);
				homeView.adPosition = index;
			}
		}

		@Override
		public void onNothingSelected(final AdapterView<?> arg0) {
		}
	}

	static final class GalleryTouchListener implements View.OnTouchListener {
		final HomePageView homeView;

		GalleryTouchListener(HomePageView homeView) {
			this.homeView = homeView;
		}

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			// A touch pauses the auto-advance and release restarts the 4000 ms wait. Returns false
			// so the gallery still handles the gesture.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				homeView.galleryHandler.removeMessages(0);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				homeView.galleryHandler.sendEmptyMessageDelayed(0, 4000);
			}
			return false;
		}
	}

	static final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
		final HomePageView homeView;

		GalleryItemClickListener(HomePageView homeView) {
			this.homeView = homeView;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
			homeView.openAppDetail((RewardTask) homeView.adAdapter.getItem(position));
		}
	}

	static final class ListItemClickListener implements AppListAdapter.ItemClickListener {
		final HomePageView homeView;

		ListItemClickListener(HomePageView homeView) {
			this.homeView = homeView;
		}

		/**
		 * If any of the task's packages is installed, the app is launched. Otherwise the action
		 * depends on the download state, and any state outside 0–5 adds a new download task.
		 */
		@Override
		public void onItemSelected(RewardTask task) {
			if (task == null || homeView.activity == null || task.packageNames == null) {
				return;
			}
			for (String pkg : task.packageNames) {
				if (AndroidUtils.isAppInstalled(homeView.activity, pkg)) {
					homeView.activity.launchApp(task);
					return;
				}
			}
			// dispatch on the download state reported by AppDownloadManager
			switch (AppDownloadManager.getAppState(task.taskId)) {
			case 0: {
				break;
			}
			case 1: {
				AppDownloadManager.removeTask(task.taskId);
				break;
			}
			case 2: {
				AppDownloadManager.startTask(task.taskId);
				break;
			}
			case 3: {
				AppDownloadManager.install(task.taskId);
				break;
			}
			case 4: {
				AppDownloadManager.startTask(task.taskId);
				break;
			}
			case 5: {
				homeView.activity.launchApp(task);
				break;
			}
			default: {
				AppDownloadManager.addTask(task);
				break;
			}
			}
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int pos, final long arg3) {
		// Removes the header offset: with three headers, list position 3 is item 0. Out-of-range
		// positions are clamped to the first or last item.
		int position = pos - ((ListView) parent).getHeaderViewsCount();
		if (position < 0) {
			position = 0;
		} else if (position >= boutiqueAdapter.getCount()) {
			position = boutiqueAdapter.getCount() - 1;
		}
		openAppDetail((RewardTask) boutiqueAdapter.getItem(position));
	}

	private void openAppDetail(RewardTask task) {
		activity.showTaskInfoView(task);
	}

	/**
	 * No-op until the footer exists.
	 */
	private void setFooterLoading(boolean state) {
		if (footerView != null) {
			if (state) {
				footerView.findViewWithTag("loadprogress").setVisibility(View.VISIBLE);
				footerView.findViewWithTag("updataimage").setVisibility(View.GONE);
				((TextView) footerView.findViewWithTag("moretext")).setText("");
			} else {
				footerView.findViewWithTag("loadprogress").setVisibility(View.GONE);
				footerView.findViewWithTag("updataimage").setVisibility(View.VISIBLE);
				((TextView) footerView.findViewWithTag("moretext")).setText("");
			}
		}
	}

	static final class ListScrollListener implements AbsListView.OnScrollListener {
		final HomePageView homeView;
		private int lastItem;

		ListScrollListener(HomePageView homeView) {
			this.homeView = homeView;
			this.lastItem = 0;
		}

		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			L.w("lastItem=" + lastItem + " listView.size=" + homeView.listView.getAdapter().getCount());
			// lastItem equals the full count, headers and footer included, only when the last row
			// is visible. At rest there, the footer is removed on the last page; otherwise message
			// 1 asks for the next page.
			if (lastItem == homeView.listView.getAdapter().getCount() && scrollState == SCROLL_STATE_IDLE) {
				if (homeView.currentPage >= homeView.totalPages) {
					if (homeView.listView.getFooterViewsCount() > 0) {
						homeView.listView.removeFooterView(homeView.footerView);
					}
				} else {
					homeView.galleryHandler.sendEmptyMessage(1);
				}
			}
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
				final int totalItemCount) {
			// Once the first header scrolls off, the icon bar moves to headerRight, and back when
			// the header returns. The child-count checks make each move happen once per crossing.
			lastItem = firstVisibleItem + visibleItemCount;
			if (firstVisibleItem > 0) {
				if (homeView.headerRight.getChildCount() == 0) {
					homeView.headerLeft.removeView(homeView.iconBar);
					homeView.headerRight.addView(homeView.iconBar);
				}
			} else {
				if (homeView.headerRight.getChildCount() > 0) {
					homeView.headerRight.removeView(homeView.iconBar);
					homeView.headerLeft.addView(homeView.iconBar);
				}
			}
		}
	}

	public void removeItem(long taskId) {
		if (boutiqueAdapter != null) {
			boutiqueAdapter.removeById(taskId);
		}
	}

	public void updateDownloadProgress(int type, AppDownloadTaskInfo info) {
		if (listView != null && boutiqueAdapter != null) {
			// The row is found by its task id tag and is null when off screen.
			CircularProgressBar progressBar = (CircularProgressBar) listView.findViewWithTag(info.id);
			boutiqueAdapter.updateProgress(type, info, progressBar);
		}
	}

	/**
	 * null until the first page has loaded.
	 */
	public List<RewardTask> getItems() {
		return (boutiqueAdapter != null) ? boutiqueAdapter.getItems() : null;
	}

	public RewardTask findItemByType(int type) {
		return findItem(type, false);
	}

	public RewardTask findItemById(long id) {
		if (boutiqueAdapter != null) {
			for (int i = 0; i < boutiqueAdapter.getCount(); i++) {
				RewardTask item = (RewardTask) boutiqueAdapter.getItem(i);
				// Only matches items with actionType 0.
				if (item.actionType == 0 && item.taskId == id) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * simpleInfo also requires coins > 0 and no registration. For type 0, items the activity
	 * already holds are skipped.
	 */
	public RewardTask findItem(int type, boolean simpleInfo) {
		if (boutiqueAdapter != null) {
			for (int i = 0; i < boutiqueAdapter.getCount(); i++) {
				RewardTask item = (RewardTask) boutiqueAdapter.getItem(i);
				if (item.actionType == type
						&& (!simpleInfo || (item.coins > 0 && !item.needRegister))
						&& (type != 0 || !activity.containsTaskId(item.taskId))) {
					return item;
				}
			}
		}
		return null;
	}

	private int noticeIndex;
	private ArrayList<LotteryProduct> noticeList = new ArrayList<LotteryProduct>();
	/**
	 * Shows the next notice every 5000 ms, wrapping to 0, and keeps ticking when the list is
	 * empty. noticeList's monitor guards both the list and the index.
	 */
	private Handler noticeHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			synchronized (noticeList) {
				if (noticeIndex < noticeList.size()) {
					showNotice(noticeList.get(noticeIndex));
					noticeIndex++;
					if (noticeIndex >= noticeList.size()) {
						noticeIndex = 0;
					}
				}
			}
			noticeHandler.sendEmptyMessageDelayed(0, 5000);
		}
	};

	public void setNotices(ArrayList<LotteryProduct> list) {
		// A null list keeps the current notices. Only entries with a winner are kept, and the
		// rotation restarts from the first.
		if (list != null) {
			synchronized (noticeList) {
				noticeList.clear();
				for (LotteryProduct p : list) {
					if (p.winner != null) {
						noticeList.add(p);
					}
				}
				noticeIndex = 0;
			}
			if (!noticeHandler.hasMessages(0)) {
				noticeHandler.sendEmptyMessage(0);
			}
		}
	}

	public void showNotice(LotteryProduct product) {
		final TextView notice = (TextView) findViewById(R.id.text);
		findViewById(R.id.dbmNoticeLayout).setTag(product);
		final TextView lastNotice = (TextView) findViewById(R.id.lastText);
		CharSequence text = buildNoticeText(product);
		// The first notice is set plainly; later ones slide in while the previous text slides out.
		if (TextUtils.isEmpty(notice.getText())) {
			notice.setText(text);
		} else {
			lastNotice.setText(notice.getText());
			notice.setText(text);
			final Animation inAnim = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
			final Animation outAnim = AnimationUtils.loadAnimation(activity, R.anim.push_up_out);
			Animation.AnimationListener animListener = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {
					if (inAnim == animation) {
						notice.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					if (outAnim == animation) {
						lastNotice.setVisibility(View.GONE);
					}
				}
			};
			inAnim.setAnimationListener(animListener);
			outAnim.setAnimationListener(animListener);
			notice.startAnimation(inAnim);
			lastNotice.startAnimation(outAnim);
		}
	}

	private CharSequence buildNoticeText(LotteryProduct product) {
		// The winner is read from noticeList at noticeIndex, so this must run while the index
		// still points at product, before the handler advances it.
		String tx = "" + noticeList.get(noticeIndex).winner.getDisplayName() + "" + product.numberPeriods + "" + product.name;
		if (!TextUtils.isEmpty(product.highlight)) {
			return Html.fromHtml(tx + DbmUtils.highlightRed(product.highlight));
		}
		return tx;
	}

	/**
	 * Inserts the bind-phone row at the top; does nothing before the first page.
	 */
	public void addBindPhoneItem() {
		if (boutiqueAdapter != null) {
			RewardTask task = new RewardTask();
			task.actionType = 31;
			task.taskId = 4067;
			task.taskName = "";
			task.description = "为了您帐号的金币安全，请绑定您的手机号码，绑定完成后还可得到2元奖励。";
			task.required = true;
			boutiqueAdapter.addItemFirst(task);
		}
	}

	/**
	 * At most 5 actionType 0 items with coins and no registration, in list order.
	 */
	public ArrayList<RewardTask> getPendingItems() {
		ArrayList<RewardTask> result = new ArrayList<RewardTask>();
		if (boutiqueAdapter != null) {
			int count = 0;
			for (RewardTask task : boutiqueAdapter.getItems()) {
				if (task.actionType == 0 && !task.needRegister && task.coins > 0) {
					result.add(task);
					count++;
					if (count >= 5) {
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Opens the task view on success; errors are silent.
	 */
	public void showAppDetail(long taskId) {
		ServerApi.fetchTaskDetail(taskId, new ApiCallback3<GoodsInfo>(activity) {
			@Override
			public void onSuccessData(GoodsInfo data) {
				GoodsInfo info = (GoodsInfo) data;
				if (info != null) {
					activity.showNewUserTaskView(info);
				}
			}

			@Override
			public void onFailure(HttpFailureException error) {
			}

			@Override
			public void handleResult(DialogMessage dm) {
			}
		});
	}

	/**
	 * A null or empty list shows nothing and leaves dialogShown unchanged. BUTTON_NEGATIVE accepts
	 * the offer: it queues every task, sets the back-press count to the list size and opens the
	 * first task. Any button then animates the score.
	 */
	private void showDownloadDialog(final ArrayList<RewardTask> list) {
		if (list != null && list.size() > 0) {
			dialogShown = true;
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (which == DialogInterface.BUTTON_NEGATIVE) {
						for (int i = 0; i < list.size(); i++) {
							AppDownloadManager.addTask(list.get(i));
						}
						activity.setBackPressCount(list.size());
						showAppDetail(list.get(0).taskId);
						DataPool.incrementRecommendTime();
					}
					animateScore(MyApplication.appHelper.getLastAssets(), MyApplication.appHelper.getAssets());
				}
			};
			// Total reward of all offered tasks, shown in the message.
			int money = 0;
			String name = "";
			for (int i = 0; i < list.size(); i++) {
				RewardTask task = list.get(i);
				name += (i == 0) ? task.taskName : ("" + task.taskName);
				money += task.money;
			}
			String msg = "" + name + "”体验完成后即可轻松得到"
					+ MessageDialog.toBlackHtml(UserInfo.formatMoney(money) + "") + "";
			if (!TextUtils.isEmpty(MyApplication.appHelper.trialNotice)) {
				msg += "";
				msg += MessageDialog.toBlackHtml("" + MyApplication.appHelper.trialNotice);
			}
			CharSequence cs = TextUtils.isEmpty(msg) ? "" : Html.fromHtml(msg);
			MessageDialog.showTitledDialog("", activity, cs, "", "", listener);
		}
	}

	/**
	 * BUTTON_NEGATIVE queues the download. Any other button adds the task id to the saved dislike
	 * ids, once, and persists them.
	 */
	public void showBuyDialog(final RewardTask task) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == DialogInterface.BUTTON_NEGATIVE) {
					AppDownloadManager.addTask(task);
				} else {
					long taskId = task.taskId;
					if (!activity.savedTaskIds.contains(taskId)) {
						activity.savedTaskIds.add(taskId);
						DataPool.saveDislikeIds(activity.savedTaskIds);
					}
				}
			}
		};
		String msg = "" + MessageDialog.toBlackHtml(task.taskName)
				+ "”，只要体验60秒即可轻松得到"
				+ MessageDialog.toBlackHtml(UserInfo.formatMoney(task.money) + "") + "";
		if (!TextUtils.isEmpty(MyApplication.appHelper.trialNotice)) {
			msg += "";
			msg += MessageDialog.toBlackHtml("" + MyApplication.appHelper.trialNotice);
		}
		CharSequence cs = TextUtils.isEmpty(msg) ? "" : Html.fromHtml(msg);
		MessageDialog.showTitledDialog("", activity, cs, "", "", listener);
	}
}
