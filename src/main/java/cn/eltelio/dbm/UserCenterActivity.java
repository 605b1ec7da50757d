/*
 * Shows a user's profile page with avatar, name, id and a cart badge, plus three swipeable tabs
 * for purchase records, winning records and shared orders. The user arrives as JSON in the "user"
 * extra, and every request below reads its userId. Each tab is a pull-to-refresh list built the
 * first time the ViewPager asks for that page, and it loads page 0 at once. Pulling down reloads
 * page 0 and pulling up requests the page number the adapter reports. A response for page 0
 * replaces the rows, while any later page is appended. Between onResume and onPause a periodic
 * tick counts down the draw time on visible purchase rows and reloads page 0 once any countdown
 * reaches zero.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.zqb.timer.IntervalEvent;
import cn.eltelio.zqb.timer.IntervalTimerCenter;
import cn.eltelio.zqb.timer.OnInterval;
import cn.eltelio.app.tools.DataPool;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Date;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.CartItem;
import unnamed.ImageLoader;
import unnamed.JsonParser;
import unnamed.LotteryProduct;
import unnamed.LuckyRecordPage;
import unnamed.NoticeItem;
import unnamed.OrderItem;
import unnamed.PagedOrders;
import unnamed.RewardList;
import unnamed.RewardRecord;
import unnamed.UserInfo;

/**
 * Acts as the click listener for the three tab labels and the head area, and as the periodic tick
 * receiver for purchase-row countdowns.
 */
public class UserCenterActivity extends MyActivity implements View.OnClickListener, OnInterval {

	/**
	 * Parsed in onCreate before any tab exists, so every loader and adapter below can read userId
	 * from it.
	 */
	private UserInfo userInfo;
	/**
	 * Attached to the cart button in onCreate and refreshed from the cart database's count in
	 * onResume and after a new cart row is inserted.
	 */
	private BadgeView cartBadge;
	private TextView buyTab;
	private TextView luckyTab;
	private TextView showTab;
	/**
	 * Underline bars under the tabs; selectTab keeps exactly one of the three visible for
	 * positions 0 to 2.
	 */
	private View buyBar;
	private View luckyBar;
	private View showBar;
	private ViewPager viewPager;
	
