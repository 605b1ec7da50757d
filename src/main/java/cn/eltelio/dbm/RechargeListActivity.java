/*
 * Shows the user's recharge and exchange records in a pull-to-refresh list, under a header with
 * avatar and name, and refreshes the balance texts on every resume. onCreate starts the first load
 * by calling the pull-down listener directly. Pull-down requests page 0, and pull-up requests the
 * page returned by adapter.getPage(). Both callbacks handle a response the same way: page 0
 * replaces the items, any other page is appended, and pull-up is enabled or disabled by comparing
 * adapter.getPage() with the response's pageCount. The deposit button opens DepositActivity.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import java.io.File;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.ImageLoader;
import unnamed.RechargeRecord;
import unnamed.RechargeRecordPage;

public class RechargeListActivity extends MyActivity {

	PullToRefreshListView listView;
	/**
	 * Holds the loaded records and supplies the page number used for the next pull-up request.
	 */
	PagedListAdapter<RechargeRecord> adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbm_recharge_list);
		
		TextView backView = ((TextView)this.findViewById(R.id.back));
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ImageView imageView = (ImageView)this.findViewById(R.id.head);
		// A local avatar file takes precedence over the remote headUrl. If both are empty, the
		// view keeps whatever the layout gives it.
		if(!TextUtils.isEmpty(MyApplication.appHelper.avatarPath)) {
			ImageLoader.with(this).load(new File(MyApplication.appHelper.avatarPath)).placeholder(R.drawable.dbm_head).resize(DataPool.dip50, DataPool.dip50).into(imageView);
		}
		else if(!TextUtils.isEmpty(MyApplication.appHelper.headUrl)) {
			ImageLoader.with(this).load(MyApplication.appHelper.headUrl).placeholder(R.drawable.dbm_head).resize(DataPool.dip50, DataPool.dip50).into(imageView);
		}
		
		TextView textView = (TextView) this.findViewById(R.id.userName);
		// The name falls back from nickName to userName and then to userId.
		if(!TextUtils.isEmpty(MyApplication.appHelper.nickName)) {
			textView.setText(MyApplication.appHelper.nickName);
		}
		else if(!TextUtils.isEmpty(MyApplication.appHelper.userName)) {
			textView.setText(MyApplication.appHelper.userName);
		}
		else {
			textView.setText(MyApplication.appHelper.userId);
		}
		
		((Button) this.findViewById(R.id.deposit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(RechargeListActivity.this, DepositActivity.class));
			}
		});
		
		this.listView = (PullToRefreshListView) this.findViewById(R.id.listView);
		this.adapter = new RechargeListAdapter(this);
		this.listView.setAdapter(adapter);

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // getLoadingLayoutProxy(true, false) sets the pull-down labels and (false, true) the pull-up labels; pull-up
        // starts off disabled until a page reports more data.
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
        listView.setOnRefreshListener(refreshListener);
        
        // This only shows the refresh indicator; the next line issues the request.
        listView.setRefreshing();
        refreshListener.onPullDownToRefresh(listView); // PullToRefresh 2.1.1's setRefreshing does not call the listener
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        // 下拉刷新
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        	// Pull-down always asks for page 0, so a refresh replaces the list rather than
        	// extending it.
        	ServerApi.fetchDbmRechargeRecord(0,new ApiCallback3<RechargeRecordPage>(RechargeListActivity.this) {
				@Override
				public void onSuccessData(RechargeRecordPage data) {
					RechargeRecordPage rs = (RechargeRecordPage)data;
					// An empty page 0 only shows a toast and leaves the adapter's existing items
					// untouched.
					if (rs.page == 0) {
						if(rs.records==null || rs.records.size()==0) {
        					UIUtils.showToast("暂无数据");
        				}
        				else {
        					adapter.setItems(rs.records);
        				}
					}
					else {
						adapter.appendItems(rs.records);
					}

					// For example, with pageCount=3 and getPage() returning 1 the mode becomes
					// BOTH, so pull-up stays available. Once getPage() reaches 3, only pull-down
					// remains.
					if(adapter.getPage()>=rs.pageCount) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					else {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}

				}

				@Override
				public void onFailure(HttpFailureException e) {
					// The status code and message are joined with no separator between them.
					UIUtils.showToast("请求失败请重试:"+e.getStatusCode()+e.getMessage());
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					// The indicator is stopped only if it is showing, because the first load is
					// started by direct call as well as by gesture.
					if( listView.isRefreshing() ) {
						listView.onRefreshComplete();
					}
				}
			});
        }

        // 上拉加载更多
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // adapter.getPage() is passed as the page to fetch, so the adapter's page count
            // decides which page comes next.
            ServerApi.fetchDbmRechargeRecord(adapter.getPage(),new ApiCallback3<RechargeRecordPage>(RechargeListActivity.this) {
				@Override
				public void onSuccessData(RechargeRecordPage data) {
					RechargeRecordPage rs = (RechargeRecordPage)data;
					// The response is handled exactly as in onPullDownToRefresh.
					if (rs.page == 0) {
						if(rs.records==null || rs.records.size()==0) {
        					UIUtils.showToast("暂无数据");
        				}
        				else {
        					adapter.setItems(rs.records);
        				}
					}
					else {
						adapter.appendItems(rs.records);
					}

					if(adapter.getPage()>=rs.pageCount) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					else {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}

				}

				@Override
				public void onFailure(HttpFailureException e) {
					UIUtils.showToast("请求失败请重试:"+e.getStatusCode()+e.getMessage());
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					if( listView.isRefreshing() ) {
						listView.onRefreshComplete();
					}
				}
			});
        }
    };
    
    /**
     * Caches a row's two text views on the row view, so recycled rows skip findViewById.
     */
    final class ViewHolder {
		TextView text;
		TextView time;
	}
    
    public final class RechargeListAdapter extends PagedListAdapter<RechargeRecord> {

		public RechargeListAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no view to recycle; a recycled row brings
			// its holder back through its tag.
			if(convertView==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.dbm_recharge_item, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RechargeRecord item = (RechargeRecord) getItem(position);
			String title = "";
			switch (item.type) {
			// type 3 is an exchange, everything else a recharge
			case 3:
				title = "兑换";
				break;

			default:
				title = "充值";
				break;
			}
			// For example, a type 3 record with description "X" reads "(兑换)X".
			holder.text.setText( "("+ title +")"+item.description);
			holder.time.setText(item.time);
			return convertView;
		}
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	TextView textView = (TextView) this.findViewById(R.id.available);
    	// Each view is null-checked, so a layout without these ids is skipped rather than
    	// crashing.
    	if(textView!=null) {
    		textView.setText(MyApplication.appHelper.getAssetsText());
    	}
    	textView = (TextView) this.findViewById(R.id.moneny);
    	if(textView!=null) {
    		textView.setText(MyApplication.appHelper.getDbBalanceText()+"个");
    	}
    }
}
