/*
 * Shows a paged list of reward tasks fetched from requestUrl, with a swipeable banner of the first
 * page's top tasks. refresh starts the first load, and the first page's response builds the
 * banner, list adapter, footer and listeners. Later pages are requested when ListScrollListener
 * posts message 1 to scrollHandler. scrollHandler also drives the banner loop with message 0:
 * touches pause and resume that loop, and window attachment stops and restarts it. Taps on banner
 * items and on list rows both end in openAppDetail.
 */
package cn.eltelio.account.view;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.AppListAdapter;
import cn.eltelio.zqb.BannerAdapter;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.AppCache;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import unnamed.DialogMessage;
import unnamed.RewardTask;
import unnamed.RewardTaskPage;

/**
 * Screen listing reward tasks page by page, with a banner gallery built from the first page's top
 * tasks. Its lifecycle callbacks do nothing; the banner loop runs only while the view is attached.
 */
public final class SuperRewardView extends RelativeLayout implements AdapterView.OnItemClickListener, LifecycleCallback {

	MainActivity activity;
	private boolean showIcons = true;
	private RelativeLayout rootLayout;
	ListView listView;
	private AppListAdapter appAdapter;
	BannerAdapter adAdapter;
	/**
	 * Set while a page request is in flight and cleared on every callback path. It stops refresh
	 * and message 1 from starting a second request.
	 */
	private boolean loading = false;

	/**
	 * Set only when a non-null page arrives, so refresh can retry after a failed first load but
	 * does nothing afterwards.
	 */
	private boolean hasLoaded = false;
	/**
	 * Both are overwritten from each response, and ListScrollListener compares them to decide
	 * whether another page exists.
	 */
	int currentPage = 1;
	int totalPages = 1;
	private String requestUrl;
	View moreFooter;

	public SuperRewardView(final MainActivity activity, String requestUrl) {
		super(activity);
		this.activity = activity;
		this.requestUrl = requestUrl;
		rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.appview, this);

