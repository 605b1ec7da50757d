/*
 * Shows one product period's details, pages in its buyer list, runs a countdown while the result
 * is being worked out, and lets the user put a quantity into the cart or buy at once. onCreate
 * reads the id and optional period from the intent, wires the views and calls loadProductDetail,
 * whose success callback stores product, fills the screen and fetches the first page of buyers.
 * Later pages come from pull-up refresh or from a touch poll that fires once the sign view scrolls
 * into sight, with hasMore blocking duplicate requests. For status 1 the activity registers with
 * IntervalTimerCenter, and onInterval reloads the detail when a running countdown ends. The
 * quantity dialog is built once and reused, and its listeners and CountInputWatcher find the
 * edited CartItem through view tags.
 */
package cn.eltelio.dbm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.zqb.timer.IntervalEvent;
import cn.eltelio.zqb.timer.IntervalTimerCenter;
import cn.eltelio.zqb.timer.OnInterval;
import cn.eltelio.app.tools.DataPool;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jauker.widget.BadgeView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kf156.application.MyActivity;
import kf156.view.FullListView;
import kf156.widget.autoslide.AutoSlideView;

import unnamed.BulletinPage;
import unnamed.CartItem;
import unnamed.DialogMessage;
import unnamed.ImageLoader;
import unnamed.NoticeItem;
import unnamed.Product;
import unnamed.UserDetail;

/**
 * 商品详情
 */
public class ProductDetailActivity extends MyActivity implements OnClickListener, OnInterval {

	/**
	 * Product id from the intent; -1 means it is absent, and onCreate then finishes. Every fetch
	 * and the lucky-user list use it, so those work before product has loaded.
	 */
	long productId;
	/**
	 * Replaced by each successful detail load and null until the first one. The add, buy,
	 * showProduct and showNext clicks check it, while the pull-up handler and onInterval read it
	 * directly.
	 */
	Product product;
	AutoSlideView autoSlideView;
	BuyUserAdapter joinUserAdapter;
	private BadgeView badgeView;
	PullToRefreshScrollView scrollView;
	/**
	 * Stops detail requests from overlapping: set before the fetch and cleared in its onFinish,
	 * whether the call succeeded or failed.
	 */
	boolean isLoading;

