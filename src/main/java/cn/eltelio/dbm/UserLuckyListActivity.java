package cn.eltelio.dbm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.eltelio.network.ServerApi;
import cn.eltelio.zqb.AddressActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.AddressInfo;
import unnamed.ImageLoader;
import unnamed.PrizeInfo;

/**
 * 我的中奖记录: the logged-in user's won prizes. A prize that still needs a shipping address takes
 * the user's first address on a tap; a shipped prize can be confirmed as received; a received one
 * can be shown off (ShowSubmitActivity). Its callbacks and listeners are UserLuckyListActivity$2
 * (back), $3 (row tap), $4 (address submitted), $5 (one page) and $LuckyAdapter$3 (receipt confirmed).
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
			ServerApi.fetchDbmUsersZjRecordSelf(0, new UserLuckyListActivity$5(UserLuckyListActivity.this, UserLuckyListActivity.this));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			ServerApi.fetchDbmUsersZjRecordSelf(adapter.getPage(), new UserLuckyListActivity$5(UserLuckyListActivity.this, UserLuckyListActivity.this));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_list_page);
		((TextView) findViewById(R.id.back)).setOnClickListener(new UserLuckyListActivity$2(this));
		((TextView) findViewById(R.id.title)).setText("中奖记录");
		((ImageButton) findViewById(R.id.shopping)).setVisibility(View.INVISIBLE);
		pullList = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new LuckyAdapter(this);
		pullList.setAdapter(adapter);
		// Starts with pull-down only; a page that is not the last one switches it to BOTH.
		pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullList.setOnItemClickListener(new UserLuckyListActivity$3(this));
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
	 * Sends the user's first shipping address for the prize; $4 fills the row once the server
	 * accepts. Without an address the address screen opens instead.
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
		ServerApi.editDbmAddress(prize.id, ads[0].toString(), new UserLuckyListActivity$4(this, this, prize, ads[0]));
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
				ServerApi.confirmDbmUser(prize.id, new UserLuckyListActivity$LuckyAdapter$3(LuckyAdapter.this, listActivity, prize));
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
				// The row tap ($3) toggles this box; it opens or closes the delivery details.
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
	}
}
