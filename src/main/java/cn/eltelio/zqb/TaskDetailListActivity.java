/*
 * Shows the user's reward records as a paged pull-to-refresh list. Opening the screen or pulling
 * down loads page 0. Pulling up or reaching the last item loads the page returned by the adapter's
 * getPage. PageCallback replaces or appends rows, then allows bottom pulling only while more pages
 * remain. onFinish closes the refresh indicator after each request.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.dbm.BottomRefreshListener;
import cn.eltelio.dbm.PagedListAdapter;
import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.UserInfo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;

import unnamed.RankEntry;
import unnamed.RankPage;

public class TaskDetailListActivity extends MyActivity {
	PullToRefreshListView refreshList;
	TaskAdapter adapter;

	/**
	 * Pull-down always asks for page 0. Pull-up asks for adapter.getPage(), so the next page
	 * number comes from PagedListAdapter.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadPage(TaskDetailListActivity.this, 0);
		}

		@Override
		public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadPage(TaskDetailListActivity.this, adapter.getPage());
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.title_list_page);

		TextView backText = (TextView) findViewById(R.id.back);
		backText.setOnClickListener(new BackClickListener(this));
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText("奖励明细");
		((ImageButton) findViewById(R.id.shopping)).setVisibility(View.GONE);

		refreshList = (PullToRefreshListView) findViewById(R.id.listView);
		refreshList.setPadding(0, 0, 0, 0);
		refreshList.setDividerPadding(0);
		((ListView) refreshList.getRefreshableView()).setDividerHeight(1);
		((ListView) refreshList.getRefreshableView()).setPadding(0, 0, 0, 0);
		adapter = new TaskAdapter(this);
		refreshList.setAdapter(adapter);
		// The list starts with top pulling only. PageCallback turns on bottom pulling when more
		// pages exist.
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The (true, false) labels apply to the top pull and the (false, true) labels to the
		// bottom pull. Each sets the pull, refreshing and release label in turn.
		refreshList.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		refreshList.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		refreshList.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
		refreshList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		refreshList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		refreshList.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
		refreshList.demo();
		refreshList.setOnRefreshListener(refreshListener);
		refreshList.setOnLastItemVisibleListener(new BottomRefreshListener(refreshList, refreshListener));
		// PullToRefresh 2.1.1 calls the refresh listener only after a pull, not on setRefreshing
		refreshList.setRefreshing();
		refreshListener.onPullDownToRefresh(refreshList);
	}

	/**
	 * The activity is passed twice: once as the callback's owner and once as the Context that
	 * ApiCallback3 needs.
	 */
	static void loadPage(TaskDetailListActivity activity, int page) {
		ServerApi.fetchCredits(page, new PageCallback(activity, activity));
	}

	final class TaskAdapter extends PagedListAdapter<RankEntry> {

		public TaskAdapter(Context context) {
			super(context);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Rows cache their three TextViews in the view's tag, so recycled rows skip
			// findViewById.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.task_detail_item, null);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				holder.textView = (TextView) convertView.findViewById(R.id.text);
				holder.moneyView = (TextView) convertView
						.findViewById(R.id.money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RankEntry item = (RankEntry) getItem(position);
			holder.timeView.setText(item.title);
			holder.textView.setText(item.name);
			holder.moneyView.setText(UserInfo.formatMoney(item.money, true));

			return convertView;
		}

		final class ViewHolder {
			TextView timeView;
			TextView textView;
			TextView moneyView;
		}
	}

	static final class BackClickListener implements View.OnClickListener {
		final TaskDetailListActivity activity;

		BackClickListener(TaskDetailListActivity taskDetailListActivity) {
			this.activity = taskDetailListActivity;
		}

		@Override
		public final void onClick(View v) {
			activity.finish();
		}
	}

	static final class PageCallback extends ApiCallback3<RankPage> {
		final TaskDetailListActivity activity;

		PageCallback(TaskDetailListActivity taskDetailListActivity, Context context) {
			super(context);
			this.activity = taskDetailListActivity;
		}

		@Override
		public final void onSuccessData(RankPage o) {
			RankPage data = (RankPage) o;
			// Page 0 replaces the rows only when it has items. An empty first page leaves the rows
			// from any earlier load on screen.
			if (data.currentPage == 0) {
				if (data.items == null || data.items.size() == 0) {
				} else {
					activity.adapter.setItems(data.items);
				}
			} else {
				activity.adapter.appendItems(data.items);
			}
			// For example, if getPage is 3 and totalPages is 3, only top pulling remains. If
			// getPage is 2, both directions are allowed.
			if (activity.adapter.getPage() >= data.totalPages) {
				activity.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				activity.refreshList.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}

		@Override
		public final void onFailure(HttpFailureException e) {
			// The status code and the message are joined with no separator.
			UIUtils.showToast("请求失败请重试:" + e.getStatusCode() + e.getMessage());
		}

		@Override
		public final void onFinish() {
			super.onFinish();
			// A mode of PULL_FROM_END is widened to BOTH. The refresh indicator is then closed
			// only if it is still running, whether the request succeeded or failed.
			if (activity.refreshList.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				activity.refreshList.setMode(PullToRefreshBase.Mode.BOTH);
			}
			if (activity.refreshList.isRefreshing()) {
				activity.refreshList.onRefreshComplete();
			}
		}
	}
}