	/**
	 * Period sent with the detail request; 0 when the intent carries no numberPeriods.
	 */
	private int periods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbm_product_detail);
		// MainActivity's shop-product task (action 29) puts the id under its own key "".
		productId = getIntent().getLongExtra("id", getIntent().getLongExtra("", -1));
		if (productId == -1) {
			UIUtils.showToast("获取奖品详情出错");
			finish();
			return;
		}
		periods = getIntent().getIntExtra("numberPeriods", 0);
		((TextView) findViewById(R.id.back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton shopping = (ImageButton) findViewById(R.id.shopping);
		shopping.setOnClickListener(this);
		// attachBadge returns the badge placed on the cart button; onResume and the dialog's add
		// and buy handlers update it.
		badgeView = DbmUtils.attachBadge(this, shopping);

		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		// Only pull-down is enabled, and it reruns loadProductDetail; the labels set below go to
		// the end loading layout.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		scrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		scrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		scrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");

		PullToRefreshBase.OnRefreshListener2<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadProductDetail();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Fetches the adapter's current page of buyers for the shown period, so product
				// must already be loaded because its currentPeriod is read here.
				ServerApi.fetchDbmUserRecord(productId, product.currentPeriod, joinUserAdapter.getPage(), new ApiCallback3<BulletinPage>(ProductDetailActivity.this) {
					@Override
					public void onSuccessData(final BulletinPage result) {
						BulletinPage bulletinPage = (BulletinPage) result;
						joinUserAdapter.appendItems(bulletinPage.bulletins);
						// A page number at or beyond totalPages means the last page is in, so
						// paging stops and the footer hides. For example, page 3 of 3 hides it and
						// page 2 of 3 keeps it.
						if (joinUserAdapter.getPage() >= bulletinPage.totalPages) {
							hasMore = false;
							loadMoreView.setVisibility(View.GONE);
						} else {
							hasMore = true;
							loadMoreView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void handleResult(DialogMessage msg) {
						super.handleResult(msg);
						hasMore = true;
					}

					@Override
					public void onFailure(HttpFailureException e) {
						hasMore = true;
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (scrollView.isRefreshing()) {
							scrollView.onRefreshComplete();
						}
					}

				});
			}
		};
		scrollView.setOnRefreshListener(refreshListener);
		((ScrollView) scrollView.getRefreshableView()).setOnTouchListener(new ScrollEndListener(scrollView, refreshListener));

		autoSlideView = (AutoSlideView) findViewById(R.id.autoSlideView);
		autoSlideView.setAspectRatio(720, 384);
		autoSlideView.setPlaceholder(R.drawable.dbm_product_info_default);

		LinearLayout lastLucky = (LinearLayout) findViewById(R.id.lastLucky);
		lastLucky.setOnClickListener(this);

		LinearLayout showProduct = (LinearLayout) findViewById(R.id.showProduct);
		showProduct.setOnClickListener(this);

		Button addShopping = (Button) findViewById(R.id.addShopping);
		addShopping.setOnClickListener(this);

		Button buy = (Button) findViewById(R.id.buy);
		buy.setOnClickListener(this);

		((Button) findViewById(R.id.showNext)).setOnClickListener(this);

		// Holds buyer records across pages; its page counter is passed to every fetchDbmUserRecord
		// call.
		joinUserAdapter = new BuyUserAdapter(this);
		FullListView gv = (FullListView) findViewById(R.id.joinUsers);
		gv.setAdapter(joinUserAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are UserDetail objects, and each is handed to UserCenterActivity in its
				// string form under "user".
				UserDetail userDetail = (UserDetail) parent.getItemAtPosition(position);
				Intent it = new Intent(ProductDetailActivity.this, UserCenterActivity.class);
				it.putExtra("user", userDetail.toString());
				startActivity(it);
			}
		});
		// The footer is shown while more buyer pages exist; signView is the marker whose on-screen
		// position the touch poll checks.
		loadMoreView = findViewById(R.id.loadMore);
		signView = findViewById(R.id.sign);
		((ScrollView) scrollView.getRefreshableView()).setOnTouchListener(scrollPollListener);
		// A View keeps one OnTouchListener, so the listener installed just before this replaces
		// the ScrollEndListener and scroll paging runs through scrollPollListener. This call
		// starts the first load, and its success callback fetches the buyer list.
		loadProductDetail();
	}

	View loadMoreView, signView;
	/**
	 * True only while another buyer page may exist and no page request is in flight. The poll
	 * clears it before fetching, so repeated polls start at most one request.
	 */
	boolean hasMore;
	
	/**
	 * Once the finger lifts, polls until the scroll stops moving and loads more buyers when the
	 * sign view is on screen. onTouch returns false, so the scroll view still handles every touch.
	 */
	OnTouchListener scrollPollListener = new OnTouchListener() {
		// Scroll offset seen at the previous poll; an unchanged value ends the polling.
		int lastScrollY = 0;
		int pollMessageWhat = -9983761;
		Handler pollHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				View v = (View) msg.obj;
				if (msg.what == pollMessageWhat) {
					if (lastScrollY != v.getScrollY()) {
						// 移动距离如果不一样，表示滑动没停止，继续重复本线程
						pollHandler.sendMessageDelayed(pollHandler.obtainMessage(pollMessageWhat, v), 5);
						lastScrollY = v.getScrollY();
					}
					// The load check runs on every poll, whether the view is still moving or not.
					// The sign is on screen when its top in window coordinates is at or above the
					// scroll view's bottom edge. For example, a scroll view at top 200 with height
					// 1000 gives an edge of 1200, so a sign at 1150 starts a load and one at 1300
					// does not.
					signView.getLocationInWindow(signLocation);
					scrollView.getLocationInWindow(scrollViewLocation);
					if (hasMore && signLocation[1] <= scrollViewLocation[1] + scrollView.getHeight()) {
						L.w("加载更多");

						// Cleared before the request so later polls skip loading until a callback
						// sets it again.
						hasMore = false;
						ServerApi.fetchDbmUserRecord(productId, product.currentPeriod, joinUserAdapter.getPage(), new ApiCallback3<BulletinPage>(ProductDetailActivity.this) {
							@Override
							public void onSuccessData(final BulletinPage result) {
								BulletinPage bulletinPage = (BulletinPage) result;
								joinUserAdapter.appendItems(bulletinPage.bulletins);
								if (joinUserAdapter.getPage() >= bulletinPage.totalPages) {
									hasMore = false;
									loadMoreView.setVisibility(View.GONE);
								} else {
									hasMore = true;
									loadMoreView.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void handleResult(DialogMessage msg) {
								super.handleResult(msg);
								hasMore = true;
							}

							@Override
							public void onFailure(HttpFailureException e) {
								hasMore = true;
							}

							@Override
							public void onFinish() {
								super.onFinish();
								if (scrollView.isRefreshing()) {
									scrollView.onRefreshComplete();
								}
							}

						});
					}
				}
			}

		};
		int[] signLocation = new int[2];
		int[] scrollViewLocation = new int[2];

		// Only ACTION_UP starts work and passes the touched view along as the message object; the
		// other actions need nothing.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 手指弹起时，发送消息任务，检查是否滑动停止
				pollHandler.sendMessageDelayed(pollHandler.obtainMessage(pollMessageWhat, v), 5);
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
			}
			return false;
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		badgeView.b(ShoppingDbHelper.getInstance().count());
	}

	/**
	 * Requests the product for productId and periods and, on success, renders images, status,
	 * counts, the winner or computing section and the period banner, then reloads page one of the
	 * buyer list. A second call while one is running returns at once.
	 */
	public void loadProductDetail() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		showLoading();
		ServerApi.fetchDbmOrderDetail(productId, periods, new ApiCallback3<Product>(this) {
			@Override
			public void onSuccessData(final Product result) {
				Product product = (Product) result;
				ProductDetailActivity.this.product = product;
				// A null result leaves the screen unchanged and product null, so the clicks that
				// check product do nothing.
				if (ProductDetailActivity.this.product != null) {
					// 有图片
					if (!TextUtils.isEmpty(ProductDetailActivity.this.product.images)) {
						// 显示图片
						ArrayList<String> images = new ArrayList<String>();
						// Each comma-separated part becomes one slide; for example "a.jpg,b.jpg"
						// gives two.
						String[] imagArray = ProductDetailActivity.this.product.images.split(",");
						for (String s : imagArray) {
							images.add(s);
						}
						autoSlideView.setImagesWithClickListener(images, new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							}
						});
					} else {
						autoSlideView.setVisibility(View.GONE);
					}
					ImageView titleLeft = (ImageView) findViewById(R.id.titleLeft);
					titleLeft.setVisibility(View.VISIBLE);
					switch (product.getStatus()) {
					default:
						titleLeft.setVisibility(View.GONE);
						break;
					case 0:
						titleLeft.setImageResource(R.drawable.dbm_todo);
						break;
					case 1:
						titleLeft.setImageResource(R.drawable.dbm_doing);
						break;
					case 2:
						titleLeft.setImageResource(R.drawable.dbm_done);
						break;
					}
					TextView title = (TextView) findViewById(R.id.title);
					// For example, period 5 and name Phone give "(第5期)Phone". With a highlight,
					// the text is rendered as HTML with the highlightRed markup appended.
					String strTitle = "(第" + product.currentPeriod + "期)" + product.name;
					title.setText(TextUtils.isEmpty(product.highlight) ? strTitle : Html.fromHtml(strTitle + DbmUtils.highlightRed(product.highlight)));

					TextView totalCount = (TextView) findViewById(R.id.totalCount);
					totalCount.setText("总共需要：" + product.totalCount);

					TextView joinCount = (TextView) findViewById(R.id.joinCount);
					joinCount.setText("已经参与：" + product.joinCount);

					TextView remainCount = (TextView) findViewById(R.id.remainCount);
					// For example, a total of 100 with 37 joined shows 剩余：63 and a bar at 37 of
					// 100.
					remainCount.setText("剩余：" + (product.totalCount - product.joinCount));

					ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
					progress.setMax(product.totalCount);
					progress.setProgress(product.joinCount);
					// 根据状态隐藏不同布局
					if (product.getStatus() == 2) {
						// 显示中奖用户
						findViewById(R.id.luckyUserLayout).setVisibility(View.VISIBLE);
						// Shared by the head image and the name to open the winner's user center;
						// it reads the field product at the time of the click.
						OnClickListener bidClickListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 中奖用户详情
								Intent it = new Intent(ProductDetailActivity.this, UserCenterActivity.class);
								it.putExtra("user", ProductDetailActivity.this.product.luckyUser.toString());
								startActivity(it);
							}
						};
						ImageView luckyHead = (ImageView) findViewById(R.id.luckyHead);
						// Without an identity, the head keeps the image from the layout.
						if (!TextUtils.isEmpty(product.luckyUser.userIdentity)) {
							ImageLoader.with(ProductDetailActivity.this).load(product.luckyUser.userIdentity).placeholder(R.drawable.dbm_head).resize(DataPool.dip55, DataPool.dip55).into(luckyHead);
						}
						luckyHead.setOnClickListener(bidClickListener);
						TextView luckyUserName = (TextView) findViewById(R.id.luckyUserName);
						luckyUserName.setText(ProductDetailActivity.this.product.luckyUser.getDisplayName());
						luckyUserName.setOnClickListener(bidClickListener);
						
						TextView buyCount = (TextView) findViewById(R.id.buyCount);
						buyCount.setText(String.valueOf(product.luckyUser.bindCount));
						TextView luckyUserNumbers = (TextView) findViewById(R.id.luckyUserNumbers);
						luckyUserNumbers.setVisibility(View.VISIBLE);
						luckyUserNumbers.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showLoading();
								// Fetches the winner's numbers by luckyUser.pid for
								// UserNumbersDialog. The product in the flag below is the local
								// captured from onSuccessData, whose status was 2 when this
								// listener was set, so the flag is true.
								ServerApi.fetchDbmUserCode(ProductDetailActivity.this.product.luckyUser.pid, new ApiCallback3<NoticeItem>(ProductDetailActivity.this) {
									@Override
									public void onSuccessData(final NoticeItem result) {
										NoticeItem noticeItem = (NoticeItem) result;
										UserNumbersDialog.show(ProductDetailActivity.this, noticeItem, product.getStatus() == 2);
									}

									@Override
									public void onFailure(HttpFailureException e) {
										UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
									}

									@Override
									public void onFinish() {
										super.onFinish();
										ProductDetailActivity.this.dismissProgressDialog();
									}

								});
							}
						});

						TextView buyTime = (TextView) findViewById(R.id.buyTime);
						buyTime.setText(product.luckyUser.getDecodedBankToken());

						TextView resultTime = (TextView) findViewById(R.id.resultTime);
						resultTime.setText(product.luckyUser.getResultTime());
						// With the result known, the winner layout replaces the computing layout
						// and its image.
						findViewById(R.id.imgJx).setVisibility(View.GONE);
						findViewById(R.id.luckyLayout).setVisibility(View.VISIBLE);
						findViewById(R.id.jxLayout).setVisibility(View.GONE);
						TextView luckyNubmer = (TextView) findViewById(R.id.luckyNubmer);
						luckyNubmer.setText(product.luckyUser.realName);
						((ImageView) findViewById(R.id.chakan)).setOnClickListener(ProductDetailActivity.this);
					} else if (product.getStatus() == 1) {
						// 结果计算中，显示计算中布局
						findViewById(R.id.luckyUserLayout).setVisibility(View.VISIBLE);
						((ImageView) findViewById(R.id.luckyHead)).setImageResource(R.drawable.dbm_head);
						((TextView) findViewById(R.id.luckyUserName)).setText(R.string.unknown);
						((TextView) findViewById(R.id.buyCount)).setText(R.string.unknown);
						((TextView) findViewById(R.id.luckyUserNumbers)).setVisibility(View.GONE);
						((TextView) findViewById(R.id.buyTime)).setText(R.string.unknown);
						((TextView) findViewById(R.id.resultTime)).setText(R.string.unknown);

						findViewById(R.id.imgJx).setVisibility(View.VISIBLE);
						findViewById(R.id.luckyLayout).setVisibility(View.GONE);
						findViewById(R.id.jxLayout).setVisibility(View.VISIBLE);
						// Subscribes to timer ticks; onInterval then drives the countdown and
						// reloads when it finishes.
						IntervalTimerCenter.getInstance().register(ProductDetailActivity.this);
					} else {
						// 隐藏中奖用户
						findViewById(R.id.luckyUserLayout).setVisibility(View.GONE);
					}
					// Tapping it opens ProductInfoActivity; it is hidden when there is no info
					// text.
					LinearLayout productDetail = (LinearLayout) findViewById(R.id.productDetail);
					productDetail.setOnClickListener(ProductDetailActivity.this);
					if (TextUtils.isEmpty(product.info)) {
						productDetail.setVisibility(View.GONE);
					}

					TextView numberPeriods = (TextView) findViewById(R.id.numberPeriods);
					// The default banner names the latest period; the sold-out case below
					// overwrites it.
					numberPeriods.setText("[第" + ProductDetailActivity.this.product.latestPeriod + "期火热进行中]");
					if (ProductDetailActivity.this.product.currentPeriod == ProductDetailActivity.this.product.latestPeriod) {
						// This is the latest period and every share is taken, so no next period
						// can be offered: progress and showNext are hidden and a pause message is
						// shown.
						if (ProductDetailActivity.this.product.joinCount == ProductDetailActivity.this.product.totalCount) {
							findViewById(R.id.nowLayout).setVisibility(View.GONE);
							findViewById(R.id.nextLayout).setVisibility(View.VISIBLE);

							findViewById(R.id.progressLayout).setVisibility(View.GONE);
							numberPeriods.setText("本商品销售期数已经到，暂停投注。");
							findViewById(R.id.showNext).setVisibility(View.GONE);
						} else {
							// 当前进行期和最新期一致，显示进度
							findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
							findViewById(R.id.nowLayout).setVisibility(View.VISIBLE);
							findViewById(R.id.nextLayout).setVisibility(View.GONE);
						}

					} else {
						// 只有最新期才有进度，其他时候显示下一期
						findViewById(R.id.nowLayout).setVisibility(View.GONE);
						findViewById(R.id.nextLayout).setVisibility(View.VISIBLE);

						findViewById(R.id.progressLayout).setVisibility(View.GONE);
					}

					// 在成功后启动 加载用户列表
					joinUserAdapter.clear();
					// The list is cleared before page one so a pull-down reload does not add the
					// same buyers again; the callback matches the paging handlers.
					ServerApi.fetchDbmUserRecord(productId, ProductDetailActivity.this.product.currentPeriod, joinUserAdapter.getPage(), new ApiCallback3<BulletinPage>(ProductDetailActivity.this) {
						@Override
						public void onSuccessData(final BulletinPage result) {
							BulletinPage bulletinPage = (BulletinPage) result;
							joinUserAdapter.appendItems(bulletinPage.bulletins);
							if (joinUserAdapter.getPage() >= bulletinPage.totalPages) {
								hasMore = false;
								loadMoreView.setVisibility(View.GONE);
							} else {
								hasMore = true;
								loadMoreView.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void handleResult(DialogMessage msg) {
							super.handleResult(msg);
							hasMore = true;
						}

						@Override
						public void onFailure(HttpFailureException e) {
							hasMore = true;
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (scrollView.isRefreshing()) {
								scrollView.onRefreshComplete();
							}
						}
					});
				}
			}

			@Override
			public void onFailure(HttpFailureException e) {
				// A failed detail fetch leaves the previous content on screen.
				UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Clears the guard and closes the loading dialog and any pull indicator, whatever
				// the outcome.
				isLoading = false;
				ProductDetailActivity.this.dismissProgressDialog();
				if (scrollView.isRefreshing()) {
					scrollView.onRefreshComplete();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Add and buy open the quantity dialog only after a product has loaded. chakan and
		// productDetail get this listener only inside the success callback, once a product has
		// been shown, so they read it without a check.
		switch (v.getId()) {
		case R.id.addShopping:
			if (product != null) {
				showCountDialog(false);
			}
			break;
		case R.id.buy:
			if (product != null) {
				showCountDialog(true);
			}
			break;
		case R.id.shopping:
			startActivity(new Intent(this, ShoppingActivity.class));
			break;
		case R.id.chakan:
			Intent cal = new Intent(this, CalActivity.class);
			cal.putExtra("id", product.productId);
			startActivity(cal);
			break;
		case R.id.lastLucky:
			Intent it = new Intent(this, LuckyUserListActivity.class);
			// Uses the intent id, so this works even before the detail has loaded.
			it.putExtra("id", productId);
			startActivity(it);
			break;
		case R.id.showProduct:
			if (product != null) {
				Intent it2 = new Intent(this, UserShowListActivity.class);
				it2.putExtra("id", product.productId);
				startActivity(it2);
			}
			break;
		case R.id.productDetail:
			Intent it3 = new Intent(this, ProductInfoActivity.class);
			it3.putExtra("info", product.info);
			startActivity(it3);
			break;
		case R.id.showNext:
			if (product != null) {
				// Opens the next period's product in a new screen and closes this one, so back
				// does not return here.
				Intent it4 = new Intent(this, ProductDetailActivity.class);
				it4.putExtra("id", product.nextId);
				startActivity(it4);
				finish();
			}
			break;
		}
	}

	@Override
	public void onInterval(IntervalEvent e) {
		boolean isDone = false;
		// On the first tick, endDate is derived from the product's start and end times; later
		// ticks reuse it.
		if (product.endDate == null) {
			//setRemainTime---start
			if (TextUtils.isEmpty(product.startTime) || TextUtils.isEmpty(product.endTime)) {
				product.remainMillis = 0;
			} else {
				// Both times are digit strings in this pattern, and any parse failure gives a zero
				// remainder.
				SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSS");
				long millis1 = 0;
				long millis2 = 0;
				boolean fail = false;
				try {
					millis1 = f.parse(product.startTime).getTime();
					millis2 = f.parse(product.endTime).getTime();
				} catch (ParseException e1) {
					e1.printStackTrace();
					fail = true;
				}
				if (fail) {
					product.remainMillis = 0;
				} else {
					if (millis2 < millis1) {
						// The remainder is startTime minus endTime when startTime is the later
						// one, and zero otherwise. For example, a start 30000 ms after the end
						// gives 30000, so endDate becomes now plus 30 s.
						product.remainMillis = millis1 - millis2;
					} else {
						product.remainMillis = 0;
					}
				}
			}
			//setRemainTime---end

			product.endDate = new Date(e.now.getTime() + product.remainMillis);
		}
		// Counts down against the fixed endDate, so uneven spacing between ticks does not add up.
		// At or past endDate the remainder becomes 0 and isDone is set. A zero remainder skips
		// this block, so isDone stays false and no reload follows.
		if (product.remainMillis > 0) {
			long count = product.endDate.getTime() - e.now.getTime();
			isDone = count <= 0;
			product.remainMillis = isDone ? 0 : count;
		}
		((TextView) findViewById(R.id.remainTime)).setText(DbmUtils.formatCountdown(product.remainMillis));
		if (isDone) {
			// Stops the ticks before reloading, so the fresh status decides whether to register
			// again.
			IntervalTimerCenter.getInstance().unregisterListener(this);
			loadProductDetail();
		}
	}

	/**
	 * Built on first use and then reused; each show binds a fresh CartItem through view tags.
	 */
	private Dialog countDialog;

	private void showCountDialog(boolean isBuy) {
		if (countDialog == null) {
			countDialog = new Dialog(this, R.style.dbm_count_dialog);
			countDialog.setContentView(R.layout.dbm_count_set_dialog);
			countDialog.getWindow().setGravity(Gravity.BOTTOM);
			countDialog.setCanceledOnTouchOutside(true);

			countDialog.findViewById(R.id.close).setOnClickListener(countClickListener);
			countDialog.findViewById(R.id.addShopping).setOnClickListener(countClickListener);
			countDialog.findViewById(R.id.buy).setOnClickListener(countClickListener);

			ImageView sub = (ImageView) (countDialog.findViewById(R.id.sub));
			sub.setOnClickListener(countClickListener);

			EditText countEdit = (EditText) countDialog.findViewById(R.id.countEdit);
			CountInputWatcher textWatcher = new CountInputWatcher();
			countEdit.addTextChangedListener(textWatcher);
			// The watcher reads the CartItem from this EditText's tag.
			textWatcher.setTarget(countEdit);
			countEdit.setOnFocusChangeListener(countFocusListener);

			ImageView add = (ImageView) countDialog.findViewById(R.id.add);
			add.setOnClickListener(countClickListener);

			// sub, add and addAll carry the EditText as their tag, and the EditText carries the
			// CartItem, so the shared click listener can reach both.
			sub.setTag(countEdit);
			add.setTag(countEdit);

			Button addAll = (Button) countDialog.findViewById(R.id.addAll);
			addAll.setOnClickListener(countClickListener);
			addAll.setTag(countEdit);

			countDialog.findViewById(R.id.addShopping).setOnClickListener(countClickListener);
			countDialog.findViewById(R.id.buy).setOnClickListener(countClickListener);
		}
		EditText countEdit = (EditText) countDialog.findViewById(R.id.countEdit);
		CartItem item;
		// An item already in the cart is reused, but its count is reset to the default for buyUnit
		// and its period to the latest period.
		if (ShoppingDbHelper.getInstance().exists(product.productId)) {
			item = ShoppingDbHelper.getInstance().findByPid(product.productId);
		} else {
			item = new CartItem(product);
		}
		item.count = CartItem.defaultCount(product.buyUnit);
		item.period = product.latestPeriod;
		// The tag is set before setText because setText runs CountInputWatcher, which reads the
		// CartItem from that tag.
		countEdit.setTag(item);
		countEdit.setText(String.valueOf(item.count));

		if (isBuy) {
			// 立即购买，隐藏加入购物车
			countDialog.findViewById(R.id.addShopping).setVisibility(View.INVISIBLE);
			View buy = countDialog.findViewById(R.id.buy);
			buy.setVisibility(View.VISIBLE);
			// Only the button for the chosen action is visible and carries the item, which its
			// click handler saves.
			buy.setTag(item);
		} else {
			// 加入购物车，隐藏立即购买
			countDialog.findViewById(R.id.buy).setVisibility(View.INVISIBLE);
			View addShopping = countDialog.findViewById(R.id.addShopping);
			addShopping.setVisibility(View.VISIBLE);
			addShopping.setTag(item);
		}

		countDialog.show();
	}

	private OnFocusChangeListener countFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// When the field loses focus, empty text becomes 1.
			if (!hasFocus) {
				EditText ed = (EditText) v;
				if (TextUtils.isEmpty(ed.getText().toString())) {
					ed.setText("1");
				}
			}
		}
	};

	private OnClickListener countClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.addAll:
				EditText addAll = (EditText) view.getTag();
				// Sets the text to the item's totalCount, and the watcher then stores it as the
				// count.
				addAll.setText(String.valueOf(((CartItem) addAll.getTag()).totalCount));
				break;
			case R.id.add:
				inc((EditText) view.getTag());
				break;
			case R.id.sub:
				dec((EditText) view.getTag());
				break;
			case R.id.close:
				countDialog.dismiss();
				break;
			// 加入购物车
			case R.id.addShopping:
				CartItem item = (CartItem) view.getTag();
				countDialog.dismiss();
				// An existing product row is updated in place; only an insert updates the badge.
				if (ShoppingDbHelper.getInstance().exists(item.productId)) {
					ShoppingDbHelper.getInstance().update(item);
				} else {
					ShoppingDbHelper.getInstance().insert(item);
					badgeView.b(ShoppingDbHelper.getInstance().count());
				}
				UIUtils.showToast("已加入购物车");
				break;
			// 立即购买
			case R.id.buy:
				CartItem item2 = (CartItem) view.getTag();
				countDialog.dismiss();
				if (ShoppingDbHelper.getInstance().exists(item2.productId)) {
					ShoppingDbHelper.getInstance().update(item2);
				} else {
					ShoppingDbHelper.getInstance().insert(item2);
					badgeView.b(ShoppingDbHelper.getInstance().count());
				}
				// Buy saves the item the same way add does, then opens the cart screen.
				startActivity(new Intent(ProductDetailActivity.this, ShoppingActivity.class));
				break;
			}
		}
	};

	/**
	 * Keeps the count at least 1 and at most totalCount. Zero, negative or non-integer text
	 * becomes "1", and values above totalCount become totalCount. Each correction calls setText,
	 * which runs this watcher again with the corrected text, and only that pass stores temp.count.
	 * For example, with totalCount 50, typing 80 shows 50 and stores 50.
	 */
	private final class CountInputWatcher implements TextWatcher {
		EditText target;

		public void setTarget(EditText t) {
			target = t;
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			L.w("afterTextChanged str=" + str);
			int number = 0;
			try {
				number = Integer.parseInt(str);
				if (number <= 0) {
					target.setText(String.valueOf(1));
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				target.setText(String.valueOf(1));
				return;
			}
			// Reached only with a positive integer; the tag must already hold the CartItem.
			CartItem temp = (CartItem) target.getTag();
			if (number > temp.totalCount) {
				target.setText(String.valueOf(temp.totalCount));
			} else {
				temp.count = number;
			}
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

	}

	/**
	 * Adds one to the typed number. Non-integer text becomes 10, and a result at or below zero
	 * becomes 1: Integer.MAX_VALUE plus one wraps negative and yields 1. The watcher then caps the
	 * new text at totalCount, so at 5 of 5 a tap shows 5 again.
	 */
	private void inc(EditText countEdit) {
		int number = 1;
		try {
			number = Integer.parseInt(countEdit.getText().toString());
			number++;
			if (number <= 0) {
				number = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			countEdit.setText("10");
			return;
		}
		countEdit.setText(String.valueOf(number));
	}

	/**
	 * Subtracts one and sets no value below 1, so 1 stays 1. Non-integer text becomes 10, which
	 * the watcher still caps at totalCount.
	 */
	private void dec(EditText countEdit) {
		int number = 1;
		try {
			number = Integer.parseInt(countEdit.getText().toString());
			number--;
			if (number <= 0) {
				number = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			countEdit.setText("10");
			return;
		}
		countEdit.setText(String.valueOf(number));
	}

}