		listView = (ListView) rootLayout.findViewWithTag("listView");
		LinearLayout appviewHead = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.appview_head, null);
		// The header sits above the task rows, so onItemClick shifts click positions by the header
		// count.
		listView.addHeaderView(appviewHead);

		// title bar
		TextView titleBar = (TextView) rootLayout.findViewById(R.id.titleBar_text);
		titleBar.setText("超级奖励");
		rootLayout.findViewById(R.id.titleBar_leftBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.removeGroupView(SuperRewardView.this);
			}
		});
		ImageButton rightBtn = (ImageButton) rootLayout.findViewById(R.id.titleBar_rightBtn);
		rightBtn.setImageResource(R.drawable.ic_btn_search);
		rightBtn.setVisibility(View.INVISIBLE);
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startSearch();
			}
		});
	}

	@Override
	public void onStart() {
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
		// The banner loop restarts only when a banner exists and no tick is pending, so
		// reattaching doesn't run two loops.
		if (adAdapter != null && !scrollHandler.hasMessages(0)) {
			scrollHandler.sendEmptyMessageDelayed(0, 4000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping the pending tick stops the loop while the view is off the window.
		scrollHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	private MyGallery adGallery;
	LinearLayout dotContainer;
	View barProgress;
	private RelativeLayout adLayout;

	private void setupDots(int numOfDot) {
		// A single banner gets no dots and keeps the bar's layout width; the selected listener
		// also skips that case.
		if (numOfDot <= 1) {
			return;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenScal.dip2px(10.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

		params.leftMargin = 5;
		params.rightMargin = 5;
		for (int i = 0; i < numOfDot; i++) {
			ImageView imageView = new ImageView(activity);
			imageView.setImageResource(i == 0 ? R.drawable.circle : R.drawable.circle_gray);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			dotContainer.addView(imageView, params);
		}

		// The bar spans one slot of the screen width, e.g. 1080 px over 4 banners is 270 px,
		// matching the slide distance in the selected listener.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenScal.getScreenWidth() / numOfDot, ViewGroup.LayoutParams.MATCH_PARENT);
		barProgress.setLayoutParams(layoutParams);
	}

	int currentAdIndex;
	// 用于自动滚动，当用户点击滚动时，暂停滚动
	Handler scrollHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 is only posted once adAdapter is set. It advances the banner one item when
			// the banner is visible and always reschedules itself, so the loop runs until
			// removeMessages(0).
			case 0:
				// 自动循环逻辑

				if (adAdapter.getCount() > 1 && adGallery != null && adGallery.isShown()) {
					// 设置一张主图
					adGallery.setSelection(adGallery.getSelectedItemPosition() + 1);
				}
				// 发送延时消息
				scrollHandler.sendEmptyMessageDelayed(0, 4000);
				break;
			case 1:
				// Message 1 asks for the page after currentPage unless a request is already
				// running.
				if (!loading) {
					loadPage(currentPage + 1);
				}
				break;
			}
		}
	};

	private void setFooterLoading(boolean state) {
		if (moreFooter != null) {
			if (state) {
				moreFooter.findViewWithTag("loadprogress").setVisibility(View.VISIBLE);
				moreFooter.findViewWithTag("updataimage").setVisibility(View.GONE);
				((TextView) moreFooter.findViewWithTag("moretext")).setText("加载中...");
			} else {
				moreFooter.findViewWithTag("loadprogress").setVisibility(View.GONE);
				moreFooter.findViewWithTag("updataimage").setVisibility(View.VISIBLE);
				((TextView) moreFooter.findViewWithTag("moretext")).setText("下拉加载");
			}
		}
	}

	public void refresh() {
		// This does anything only before the first successful load. It then requests currentPage,
		// which stays 1 until a response arrives.
		if (!hasLoaded && !loading) {
			activity.showLoading();
			loadPage(currentPage);
		}
	}

	private void loadPage(int page) {
		loading = true;
		ApiCallback3<RewardTaskPage> callback = new ApiCallback3<RewardTaskPage>(activity) {

			@Override
			public void onSuccessData(RewardTaskPage responseBody) {
				RewardTaskPage result = (RewardTaskPage) responseBody;

				if (result != null) {
					hasLoaded = true;
					L.i("加载成功页面=" + result.currentPage + ", 总页面=" + result.totalPages);
					currentPage = result.currentPage;
					totalPages = result.totalPages;
					// Task ids the response lists as dismissed are deleted from AppCache before
					// any rows are built.
					if (result.dismissedIds != null) {
						for (long id : result.dismissedIds) {
							L.i("要删除的应用缓存ID:" + id);
							AppCache.delete(id);
						}
					}

					// A first-page response rebuilds the banner and installs a new list adapter,
					// replacing any rows shown. Later pages append to the existing adapter.
					if (currentPage <= 1) {
						// 广告
						if (result.topTaskList != null && result.topTaskList.length > 0) {
							L.i("adItems.length=" + result.topTaskList.length);
							adLayout = (RelativeLayout) rootLayout.findViewById(R.id.adLayout);
							adLayout.setVisibility(View.VISIBLE);
							adGallery = (MyGallery) adLayout.findViewById(R.id.gallery);
							final int numOfDot = result.topTaskList.length;
							adGallery.setOnItemSelectedListener(new AdGalleryItemSelectedListener(SuperRewardView.this, numOfDot));

							dotContainer = (LinearLayout) adLayout.findViewById(R.id.imgDotProgress);
							barProgress = (View) adLayout.findViewById(R.id.imgBarProgress);
							setupDots(numOfDot);
							adAdapter = new BannerAdapter(activity, result.topTaskList);
							adGallery.setAdapter(adAdapter);
							adGallery.setAnimationDuration(1500);
							adGallery.setOnItemClickListener(new AdGalleryItemClickListener(SuperRewardView.this));
							// Selection starts at 300, which the selected listener folds with
							// modulo, e.g. 300 % 3 = 0 lights the first dot.
							adGallery.setSelection(300);
							adGallery.setLongClickable(false);
							adGallery.setOnTouchListener(new AdGalleryTouchListener(SuperRewardView.this));
							// 自动滚动
							scrollHandler.sendEmptyMessageDelayed(0, 4000);
						}

						appAdapter = new AppListAdapter(activity, showIcons);
						appAdapter.disableProgress();
						appAdapter.setItemListener(new AppItemClickCallback(SuperRewardView.this));
						final ArrayList<RewardTask> newItems = DataPool.filterTasks(result.taskList);
						appAdapter.addItems(newItems);
						// The footer is added only when more pages remain and none is attached.
						// Passing false makes it unselectable, so taps on it don't reach
						// onItemClick.
						if (currentPage < totalPages && listView.getFooterViewsCount() == 0) {
							moreFooter = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
							moreFooter.setBackgroundResource(R.drawable.more_bg);
							ImageView imageView = (ImageView) moreFooter.findViewWithTag("updataimage");
							imageView.setImageResource(R.drawable.update);
							ProgressBar moreProgress = (ProgressBar) moreFooter.findViewWithTag("loadprogress");
							moreProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
							listView.addFooterView(moreFooter, null, false);
						}
						listView.setAdapter(appAdapter);
						listView.setOnScrollListener(new ListScrollListener(SuperRewardView.this));
						listView.setOnItemClickListener(SuperRewardView.this);
						activity.dismissProgressDialog();
					} else {
						// Later pages reset the footer to its idle text before appending, and the
						// footer is removed once the last page has arrived.
						setFooterLoading(false);
						final ArrayList<RewardTask> newItems = DataPool.filterTasks(result.taskList);
						appAdapter.addItems(newItems);
						if (currentPage >= totalPages) {
							listView.removeFooterView(moreFooter);
						}
					}
				}
				// Cleared even for a null result, so the next scroll or refresh can request again.
				loading = false;
			}

			@Override
			public void handleResult(DialogMessage msg) {
				// A DialogMessage result is shown as a toast. The dialog and footer are reset and
				// loading is cleared before the base handling runs.
				UIUtils.showToast(msg.message);
				activity.dismissProgressDialog();
				loading = false;
				setFooterLoading(false);
				super.handleResult(msg);
			}

			@Override
			public void onFailure(HttpFailureException error) {
				UIUtils.showToast(error.getMessage());
				activity.dismissProgressDialog();
				loading = false;
				setFooterLoading(false);
			}
		};

		// The footer shows its spinner only once DataPool is initialized; the request is sent
		// either way.
		if (DataPool.initialized) {
			setFooterLoading(true);
		}
		ServerApi.fetchPage(requestUrl, page, callback);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
		int headerCount = ((ListView) parent).getHeaderViewsCount();
		// Header rows come before the tasks, so positions are shifted and clamped into the
		// adapter's range, e.g. with one header a tap at 0 gives -1, clamped to task 0.
		position -= headerCount;
		if (position < 0) {
			position = 0;
		} else if (position >= appAdapter.getCount()) {
			position = appAdapter.getCount() - 1;
		}
		final RewardTask appItem = (RewardTask) appAdapter.getItem(position);
		openAppDetail(appItem);
	}

	void openAppDetail(RewardTask appItem) {
		activity.handleTask(appItem);
	}
}
