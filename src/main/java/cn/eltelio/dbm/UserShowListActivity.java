/*
 * Shows one user's paged list of show entries in a pull-to-refresh list. Page 0 loads on a pull
 * from the top; later pages load on a pull from the bottom or when BottomRefreshListener sees the
 * last row. The list's mode carries the paging state: each successful response sets BOTH while
 * pages remain and PULL_FROM_START once the adapter has reached totalPages, and
 * BottomRefreshListener loads only while the mode is BOTH. onCreate wires the list, then calls the
 * pull-down handler directly for the first page. Tapping a row opens ShowDetailActivity.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.CartItem;
import unnamed.NoticeItem;
import unnamed.OrderItem;
import unnamed.PagedOrders;
import unnamed.RewardRecord;

public class UserShowListActivity extends MyActivity {

	/**
	 * Holds a ShowListAdapter; its page count decides the next request and whether more pages
	 * remain.
	 */
	PagedListAdapter<OrderItem> adapter;
	/**
	 * Handles taps on views tagged with a RewardRecord, dispatching by the view's id; views
	 * without such a tag are ignored.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public final void onClick(View view) {
			RewardRecord rewardrecord = (RewardRecord) view.getTag();
			L.w((new StringBuilder("onClick record=")).append(
					rewardrecord).toString());
			if (rewardrecord != null) {
				switch (view.getId()) {
				default:
					break;

				case R.id.userName:
					Intent intent = new Intent(UserShowListActivity.this,
							UserCenterActivity.class);
					intent.putExtra("user", rewardrecord.reward.winner.toString());
					startActivity(intent);
					break;
				case R.id.shopping:
					// A product already in the cart gets its default buy quantity for buyUnit
					// added and its period set to the reward's; otherwise a new cart row is built
					// from the reward.
					if (ShoppingDbHelper.getInstance()
							.exists(rewardrecord.reward.productId)) {
						CartItem cartitem = ShoppingDbHelper.getInstance()
								.findByPid(rewardrecord.reward.productId);
						cartitem.count += CartItem.defaultCount(rewardrecord.reward.buyUnit);
						cartitem.period = rewardrecord.reward.numberPeriods;
						ShoppingDbHelper.getInstance().update(cartitem);
					} else {
						CartItem cartitem1 = new CartItem(rewardrecord.reward);
						ShoppingDbHelper.getInstance().insert(cartitem1);
					}
					UIUtils.showToast("\u5DF2\u6DFB\u52A0\u5165\u8D2D\u7269\u8F66");
					break;
				case R.id.buyNumber: {
					// The progress shown here is closed in onFinish, so it ends whether the
					// request succeeds or fails.
					showLoading();
					ServerApi.fetchDbmUserCode(rewardrecord.rewardId,
							new ApiCallback3<NoticeItem>(UserShowListActivity.this) {

						@Override
						public final void onSuccessData(NoticeItem obj) {
							NoticeItem noticeitem = (NoticeItem) obj;
							// The dialog gets a flag that is true only when the reward is present
							// and its status is 2.
							boolean flag = rewardrecord.reward != null
									&& rewardrecord.reward.getStatus() == 2;
							UserNumbersDialog.show(UserShowListActivity.this,
									noticeitem, flag);
						}

						@Override
						public final void onFailure(
								HttpFailureException httpfailureexception) {
							UIUtils.showToast((new StringBuilder(
									"\u8BF7\u6C42\u5931\u8D25\u8BF7\u91CD\u8BD5:"))
									.append(httpfailureexception
											.getStatusCode()).append(
											httpfailureexception.getMessage())
									.toString());
						}

						@Override
						public final void onFinish() {
							super.onFinish();
							UserShowListActivity.this.dismissProgressDialog();
						}

					});
					break;
				}
				}
			}
		}

	};
	/**
	 * Whose list is shown; read from the "uid" extra, 0 if missing, and compared with the
	 * logged-in user's id to choose the empty-list text.
	 */
	long userId;
	private ListView contentView;
	PullToRefreshListView pullList;
	/**
	 * Read from the "id" extra, 0 if missing, and sent with every page request.
	 */
	private long showId;
	/**
	 * onPullDownToRefresh reloads from page 0 on a pull from the top; onPullUpToRefresh asks for the page given by
	 * adapter.getPage() to load more.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Always requests page 0; the response decides whether the list is replaced or
			// extended.
			ServerApi.fetchDbmSdIndex(userId, showId, 0,
					new ApiCallback3<PagedOrders>(UserShowListActivity.this) {
						@Override
						public final void onSuccessData(PagedOrders obj) {
							PagedOrders pagedorders = (PagedOrders) obj;
							// Page 0 replaces the adapter's items, or, when it has none, installs
							// an empty view on the list instead of changing the adapter; any other
							// page is appended.
							if (pagedorders.currentPage == 0) {
								if (pagedorders.items == null
										|| pagedorders.items.size() == 0) {
									String s;
									// Compares the logged-in user id (text) with uid as
									// text.
									if (MyApplication.appHelper.userId
											.equals(String.valueOf(userId)))
										s = "\u60A8\u8FD8\u6CA1\u6709\u6652\u5355\u54E6";
									else
										s = "\u4ED6\u8FD8\u6CA1\u6709\u6652\u5355\u54E6";
									View view = DbmUtils
											.createEmptyView(
													UserShowListActivity.this,
													s,
													"\u4E0D\u59A8\u5148\u53BB\u593A\u5B9D\u8BD5\u8BD5");
									pullList.setEmptyView(view);
								} else {
									adapter.setItems(pagedorders.items);
								}
							} else {
								adapter.appendItems(pagedorders.items);
							}
							// With 3 total pages and the adapter at page 3, only pulling from the
							// top stays enabled, which also stops BottomRefreshListener; below
							// that, BOTH re-enables loading from the bottom.
							if (adapter.getPage() >= pagedorders.totalPages)
								pullList
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							else
								pullList.setMode(PullToRefreshBase.Mode.BOTH);
						}

						@Override
						public final void onFailure(
								HttpFailureException httpfailureexception) {
							UIUtils.showToast((new StringBuilder(
									"\u8BF7\u6C42\u5931\u8D25\u8BF7\u91CD\u8BD5:"))
									.append(
											httpfailureexception
													.getStatusCode()).append(
											httpfailureexception.getMessage())
									.toString());
						}

						@Override
						public final void onFinish() {
							super.onFinish();
							// A load started by BottomRefreshListener leaves the mode
							// PULL_FROM_END; if it is still that here, as after a failure, BOTH is
							// restored so the bottom can trigger again, and the refresh indicator
							// is then stopped.
							if (pullList.getMode() == PullToRefreshBase.Mode.PULL_FROM_END)
								pullList.setMode(PullToRefreshBase.Mode.BOTH);
							if (pullList.isRefreshing())
								pullList.onRefreshComplete();
						}
					});
		}

		@Override
		public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Asks for the page the adapter reports; the success, failure and finish handling
			// match the pull-down handler.
			ServerApi.fetchDbmSdIndex(userId, showId, adapter.getPage(),
					new ApiCallback3<PagedOrders>(UserShowListActivity.this) {
						@Override
						public final void onSuccessData(PagedOrders obj) {
							PagedOrders pagedorders = (PagedOrders) obj;
							if (pagedorders.currentPage == 0) {
								if (pagedorders.items == null
										|| pagedorders.items.size() == 0) {
									String s;
									if (MyApplication.appHelper.userId
											.equals(String.valueOf(userId)))
										s = "\u60A8\u8FD8\u6CA1\u6709\u6652\u5355\u54E6";
									else
										s = "\u4ED6\u8FD8\u6CA1\u6709\u6652\u5355\u54E6";
									View view = DbmUtils
											.createEmptyView(
													UserShowListActivity.this,
													s,
													"\u4E0D\u59A8\u5148\u53BB\u593A\u5B9D\u8BD5\u8BD5");
									pullList.setEmptyView(view);
								} else {
									adapter.setItems(pagedorders.items);
								}
							} else {
								adapter.appendItems(pagedorders.items);
							}
							if (adapter.getPage() >= pagedorders.totalPages)
								pullList
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							else
								pullList.setMode(PullToRefreshBase.Mode.BOTH);
						}

						@Override
						public final void onFailure(
								HttpFailureException httpfailureexception) {
							UIUtils.showToast((new StringBuilder(
									"\u8BF7\u6C42\u5931\u8D25\u8BF7\u91CD\u8BD5:"))
									.append(
											httpfailureexception
													.getStatusCode()).append(
											httpfailureexception.getMessage())
									.toString());
						}

						@Override
						public final void onFinish() {
							super.onFinish();
							if (pullList.getMode() == PullToRefreshBase.Mode.PULL_FROM_END)
								pullList.setMode(PullToRefreshBase.Mode.BOTH);
							if (pullList.isRefreshing())
								pullList.onRefreshComplete();
						}
					});
		}

	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.title_list_page);
		userId = getIntent().getLongExtra("uid", 0L);
		showId = getIntent().getLongExtra("id", 0L);
		((TextView) findViewById(R.id.back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public final void onClick(View view) {
						finish();
					}

				});
		((TextView) findViewById(R.id.title))
				.setText("\u6652\u5355\u8BB0\u5F55");
		((ImageButton) findViewById(R.id.shopping))
				.setVisibility(View.INVISIBLE);
		pullList = (PullToRefreshListView) findViewById(R.id.listView);
		pullList.setBackgroundColor(0xffffffff);
		contentView = (ListView) pullList.getRefreshableView();
		adapter = new ShowListAdapter(this);
		pullList.setAdapter(adapter);
		// Starts with top-only pulling so no bottom load runs before the first page reports how
		// many pages exist.
		pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The (true, false) proxy sets the labels of the top header, and the (false, true) proxy
		// those of the bottom footer.
		pullList.getLoadingLayoutProxy(true, false).setPullLabel("\u4E0B\u62C9\u5237\u65B0");
		pullList.getLoadingLayoutProxy(true, false).setRefreshingLabel("\u6B63\u5728\u5237\u65B0");
		pullList.getLoadingLayoutProxy(true, false).setReleaseLabel("\u91CA\u653E\u5F00\u59CB\u5237\u65B0");
		pullList.getLoadingLayoutProxy(false, true).setPullLabel("\u4E0A\u62C9\u52A0\u8F7D");
		pullList.getLoadingLayoutProxy(false, true).setRefreshingLabel("\u6B63\u5728\u52A0\u8F7D...");
		pullList.getLoadingLayoutProxy(false, true).setReleaseLabel("\u91CA\u653E\u5F00\u59CB\u52A0\u8F7D");
		pullList.setRefreshing();
		pullList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public final void onItemClick(
							AdapterView adapterview, View view, int i, long l) {
						// The tapped row's OrderItem is passed whole as the "show" extra.
						OrderItem orderitem = (OrderItem) adapterview
								.getItemAtPosition(i);
						Intent intent = new Intent(UserShowListActivity.this,
								ShowDetailActivity.class);
						intent.putExtra("show", orderitem);
						startActivity(intent);
					}

				});
		pullList.setOnRefreshListener(refreshListener);
		// Shares refreshListener so end-of-list loading uses the same onPullUpToRefresh path as a
		// manual pull up.
		pullList
				.setOnLastItemVisibleListener(new BottomRefreshListener(pullList, refreshListener));
		pullList.setRefreshing();
		refreshListener.onPullDownToRefresh(pullList); // PullToRefresh 2.1.1's setRefreshing does not call the listener
	}

}
