package cn.eltelio.dbm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.zqb.AddressActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.AddressInfo;
import unnamed.DialogMessage;
import unnamed.ImageLoader;
import unnamed.PrizeInfo;

/**
 * 我的中奖记录: the logged-in user's won prizes. A prize that still needs a shipping address takes
 * the user's first address on a tap; a shipped prize can be confirmed as received; a received one
 * can be shown off (ShowSubmitActivity). Its callbacks and listeners are BackClickListener (back),
 * RowClickListener (row tap), AddressCallback (address submitted), PageCallback (one page) and
 * LuckyAdapter.ConfirmReceiptCallback (receipt confirmed).
 */
public class UserLuckyListActivity extends MyActivity {

	PullToRefreshListView pullList;
	LuckyAdapter adapter;

	/**
	 * Pull-down asks for page 0, which replaces the list; pull-up (or BottomRefreshListener at the
	 * end of the list) asks for the adapter's next page.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			ServerApi.fetchDbmUsersZjRecordSelf(0, new PageCallback(UserLuckyListActivity.this, UserLuckyListActivity.this));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			ServerApi.fetchDbmUsersZjRecordSelf(adapter.getPage(), new PageCallback(UserLuckyListActivity.this, UserLuckyListActivity.this));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_list_page);
		((TextView) findViewById(R.id.back)).setOnClickListener(new BackClickListener(this));
		((TextView) findViewById(R.id.title)).setText("中奖记录");
		((ImageButton) findViewById(R.id.shopping)).setVisibility(View.INVISIBLE);
		pullList = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new LuckyAdapter(this);
		pullList.setAdapter(adapter);
		// Starts with pull-down only; a page that is not the last one switches it to BOTH.
		pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullList.setOnItemClickListener(new RowClickListener(this));
		pullList.setOnRefreshListener(refreshListener);
		pullList.setOnLastItemVisibleListener(new BottomRefreshListener(pullList, refreshListener));
		pullList.setRefreshing();
		refreshListener.onPullDownToRefresh(pullList); // PullToRefresh 2.1.1's setRefreshing does not call the listener
	}

	/**
	 * A prize can take an address only while it has none.
	 */
	static boolean needsAddress(PrizeInfo prize) {
		return TextUtils.isEmpty(prize.fullAddress);
	}

	/**
	 * Sends the user's first shipping address for the prize; AddressCallback fills the row once the
	 * server accepts. Without an address the address screen opens instead.
	 */
	final void submitAddress(PrizeInfo prize) {
		AddressInfo[] ads = MyApplication.appHelper.ads;
		if (ads == null || ads.length == 0 || ads[0] == null) {
			Intent intent = new Intent(this, AddressActivity.class);
			intent.putExtra("default_checked", true);
			intent.putExtra("default_enable", false);
			startActivity(intent);
			return;
		}
		showLoading();
		ServerApi.editDbmAddress(prize.id, ads[0].toString(), new AddressCallback(this, this, prize, ads[0]));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A posted show-off reloads the list.
		if (requestCode == LuckyAdapter.REQUEST_SHOW && resultCode == RESULT_OK) {
			pullList.setRefreshing();
			refreshListener.onPullDownToRefresh(pullList); // PullToRefresh 2.1.1's setRefreshing does not call the listener
		}
	}

	static final class LuckyAdapter extends PagedListAdapter<PrizeInfo> {
		static final int REQUEST_SHOW = 1;

		final UserLuckyListActivity listActivity;

