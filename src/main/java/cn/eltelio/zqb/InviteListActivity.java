/*
 * Shows the invite details screen: a header with the current user's avatar, name, account,
 * balances and a share button, above a pull-to-refresh list of invited users. Pulling down
 * requests page 0 and replaces the rows, while pulling up requests the page the adapter reports
 * and appends it; both callbacks also refresh the invite count and earnings in the header. The
 * list mode switches between pull-down only and both directions depending on whether pages remain.
 * While the first page has no items, an empty-list view is inserted as an extra header.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.dbm.BottomRefreshListener;
import cn.eltelio.dbm.PagedListAdapter;
import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.UserInfo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import java.io.File;

import kf156.application.MyActivity;
import kf156.application.MyApplication;
import kf156.view.CircleImageView;

import unnamed.ImageLoader;
import unnamed.ListPage;
import unnamed.ShareHelper;
import unnamed.UserProfile;

public class InviteListActivity extends MyActivity {
	PullToRefreshListView listView;
	InviteAdapter adapter;
	LinearLayout headerView;
	/**
	 * Tracks whether emptyView is among the list headers, so it is added at most once and removed
	 * only when present.
	 */
	boolean emptyHeaderAdded;
	View emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_list_page);

		((TextView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("邀请明细");
		((ImageButton) findViewById(R.id.shopping)).setVisibility(View.GONE);
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setPadding(0, 0, 0, 0);
		listView.setDividerPadding(0);
		listView.getRefreshableView().setBackgroundColor(0xFFFFFFFF);
		listView.getRefreshableView().setDivider(new ColorDrawable(Color.parseColor("#dddddd")));
		listView.getRefreshableView().setDividerHeight(1);
		listView.getRefreshableView().setPadding(0, 0, 0, 0);
		adapter = new InviteAdapter(this);
		listView.setAdapter(adapter);
		
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.invite_header, null);
		
		CircleImageView avatarView = (CircleImageView) headerView.findViewById(R.id.head);
		// A local avatar file takes priority over the remote head URL; when both are empty,
		// nothing is loaded into the avatar view.
		if (!TextUtils.isEmpty(MyApplication.appHelper.avatarPath)) {
			ImageLoader.with(this)
				.load(new File(MyApplication.appHelper.avatarPath))
				.placeholder(R.drawable.icon)
				.into(avatarView);
			}else if(!TextUtils.isEmpty(MyApplication.appHelper.headUrl)){
				ImageLoader.with(this)
				.load(MyApplication.appHelper.headUrl)
				.placeholder(R.drawable.icon)
				.into(avatarView);
				
			}
		TextView uidView = (TextView) headerView.findViewById(R.id.uid);
		// Falls back to the user id when there is no nickname; the account line is left untouched
		// when userName is empty.
		if (!TextUtils.isEmpty(MyApplication.appHelper.nickName)) {
			uidView.setText(MyApplication.appHelper.nickName);
		} else {
			uidView.setText(MyApplication.appHelper.userId);
		}
		TextView phoneView = (TextView) headerView.findViewById(R.id.phone);
		if (!TextUtils.isEmpty(MyApplication.appHelper.userName)) {
			phoneView.setText(MyApplication.appHelper.userName);
		}
		
		Button shareBtn = (Button) headerView.findViewById(R.id.share);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.showShareDialog(InviteListActivity.this);
			}
		});
		
		((TextView) headerView.findViewById(R.id.aviMoney)).setText(UserInfo.formatMoney(MyApplication.appHelper.getAssets(), true));
		((TextView) headerView.findViewById(R.id.dbb)).setText(MyApplication.appHelper.getDbBalanceText()+"个");
		
		// Added as a header of the inner ListView so that it scrolls with the rows.
		listView.getRefreshableView().addHeaderView(headerView);
		
		// Inflated once here and later added as a second header only while the first page comes
		// back empty.
		View view = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		if(TextUtils.isEmpty("您还没有邀请好友哦")){
			text.setVisibility(View.GONE);
		} else {
			text.setText("您还没有邀请好友哦");
		}
		TextView tip = (TextView) view.findViewById(R.id.tip);
		if(TextUtils.isEmpty("赶快通知好友一起来玩吧")){
			tip.setVisibility(View.GONE);
		} else {
			tip.setText("赶快通知好友一起来玩吧");
		}
		emptyView = view;
		
		// Starts with only pull-down enabled; pull-up is turned on once a response shows that more
		// pages remain.
		listView.setMode(Mode.PULL_FROM_START);
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
		
		listView.demo();
		listView.setOnRefreshListener(refreshListener);
		// The last-item listener is given the list and the same refresh listener, so reaching the
		// end is tied to the same loading code as the pulls.
		listView.setOnLastItemVisibleListener(new BottomRefreshListener(listView, refreshListener));
		// PullToRefresh 2.1.1 calls the refresh listener only after a pull, not on setRefreshing
		listView.setRefreshing();
		refreshListener.onPullDownToRefresh(listView);
	}
	
	/**
	 * Pull-down and pull-up differ only in the page they request, 0 versus adapter.getPage();
	 * their callbacks are identical.
	 */
	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			ServerApi.fetchInvites(0, new ApiCallback3<ListPage>(InviteListActivity.this) {
				@Override
				public void onSuccessData(ListPage result) {
					// ownerPage.index is shown as the invite count and ownerPage.ratio as money,
					// so the header follows the latest response either way.
					ListPage ownerPage = (ListPage) result;
					((TextView) headerView.findViewById(R.id.inviteNum)).setText(ownerPage.index + "人");
					((TextView) headerView.findViewById(R.id.inviteMoney)).setText(UserInfo.formatMoney(ownerPage.ratio, true));
					
					// Page 0 is the first page and replaces the adapter's items; any other page is
					// appended.
					if (ownerPage.currentPage == 0) { 
						if (ownerPage.items == null || ownerPage.items.size() == 0) {
							// e.g. an empty first page after a non-empty one adds emptyView and
							// clears the rows; the next non-empty first page removes it again.
							if (!emptyHeaderAdded) {
								emptyHeaderAdded = true;
								listView.getRefreshableView().addHeaderView(emptyView);
							}
							adapter.setItems(null);
						} else {
							if (emptyHeaderAdded) {
								emptyHeaderAdded = false;
								listView.getRefreshableView().removeHeaderView(emptyView);
							}
							adapter.setItems(ownerPage.items);
						}
					} else { 
						adapter.appendItems(ownerPage.items);
					}
					
					// e.g. if getPage() returns 3 and totalPages is 3, pull-up is turned off; at 1
					// of 3, both directions stay enabled.
					if (adapter.getPage() >= ownerPage.totalPages) {
						listView.setMode(Mode.PULL_FROM_START);
					} else {
						listView.setMode(Mode.BOTH);
					}
				}
				
				@Override
				public void onFailure(HttpFailureException e) {
					UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					// A list left in pull-from-end mode goes back to both directions, and
					// onRefreshComplete is called only while a refresh is still shown.
					if (listView.getMode() == Mode.PULL_FROM_END) {
						listView.setMode(Mode.BOTH);
					}
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
				}
			});
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Requests the page number the adapter reports, whereas pull-down always requests 0.
			int page = adapter.getPage();
			ServerApi.fetchInvites(page, new ApiCallback3<ListPage>(InviteListActivity.this) {
				@Override
				public void onSuccessData(ListPage result) {
					ListPage ownerPage = (ListPage) result;
					((TextView) headerView.findViewById(R.id.inviteNum)).setText(ownerPage.index + "人");
					((TextView) headerView.findViewById(R.id.inviteMoney)).setText(UserInfo.formatMoney(ownerPage.ratio, true));
					
					// Handled the same way as the pull-down callback, so a page-0 reply here also
					// replaces the rows.
					if (ownerPage.currentPage == 0) { 
						if (ownerPage.items == null || ownerPage.items.size() == 0) {
							if (!emptyHeaderAdded) {
								emptyHeaderAdded = true;
								listView.getRefreshableView().addHeaderView(emptyView);
							}
							adapter.setItems(null);
						} else {
							if (emptyHeaderAdded) {
								emptyHeaderAdded = false;
								listView.getRefreshableView().removeHeaderView(emptyView);
							}
							adapter.setItems(ownerPage.items);
						}
					} else { 
						adapter.appendItems(ownerPage.items);
					}
					
					if (adapter.getPage() >= ownerPage.totalPages) {
						listView.setMode(Mode.PULL_FROM_START);
					} else {
						listView.setMode(Mode.BOTH);
					}
				}
				
				@Override
				public void onFailure(HttpFailureException e) {
					UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					if (listView.getMode() == Mode.PULL_FROM_END) {
						listView.setMode(Mode.BOTH);
					}
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
				}
			});
		}
	};

	/**
	 * 邀请明细适配器
	 */
	final class InviteAdapter extends PagedListAdapter<UserProfile>
	{
		public InviteAdapter(Context context)
		{
			super(context);
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Each row is inflated once and its child views are cached in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.invite_item, null);
				holder.avatarView = (CircleImageView) convertView.findViewById(R.id.head);
				holder.uidView = (TextView) convertView.findViewById(R.id.uid);
				holder.extView = (TextView) convertView.findViewById(R.id.extText);
				holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				holder.moneyView = (TextView) convertView.findViewById(R.id.money);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			UserProfile item = (UserProfile) getItem(position);
			// An empty head still goes through the loader with only the placeholder, rather than
			// leaving the avatar view untouched.
			if (TextUtils.isEmpty(item.head))
				ImageLoader.with(getContext()).placeholder(R.drawable.icon).into(holder.avatarView);
			else
				ImageLoader.with(getContext()).load(item.head).placeholder(R.drawable.icon).into(holder.avatarView);
			holder.uidView.setText(item.getDisplayName());
			
			// extra is parsed as HTML, so any markup in it is rendered as styled text.
			holder.extView.setText(Html.fromHtml(item.extra));
			// mask the account name: phone numbers keep first 3 and last 4 digits, e-mails keep the domain
			String phone = "";
			if(!TextUtils.isEmpty(item.name)){
				int end = item.name.indexOf("@");
				if(item.name.length() >= 11){
					phone = item.name.substring(0,3)+"****"+item.name.substring(item.name.length()-4);
				}else if(end != -1){
					phone = item.name.substring(0,2)+"****"+item.name.substring(end, item.name.length());
				}
			}
			holder.phoneView.setText(phone);
			holder.timeView.setText(item.time);
			// The money column is formatted from timeLength with the same formatMoney call used
			// for the header amounts.
			holder.moneyView.setText(UserInfo.formatMoney(item.timeLength, true));
			return convertView;
		}
		
		/**
		 * The cached child views of one invite_item row, stored as that row's tag.
		 */
		final class ViewHolder 
		{
			CircleImageView avatarView;
			TextView uidView;
			TextView extView;
			TextView phoneView;
			TextView timeView;
			TextView moneyView;
		}
	}

}