	/**
	 * Stays null until the pager first creates page 0, and the field then keeps that same list for
	 * the life of the activity.
	 */
	PullToRefreshListView buyList;
	private UserBuyListAdapter buyAdapter;
	/**
	 * Both directions go through loadBuyRecords; only the page argument differs, 0 for a full
	 * reload or the adapter's page for the next one.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> buyRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadBuyRecords(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadBuyRecords(buyAdapter.getPage());
		}
	};
	/**
	 * Opens the product detail for the tapped purchase record, passing the product id and period
	 * taken from its reward.
	 */
	private AdapterView.OnItemClickListener buyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			RewardRecord who = (RewardRecord)parent.getItemAtPosition(position);
			Intent intent = new Intent(UserCenterActivity.this, ProductDetailActivity.class);
			intent.putExtra("id", who.reward.productId);
			intent.putExtra("numberPeriods", who.reward.numberPeriods);
			UserCenterActivity.this.startActivity(intent);
		}
	};
	/**
	 * Inner ListView of buyList, which onInterval needs to map record indices to the row views
	 * currently on screen.
	 */
	private ListView buyListView;
	
	PullToRefreshListView luckyList;
	UserLuckyAdapter luckyAdapter;
	private AdapterView.OnItemClickListener luckyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LotteryProduct who = (LotteryProduct) parent.getItemAtPosition(position);
			Intent intent = new Intent(UserCenterActivity.this, ProductDetailActivity.class);
			intent.putExtra("id", who.productId);
			intent.putExtra("numberPeriods", who.numberPeriods);
			UserCenterActivity.this.startActivity(intent);
		}
	};
	/**
	 * Both directions fetch winning records for this user; pull-down asks for page 0 and pull-up
	 * for the page the lucky adapter reports.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> luckyRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			ServerApi.fetchDbmUsersZjRecord(userInfo.userId, 0, 
				new ApiCallback3<LuckyRecordPage>(UserCenterActivity.this) {
					@Override
					public void onSuccessData(LuckyRecordPage o) {
						LuckyRecordPage t = (LuckyRecordPage) o;
						// Page 0 replaces the list contents. An empty first page installs the
						// empty-view message instead and leaves the adapter as it was.
						if (t.currentPage == 0) {
							if (t.items == null || t.items.size() == 0) {
								luckyList.setEmptyView(DbmUtils.createEmptyView(UserCenterActivity.this, "他还没有中奖记录哦", ""));
							} else {
								luckyAdapter.setItems(t.items);
							}
						} else {
							luckyAdapter.appendItems(t.items);
						}
						// Once the adapter's page reaches totalPages, for example 3 of 3, only
						// pull-from-start stays enabled, so pulling up can no longer ask for a
						// page past the end.
						if (luckyAdapter.getPage() >= t.totalPages) {
							luckyList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							luckyList.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}

					@Override
					public void onFailure(HttpFailureException e) {
						UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// An end-only mode is put back to BOTH, and a spinner still showing is
						// stopped, whichever way the request ended.
						if (luckyList.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							luckyList.setMode(PullToRefreshBase.Mode.BOTH);
						}
						if (luckyList.isRefreshing()) {
							luckyList.onRefreshComplete();
						}
					}
				});
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Same handling as pull-down; only the requested page differs.
			ServerApi.fetchDbmUsersZjRecord(userInfo.userId, luckyAdapter.getPage(), 
				new ApiCallback3<LuckyRecordPage>(UserCenterActivity.this) {
					@Override
					public void onSuccessData(LuckyRecordPage o) {
						LuckyRecordPage t = (LuckyRecordPage) o;
						if (t.currentPage == 0) {
							if (t.items == null || t.items.size() == 0) {
								luckyList.setEmptyView(DbmUtils.createEmptyView(UserCenterActivity.this, "他还没有中奖记录哦", ""));
							} else {
								luckyAdapter.setItems(t.items);
							}
						} else {
							luckyAdapter.appendItems(t.items);
						}
						if (luckyAdapter.getPage() >= t.totalPages) {
							luckyList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							luckyList.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}

					@Override
					public void onFailure(HttpFailureException e) {
						UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (luckyList.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							luckyList.setMode(PullToRefreshBase.Mode.BOTH);
						}
						if (luckyList.isRefreshing()) {
							luckyList.onRefreshComplete();
						}
					}
				});
		}
	};

	/**
	 * Shared-order tab, created lazily by the pager like the other two lists.
	 */
	PullToRefreshListView showList;
	ShowListAdapter showAdapter;
	private PullToRefreshBase.OnRefreshListener2<ListView> showRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The second argument is always 0L here and page 0 is requested. The response is
			// applied the same way as on the other tabs, with its own empty-view message.
			ServerApi.fetchDbmSdIndex(userInfo.userId, 0L, 0, new ApiCallback3<PagedOrders>(UserCenterActivity.this) {
				@Override
				public void onSuccessData(PagedOrders o) {
					PagedOrders t = (PagedOrders) o;
					if (t.currentPage == 0) {
						if (t.items == null || t.items.size() == 0) {
							showList.setEmptyView(DbmUtils.createEmptyView(UserCenterActivity.this, "该用户还没有晒单哦", ""));
						} else {
							showAdapter.setItems(t.items);
						}
					} else {
						showAdapter.appendItems(t.items);
					}
					if (showAdapter.getPage() >= t.totalPages) {
						showList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						showList.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}

				@Override
				public void onFailure(HttpFailureException e) {
					UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (showList.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
						showList.setMode(PullToRefreshBase.Mode.BOTH);
					}
					if (showList.isRefreshing()) {
						showList.onRefreshComplete();
					}
				}
			});
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Same request as pull-down except for the page, which comes from the show adapter.
			ServerApi.fetchDbmSdIndex(userInfo.userId, 0L, showAdapter.getPage(), new ApiCallback3<PagedOrders>(UserCenterActivity.this) {
				@Override
				public void onSuccessData(PagedOrders o) {
					PagedOrders t = (PagedOrders) o;
					if (t.currentPage == 0) {
						if (t.items == null || t.items.size() == 0) {
							showList.setEmptyView(DbmUtils.createEmptyView(UserCenterActivity.this, "该用户还没有晒单哦", ""));
						} else {
							showAdapter.setItems(t.items);
						}
					} else {
						showAdapter.appendItems(t.items);
					}
					if (showAdapter.getPage() >= t.totalPages) {
						showList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						showList.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}

				@Override
				public void onFailure(HttpFailureException e) {
					UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (showList.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
						showList.setMode(PullToRefreshBase.Mode.BOTH);
					}
					if (showList.isRefreshing()) {
						showList.onRefreshComplete();
					}
				}
			});
		}
	};
	/**
	 * Passes the whole OrderItem as the "show" extra, which compiles only because OrderItem fits
	 * one of Intent's Serializable or Parcelable putExtra overloads.
	 */
	private AdapterView.OnItemClickListener showItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			OrderItem who = (OrderItem)parent.getItemAtPosition(position);
			Intent intent = new Intent(UserCenterActivity.this, ShowDetailActivity.class);
			intent.putExtra("show", who);
			UserCenterActivity.this.startActivity(intent);
		}
	};

	/**
	 * Handed to UserBuyListAdapter for buttons inside each purchase row. It reads the RewardRecord
	 * from the clicked view's tag, so the adapter must tag those views with their record.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final RewardRecord record = (RewardRecord) view.getTag();
			switch (view.getId()) {
			case R.id.userName:
				Intent intent = new Intent(UserCenterActivity.this, UserCenterActivity.class);
				// Opens the winner's own profile by passing winner.toString() as the "user" extra,
				// which onCreate parses as JSON. It then finishes this screen, so Back skips past
				// it.
				intent.putExtra("user", record.reward.winner.toString());
				UserCenterActivity.this.startActivity(intent);
				UserCenterActivity.this.finish();
				break;

			case R.id.shopping:
				// A product already in the cart gets its count raised by defaultCount(buyUnit) and
				// its period set to this record's period. Otherwise a new cart row is inserted
				// from the reward and the badge is refreshed. The cart screen opens in both cases.
				if (ShoppingDbHelper.getInstance().exists(record.reward.productId)) {
					CartItem item = ShoppingDbHelper.getInstance().findByPid(record.reward.productId);
					item.count += CartItem.defaultCount(record.reward.buyUnit);
					item.period = record.reward.numberPeriods;
					ShoppingDbHelper.getInstance().update(item);
				} else {
					CartItem item = new CartItem(record.reward);
					ShoppingDbHelper.getInstance().insert(item);

					cartBadge.b(ShoppingDbHelper.getInstance().count());
				}
				UserCenterActivity.this.startActivity(new Intent(UserCenterActivity.this, ShoppingActivity.class));
				break;

			case R.id.buyNumber:
				// The loading indicator shown here is dismissed in onFinish, after either success
				// or failure.
				showLoading();
				ServerApi.fetchDbmUserCode(record.rewardId, 
					new ApiCallback3<NoticeItem>(UserCenterActivity.this) {
						public void onSuccessData(NoticeItem o) {
							NoticeItem t = (NoticeItem) o;
							// The null check on product comes first, so getStatus is never called on
							// a missing product.
							boolean isVirtual = (record.reward != null && 
									record.reward.getStatus() == 2);
							// The codes dialog gets the fetched NoticeItem and the virtual flag
							// from the record's reward.
							UserNumbersDialog.show(UserCenterActivity.this, t, isVirtual);
						}

						public void onFailure(HttpFailureException e) {
							UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
						}

						public void onFinish() {
							super.onFinish();
							dismissProgressDialog();
						}
					});
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbm_user_center);

		// Without the "user" extra the screen cannot work. The return after finish keeps the rest
		// of setup from reading a null userInfo.
		String json = getIntent().getStringExtra("user");
		if (TextUtils.isEmpty(json)) {
			UIUtils.showToast("用户信息有误");
			finish();
			return;
		}
		// Every later use of userInfo depends on this parse succeeding.
		userInfo = new JsonParser().fromJson(json, UserInfo.class);
		
		((TextView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The header cart button only opens the cart, unlike the row-level shopping button handled
		// in itemClickListener.
		ImageButton shoppingBtn = (ImageButton)findViewById(R.id.shopping);
		shoppingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCenterActivity.this, ShoppingActivity.class));
			}
		});
		cartBadge = DbmUtils.attachBadge(this, shoppingBtn);

		// With an empty avatar value the layout's own head image stays in place.
		if (!TextUtils.isEmpty(userInfo.userIdentity)) {
			ImageLoader.with(this)
				.load(userInfo.userIdentity)
				.placeholder(R.drawable.dbm_head)
				.size(DataPool.dip60, DataPool.dip60)
				.into((ImageView)findViewById(R.id.head));
		}
		// Only when the logged-in id string equals this profile's userId do the head area become
		// clickable and the edit marker appear, so onClick's headLayout case can fire only on
		// one's own profile.
		if (MyApplication.appHelper.userId.equals(String.valueOf(userInfo.userId))) {
		findViewById(R.id.headLayout).setOnClickListener(this);
		findViewById(R.id.headEdit).setVisibility(View.VISIBLE);
		}
		((TextView)findViewById(R.id.userName)).setText(userInfo.getDisplayName());
		((TextView)findViewById(R.id.uid)).setText(String.valueOf(userInfo.userId));

		buyTab = (TextView)findViewById(R.id.buy);
		buyTab.setOnClickListener(this);
		luckyTab = (TextView)findViewById(R.id.lucky);
		luckyTab.setOnClickListener(this);
		showTab = (TextView)findViewById(R.id.show);
		showTab.setOnClickListener(this);
		buyBar = (View)findViewById(R.id.buyBar);
		luckyBar = (View)findViewById(R.id.luckyBar);
		showBar = (View)findViewById(R.id.showBar);

		viewPager = (ViewPager)findViewById(R.id.viewPager);
		// Setting the adapter makes the pager instantiate its first pages, which starts the
		// initial loads.
		viewPager.setAdapter(new TabPagerAdapter());

		// Keeps the tab highlight in step when the user swipes between pages.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
		});
		// Highlights the first tab at startup, since onPageSelected does not fire for the page
		// shown first.
		selectTab(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		cartBadge.b(ShoppingDbHelper.getInstance().count());
		IntervalTimerCenter.getInstance().register(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IntervalTimerCenter.getInstance().unregisterListener(this);
	}

	/**
	 * Loads one page of purchase records, 0 meaning a full reload. It is also called by onInterval
	 * when a draw ends.
	 */
	private void loadBuyRecords(int page) {
		ServerApi.fetchDbmUsersRecord(userInfo.userId, 0, page, 
			new ApiCallback3<RewardList>(UserCenterActivity.this) {
				public void onSuccessData(RewardList o) {
					RewardList t = (RewardList) o;
					// Page 0 replaces the rows, and an empty first page shows the "no records"
					// empty view instead. Later pages are appended.
					if (t.currentPage == 0) {
						if (t.items == null || t.items.size() == 0) {
							buyList.setEmptyView(DbmUtils.createEmptyView(UserCenterActivity.this, "他还没有抢单记录哦", ""));
						} else {
							buyAdapter.setItems(t.items);
						}
					} else {
						buyAdapter.appendItems(t.items);
					}
					L.w("buyAdapter.getPage()=" + buyAdapter.getPage() + " " + (buyAdapter.getPage() >= t.totalPages));
					// For example, with totalPages 2 the adapter reaching page 2 switches the list
					// to pull-down only.
					if (buyAdapter.getPage() >= t.totalPages) {
						buyList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						buyList.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}

				public void onFailure(HttpFailureException e) {
					UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
				}

				public void onFinish() {
					super.onFinish();
					// An end-only mode is restored to BOTH, and a spinner still running is
					// completed after success or failure.
					if (buyList.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
						buyList.setMode(PullToRefreshBase.Mode.BOTH);
					}
					if (buyList.isRefreshing()) {
						buyList.onRefreshComplete();
					}
				}
		});
	}

	/**
	 * Builds one tab's list. It starts in pull-from-start mode, so pulling up is enabled only
	 * after a response reports more pages. The footer labels are set for the end loader only, and
	 * reaching the last row also triggers the refresh listener through BottomRefreshListener.
	 */
	private PullToRefreshListView createPullList(PullToRefreshBase.OnRefreshListener2<ListView> refreshListener,
			AdapterView.OnItemClickListener itemClickListener) {
		PullToRefreshListView list = (PullToRefreshListView)getLayoutInflater().inflate(R.layout.pull_list, null);
		list.setOnRefreshListener(refreshListener);
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		list.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		list.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载更多");
		list.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
		list.setOnItemClickListener(itemClickListener);
		list.setOnLastItemVisibleListener(new BottomRefreshListener(list, refreshListener));
		return list;
	}
	
	/**
	 * Position 0 is purchases, 1 winnings and 2 shared orders. Any other value changes nothing.
	 */
	final void selectTab(int position) {
		switch (position) {
		case 0:
			buyTab.setTextColor(Color.RED);
			luckyTab.setTextColor(Color.GRAY);
			showTab.setTextColor(Color.GRAY);
			buyBar.setVisibility(View.VISIBLE);
			luckyBar.setVisibility(View.INVISIBLE);
			showBar.setVisibility(View.INVISIBLE);
			break;
			
		case 1:
			buyTab.setTextColor(Color.GRAY);
			luckyTab.setTextColor(Color.RED);
			showTab.setTextColor(Color.GRAY);
			buyBar.setVisibility(View.INVISIBLE);
			luckyBar.setVisibility(View.VISIBLE);
			showBar.setVisibility(View.INVISIBLE);
			break;

		case 2:
			buyTab.setTextColor(Color.GRAY);
			luckyTab.setTextColor(Color.GRAY);
			showTab.setTextColor(Color.RED);
			buyBar.setVisibility(View.INVISIBLE);
			luckyBar.setVisibility(View.INVISIBLE);
			showBar.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy:
		default:
			viewPager.setCurrentItem(0);
			break;

		case R.id.lucky:
			viewPager.setCurrentItem(1);
			break;

		case R.id.show:
			viewPager.setCurrentItem(2);
			break;

		// Registered only on the user's own profile (see onCreate), so this opens the profile
		// editing screen just for them.
		case R.id.headLayout:
			startActivity(new Intent(UserCenterActivity.this, CustomActivity.class));
			break;
		}
	}
	
	/**
	 * Has three fixed pages. Each list is built once and cached in its field, so swiping back
	 * re-adds the same view with its loaded data instead of fetching again.
	 */
	final class TabPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			PullToRefreshListView child = null;
			L.w("instantiateItem");
			switch (position) {
			case 1:
				if (luckyList == null) {
					luckyList = createPullList(luckyRefreshListener, luckyItemClickListener);
					// The adapter is set before the first fetch, so the response callback always
					// has an adapter to fill.
					luckyAdapter = new UserLuckyAdapter(UserCenterActivity.this);
					luckyList.setAdapter(luckyAdapter);
					luckyList.setRefreshing();
					luckyRefreshListener.onPullDownToRefresh(luckyList); // PullToRefresh 2.1.1's setRefreshing does not call the listener
				}
				child = luckyList;
				break;
				
			case 2:
				if (showList == null) {
					showList = createPullList(showRefreshListener, showItemClickListener);
					showAdapter = new ShowListAdapter(UserCenterActivity.this);
					showList.setAdapter(showAdapter);
					showList.setRefreshing();
					showRefreshListener.onPullDownToRefresh(showList); // PullToRefresh 2.1.1's setRefreshing does not call the listener
				}
				child = showList;
				break;

			default:
				if (buyList == null) {
					buyList = createPullList(buyRefreshListener, buyItemClickListener);
					// Kept before the adapter is set, because onInterval needs it as soon as
					// buyAdapter is non-null.
					buyListView = (ListView) buyList.getRefreshableView();
					buyAdapter = new UserBuyListAdapter(UserCenterActivity.this, String.valueOf(userInfo.userId), itemClickListener);
					buyList.setAdapter(buyAdapter);
					buyList.setRefreshing();
					buyRefreshListener.onPullDownToRefresh(buyList); // PullToRefresh 2.1.1's setRefreshing does not call the listener
				}
				child = buyList;
				break;
			}
			((ViewPager) view).addView(child);
			return child;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			PullToRefreshListView child = null;
			switch (position) {
			case 1:
				if (luckyList == null) {
					luckyList = createPullList(luckyRefreshListener, luckyItemClickListener);
					luckyAdapter = new UserLuckyAdapter(UserCenterActivity.this);
					luckyList.setAdapter(luckyAdapter);
					luckyList.setRefreshing();
				}
				child = luckyList;
				break;
				
			case 2:
				if (showList == null) {
					showList = createPullList(showRefreshListener, showItemClickListener);
					showAdapter = new ShowListAdapter(UserCenterActivity.this);
					showList.setAdapter(showAdapter);
					showList.setRefreshing();
				}
				child = showList;
				break;

			default:
				if (buyList == null) {
					buyList = createPullList(buyRefreshListener, buyItemClickListener);
					buyListView = (ListView) buyList.getRefreshableView();
					buyAdapter = new UserBuyListAdapter(UserCenterActivity.this, String.valueOf(userInfo.userId), itemClickListener);
					buyList.setAdapter(buyAdapter);
					buyList.setRefreshing();
				}
				child = buyList;
				break;
			}
			((ViewPager) view).removeView(child);
		}
	}

	/**
	 * 定时刷新抢单记录的揭晓倒计时
	 */
	@Override
	public void onInterval(IntervalEvent e) {
		// Nothing to count down until the purchase tab has been created.
		if (buyAdapter == null) return;
		ArrayList<RewardRecord> items = buyAdapter.getItems();
		// Empty or missing data means there are no rows to update.
		if (items == null || items.size() <= 0) return;
		boolean viewHasChanged = false;
		for (int i = 0; i < items.size(); i++) {
			RewardRecord item = items.get(i);
			// Records with a winner, or without a draw time, have no countdown and are skipped.
			if (item.reward.winner != null || 
				TextUtils.isEmpty(item.reward.drawTime)) continue;

			// The absolute draw moment is fixed on the first tick a record is seen, from the
			// tick's clock plus the remaining time. For example, with now = T and remainMillis
			// = 90000, endTime becomes T + 90000. Thirty seconds later the remaining time is
			// recomputed as 60000. Fixing it once stops drift from accumulating across ticks.
			if (item.reward.endTime == null) {
				item.reward.initTimer();
				item.reward.endTime = new Date(e.now.getTime() + item.reward.remainMillis);
			}
			// Once remainMillis has been clamped to 0, this branch is skipped on later ticks.
			// That keeps a finished record from triggering a reload on every tick.
			if (item.reward.remainMillis > 0) {
				long remain = item.reward.endTime.getTime() - e.now.getTime();
				if (remain <= 0) {
					viewHasChanged = true;
					remain = 0;
				}
				item.reward.remainMillis = remain;

				//	只修改倒计时
				int headerViewsCount = buyListView.getHeaderViewsCount();
				// A record's list position is i plus the header count, and its child index is that
				// minus the first visible position. For example, with 1 header, i = 4 and first
				// visible 3, the position is 5 and the child index is 2. Rows outside the visible
				// range are not touched.
				if ((i + headerViewsCount >= buyListView.getFirstVisiblePosition()) && 
					(i + headerViewsCount <= buyListView.getLastVisiblePosition())) {
					View child = buyListView.getChildAt(i + headerViewsCount - buyListView.getFirstVisiblePosition());
					// Only the countdown text of that row is rewritten, so the rest of the list is
					// not rebuilt on every tick.
					TextView resultTime = (TextView)child.findViewById(R.id.resultTime);
					resultTime.setText(DbmUtils.formatCountdown(item.reward.remainMillis));
					resultTime.postInvalidate();
				}
			}
		}
		
		//	有揭晓的则重新加载第一页
		if (viewHasChanged) {
			// Runs at most once per tick, even when several draws end together, and fetches fresh
			// records for the first page.
			loadBuyRecords(0);
		}
	}

	@Override
	protected void onDestroy() {
		L.w("UserCenterActivity onDestroy");
		super.onDestroy();
	}
}