		/** 确认收货: status 3 (shipped) only; the button carries its prize as tag. */
		private View.OnClickListener confirmListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrizeInfo prize = (PrizeInfo) v.getTag();
				listActivity.showLoading();
				ServerApi.confirmDbmUser(prize.id, new ConfirmReceiptCallback(LuckyAdapter.this, listActivity, prize));
			}
		};

		/** 晒单: status 4 (received) only. */
		private View.OnClickListener showListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(listActivity, ShowSubmitActivity.class);
				intent.putExtra("prize", (PrizeInfo) v.getTag());
				listActivity.startActivityForResult(intent, REQUEST_SHOW);
			}
		};

		LuckyAdapter(UserLuckyListActivity activity) {
			super(activity);
			listActivity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.dbm_mylucky_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.resultNumber = (TextView) convertView.findViewById(R.id.resultNumber);
				holder.complete = (Button) convertView.findViewById(R.id.complete);
				holder.complete.setOnClickListener(confirmListener);
				holder.submit = (Button) convertView.findViewById(R.id.sumbit);
				holder.submit.setOnClickListener(showListener);
				holder.objectLayout = (LinearLayout) convertView.findViewById(R.id.objectLayout);
				holder.expland = (CheckBox) convertView.findViewById(R.id.expland);
				// The row tap (RowClickListener) toggles this box; it opens or closes the delivery
				// details.
				holder.expland.setOnCheckedChangeListener(holder);
				holder.courierLayout = (LinearLayout) convertView.findViewById(R.id.courierLayout);
				holder.courier = (TextView) convertView.findViewById(R.id.courier);
				holder.trackingNumber = (TextView) convertView.findViewById(R.id.trackingNumber);
				holder.name = (TextView) convertView.findViewById(R.id.sName);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PrizeInfo prize = getItem(position);
			if (TextUtils.isEmpty(prize.imageUrl)) {
				ImageLoader.with(getContext()).load(R.drawable.dbm_product_default).resize(DataPool.dip60, DataPool.dip60).into(holder.icon);
			} else {
				ImageLoader.with(getContext()).load(prize.imageUrl).placeholder(R.drawable.dbm_product_default).resize(DataPool.dip60, DataPool.dip60).into(holder.icon);
			}
			holder.title.setText(prize.getName());
			holder.resultNumber.setText(prize.luckyNumber);
			holder.objectLayout.setVisibility(holder.expland.isChecked() ? View.VISIBLE : View.GONE);
			if (needsAddress(prize)) {
				holder.name.setText("点击提交收货地址");
				holder.address.setText("");
			} else {
				holder.name.setText(prize.receiverName + " " + prize.addressType);
				holder.address.setText(prize.fullAddress);
			}
			if (TextUtils.isEmpty(prize.courier)) {
				holder.courierLayout.setVisibility(View.GONE);
			} else {
				holder.courierLayout.setVisibility(View.VISIBLE);
				holder.courier.setText(prize.courier);
				holder.trackingNumber.setText(prize.trackingNumber);
			}
			holder.complete.setTag(prize);
			holder.complete.setVisibility(prize.status == 3 ? View.VISIBLE : View.GONE);
			holder.submit.setTag(prize);
			holder.submit.setVisibility(prize.status == 4 ? View.VISIBLE : View.GONE);
			return convertView;
		}

		static final class ViewHolder implements CompoundButton.OnCheckedChangeListener {
			ImageView icon;
			TextView title, resultNumber, courier, trackingNumber, name, address;
			Button complete, submit;
			CheckBox expland;
			LinearLayout objectLayout, courierLayout;

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				objectLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Callback for confirming receipt; on success it marks the prize status 4 and redraws the list.
		 */
		static final class ConfirmReceiptCallback extends ApiCallback {
			final UserLuckyListActivity.LuckyAdapter owner;
			private final PrizeInfo prize;

			ConfirmReceiptCallback(UserLuckyListActivity.LuckyAdapter luckyAdapter,
					Context context, PrizeInfo prizeinfo) {
				super(context);
				owner = luckyAdapter;
				prize = prizeinfo;
			}

			@Override
			public final void applyResponse(DialogMessage dialogmessage) {
				super.applyResponse(dialogmessage);
				prize.status = 4;
				owner.listActivity.adapter.notifyDataSetChanged();
				UIUtils.showToast("\u786E\u8BA4\u6536\u8D27\u6210\u529F");
			}

			@Override
			public final void onFinish() {
				// Runs whatever the result, so the progress dialog always closes.
				super.onFinish();
				owner.listActivity.dismissProgressDialog();
			}
		}
	}

	/**
	 * Click handler that closes the lucky-list screen; it holds the activity only to call finish on
	 * it.
	 */
	static final class BackClickListener implements View.OnClickListener {
		final UserLuckyListActivity listActivity;

		BackClickListener(UserLuckyListActivity userluckylistactivity) {
			listActivity = userluckylistactivity;
		}

		@Override
		public final void onClick(View view) {
			listActivity.finish();
		}
	}

	static final class RowClickListener implements AdapterView.OnItemClickListener {
		final UserLuckyListActivity listActivity;

		RowClickListener(UserLuckyListActivity userluckylistactivity) {
			listActivity = userluckylistactivity;
		}

		@Override
		public final void onItemClick(AdapterView adapterview, View view, int i,
				long l) {
			// The cast assumes every adapter item is a PrizeInfo; any other item type throws
			// ClassCastException here.
			PrizeInfo prizeinfo = (PrizeInfo) adapterview.getItemAtPosition(i);
			// Only statuses 0 through 2 that also pass the activity's check open the address
			// submission; every other row just expands or collapses.
			if ((prizeinfo.status >= 0)
					&& (prizeinfo.status <= 2)
					&& (UserLuckyListActivity.needsAddress(prizeinfo))) {
				listActivity.submitAddress(prizeinfo);
				return;
			} else {
				L.w((new StringBuilder("position=")).append(i).toString());
				L.w((new StringBuilder("view=")).append(view).toString());
				((CheckBox) view.findViewById(R.id.expland)).toggle();
				return;
			}
		}
	}

	/**
	 * Callback for an address submission; it holds the prize and address so the row can be updated in
	 * place once the server accepts.
	 */
	static final class AddressCallback extends ApiCallback {
		final UserLuckyListActivity listActivity;
		private final AddressInfo address;
		private final PrizeInfo prize;

		AddressCallback(UserLuckyListActivity userluckylistactivity,
				Context context, PrizeInfo prizeinfo, AddressInfo addressinfo) {
			super(context);
			listActivity = userluckylistactivity;
			prize = prizeinfo;
			address = addressinfo;
		}

		@Override
		public final void applyResponse(DialogMessage dialogmessage) {
			super.applyResponse(dialogmessage);
			// The row is switched to status 2 locally and filled with the address fields, so the list
			// changes without reloading.
			prize.status = 2;
			prize.receiverName = address.name;
			prize.addressType = address.type;
			prize.fullAddress = address.getFullAddress();
			listActivity.adapter.notifyDataSetChanged();
			UIUtils.showToast("\u63D0\u4EA4\u6536\u8D27\u5730\u5740\u6210\u529F");
		}

		@Override
		public final void onFinish() {
			super.onFinish();
			listActivity.dismissProgressDialog();
		}
	}

	/**
	 * Page callback for the lucky list: page 0 replaces the items, later pages are appended.
	 */
	static final class PageCallback extends ApiCallback3<PageResult> {
		final UserLuckyListActivity listActivity;

		PageCallback(UserLuckyListActivity userluckylistactivity,
				Context context) {
			super(context);
			listActivity = userluckylistactivity;
		}

		@Override
		public final void onSuccessData(PageResult obj) {
			PageResult pageresult = (PageResult) obj;
			if (pageresult.currentPage == 0) {
				// A first page with null or no items shows the empty view instead of clearing the
				// adapter.
				if (pageresult.items == null || pageresult.items.size() == 0) {
					View view = DbmUtils.createEmptyView(listActivity,
							"\u60A8\u8FD8\u6CA1\u6709\u4E2D\u5956\u8BB0\u5F55\u54E6", "");
					listActivity.pullList.setEmptyView(view);
				} else {
					listActivity.adapter.setItems(pageresult.items);
				}
			} else {
				listActivity.adapter.appendItems(pageresult.items);
			}
			// Once the adapter's page count reaches totalPages, load-more is turned off; for example
			// page 3 of 3 leaves pull-to-refresh only.
			if (listActivity.adapter.getPage() >= pageresult.totalPages)
				listActivity.pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			else
				listActivity.pullList
						.setMode(PullToRefreshBase.Mode.BOTH);
		}

		@Override
		public final void onFailure(HttpFailureException httpfailureexception) {
			UIUtils.showToast((new StringBuilder(
					"\u8BF7\u6C42\u5931\u8D25\u8BF7\u91CD\u8BD5:"))
					.append(httpfailureexception.getStatusCode())
					.append(httpfailureexception.getMessage()).toString());
		}

		@Override
		public final void onFinish() {
			super.onFinish();
			// Puts back the BOTH mode that BottomRefreshListener switched to PULL_FROM_END, so the
			// next scroll to the bottom can start another load.
			if (listActivity.pullList.getMode() == PullToRefreshBase.Mode.PULL_FROM_END)
				listActivity.pullList
						.setMode(PullToRefreshBase.Mode.BOTH);
			if (listActivity.pullList.isRefreshing())
				listActivity.pullList.onRefreshComplete();
		}
	}
}
