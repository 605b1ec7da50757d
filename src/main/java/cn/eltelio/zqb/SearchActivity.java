/*
 * Searches apps by keyword and shows the results as a paged list that loads more on scroll. The
 * search button requests page 0. SearchCallback stores currentPage and totalPages, then builds the
 * list when the reply is page 1 or appends rows otherwise. When scrolling stops at the end of the
 * list, NextPageScrollListener posts a message asking for currentPage + 1, and the loading flag
 * drops that message while a request is pending. Tapping a row returns its task in a "TaskItem"
 * result extra. The adapter's item listener instead launches, installs or downloads the task's
 * app.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.download.AppDownloadHandler;
import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import kf156.application.MyActivity;

import unnamed.AndroidUtils;
import unnamed.DialogMessage;
import unnamed.RewardTask;
import unnamed.RewardTaskPage;

public class SearchActivity extends MyActivity implements
		AdapterView.OnItemClickListener {
	Context context;
	/**
	 * Message 1 asks for the next page. It is ignored while a request is still pending.
	 */
	Handler loadHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!loading) {
					search(SearchActivity.this, currentPage + 1);
				}
				break;
			default:
				break;
			}
		}
	};
	View footerView;
	ListView listView;
	AppListAdapter adapter;
	/**
	 * Set true by search() and cleared by a successful non-null page, a server message or a
	 * failure.
	 */
	boolean loading = false;
	/**
	 * Both are copied from the latest reply. Before the first reply they are 0 and 1.
	 */
	int currentPage = 0;
	int totalPages = 1;
	private EditText searchInput;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.search);

		searchInput = (EditText) findViewById(R.id.key);
		Button searchBtn = (Button) findViewById(R.id.search);
		listView = (ListView) findViewById(R.id.listView);

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keyword = searchInput.getText().toString();
				if (TextUtils.isEmpty(keyword)) {
					searchInput.setError("请输入要搜索的应用关键词");
				} else {
					showLoading();
					search(SearchActivity.this, 0);
				}
			}
		});
	}

	// 首页结果返回后初始化列表底部栏、适配器和滚动加载
	static void initList(SearchActivity activity, RewardTaskPage page) {
		// Runs when the first page arrives. Calling it again reuses the footer and replaces the
		// adapter.
		boolean firstTime = activity.listView.getFooterViewsCount() == 0;
		// The footer is removed once the last page is reached. A later search therefore finds no
		// footer and inflates a fresh one.
		if (firstTime) {
			activity.footerView = LayoutInflater.from(activity.context).inflate(
					R.layout.list_more, null);
			activity.footerView.setBackgroundResource(R.drawable.more_bg);
			((ImageView) activity.footerView.findViewWithTag("updataimage"))
					.setImageResource(R.drawable.update);
			((ProgressBar) activity.footerView.findViewWithTag("loadprogress"))
					.setIndeterminateDrawable(activity.getResources().getDrawable(
							R.drawable.progressbar));
		}
		activity.adapter = new AppListAdapter(activity.context);
		activity.adapter.setItemListener(new ResultActionListener(activity));
		// Rows are passed through DataPool.filterTasks before being shown. Appended pages get the
		// same filter.
		ArrayList<RewardTask> list = DataPool.filterTasks(page.taskList);
		activity.adapter.addItems(list);
		if (firstTime) {
			// The footer is added before setAdapter because ListView before API 19 rejects footers
			// added after an adapter is set.
			activity.listView.addFooterView(activity.footerView, null, false);
		}
		activity.listView.setAdapter(activity.adapter);
		activity.listView.setOnScrollListener(new NextPageScrollListener(activity));
		activity.listView.setOnItemClickListener(activity);
	}

	/**
	 * A new search asks for page 0. The callback treats a reply with currentPage 1 as the first
	 * page, so the server's numbering decides whether the list is rebuilt or extended.
	 */
	static void search(SearchActivity activity, int page) {
		activity.loading = true;
		SearchCallback callback = new SearchCallback(activity,
				activity.context);
		activity.setFooterLoading(true);
		ServerApi.searchApps(activity.keyword, page, callback);
	}

	/**
	 * Before the first page arrives there is no footer, and this does nothing.
	 */
	final void setFooterLoading(boolean isLoading) {
		if (footerView != null) {
			if (isLoading) {
				footerView.findViewWithTag("loadprogress").setVisibility(
						View.VISIBLE);
				footerView.findViewWithTag("updataimage").setVisibility(
						View.GONE);
				((TextView) footerView.findViewWithTag("moretext"))
						.setText("加载中...");
			} else {
				footerView.findViewWithTag("loadprogress").setVisibility(
						View.GONE);
				footerView.findViewWithTag("updataimage").setVisibility(
						View.VISIBLE);
				((TextView) footerView.findViewWithTag("moretext"))
						.setText("下拉加载");
			}
		}
	}

	/**
	 * Finds the row's progress view by the task id tag. For rows off screen this lookup can give
	 * null, which is still passed to updateProgress.
	 */
	AppDownloadHandler downloadHandler = new AppDownloadHandler() {
		@Override
		public final void handlerTask(int oldState, AppDownloadTaskInfo task) {
			if (listView != null) {
				CircularProgressBar progressView = (CircularProgressBar) listView
						.findViewWithTag(task.id);
				adapter.updateProgress(oldState, task, progressView);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter != null) {
			RewardTask item = (RewardTask) adapter.getItem(position);

			Intent intent = new Intent();
			intent.putExtra("TaskItem", item);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the handler that SearchCallback binds when the first page arrives.
		AppDownloadManager.unBindHandler(downloadHandler);
	}

	static final class ResultActionListener implements AppListAdapter.ItemClickListener {
		final SearchActivity activity;

		ResultActionListener(SearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onItemSelected(RewardTask rewardTask) {
			// Installed apps win first: the first installed package name launches the task and
			// closes the search. Otherwise the download state picks the action. 0 does nothing, 1
			// removes the task, 2 and 4 start it, 3 installs it, 5 launches it, and any other
			// value adds a new download.
			if (rewardTask != null && MainActivity.instance != null) {
				if (rewardTask.packageNames != null) {
					for (String pn : rewardTask.packageNames) {
						if (AndroidUtils
								.isAppInstalled(
										activity,
										pn)) {
							MainActivity.instance
									.launchApp(rewardTask);
							activity.finish();
							return;
						}
					}
					// 按下载状态处理
					int state = AppDownloadManager
							.getAppState(rewardTask.taskId);
					switch (state) {
						case 0:
							break;
						case 1:
							AppDownloadManager
									.removeTask(rewardTask.taskId);
							break;
						case 2:
							AppDownloadManager
									.startTask(rewardTask.taskId);
							break;
						case 3:
							AppDownloadManager
									.install(rewardTask.taskId);
							break;
						case 4:
							AppDownloadManager
									.startTask(rewardTask.taskId);
							break;
						case 5:
							MainActivity.instance
									.launchApp(rewardTask);
							activity.finish();
							break;
						default:
							AppDownloadManager
									.addTask(rewardTask);
					}
				}
			}
		}
	}

	static final class NextPageScrollListener implements AbsListView.OnScrollListener {
		final SearchActivity activity;
		private int lastVisibleEnd = 0;

		NextPageScrollListener(SearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onScrollStateChanged(
				AbsListView view,
				int scrollState) {
			{
				// The adapter returned by the list includes the footer in its count. For example,
				// with 20 rows plus the footer the count is 21, and first visible 15 plus 6
				// visible gives 21, so the footer is in view. A load starts only once scrolling
				// becomes idle.
				if (lastVisibleEnd == activity.listView
						.getAdapter()
						.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (activity.currentPage >= activity.totalPages) {
						UIUtils.showToast("无更多应用");
						activity.listView.removeFooterView(activity.footerView);
					} else {
						activity.loadHandler
								.sendEmptyMessage(1);
					}
				}
			}
		}

		@Override
		public final void onScroll(
				AbsListView view,
				int firstVisibleItem,
				int visibleItemCount,
				int totalItemCount) {
			// Index just past the last visible row, read by onScrollStateChanged.
			lastVisibleEnd = firstVisibleItem
					+ visibleItemCount;
		}
	}

	static final class SearchCallback extends ApiCallback3<RewardTaskPage> {
		final SearchActivity activity;

		SearchCallback(SearchActivity activity, Context context) {
			super(context);
			this.activity = activity;
		}

		@Override
		public final void onSuccessData(RewardTaskPage o) {
			RewardTaskPage page = (RewardTaskPage) o;
			if (page != null) {
				activity.currentPage = page.currentPage;
				activity.totalPages = page.totalPages;
				// A reply with currentPage 1 rebuilds the adapter and binds the download handler.
				// Any other page is appended to the existing adapter.
				if (activity.currentPage == 1) {
					SearchActivity.initList(activity, page);
					AppDownloadManager
							.bindHandler(activity.downloadHandler);
					activity.dismissProgressDialog();
				} else {
					activity.setFooterLoading(true);
					ArrayList<RewardTask> list = DataPool
							.filterTasks(page.taskList);
					activity.adapter.addItems(list);
				}
				// On the last page the footer goes away, so the end of the list no longer shows a
				// loading row.
				if (activity.currentPage >= activity.totalPages) {
					activity.listView.removeFooterView(activity.footerView);
				}
				activity.loading = false;
			}
		}

		@Override
		public final void handleResult(DialogMessage message) {
			UIUtils.showToast(message.message);

			activity.dismissProgressDialog();

			activity.loading = false;
			activity.setFooterLoading(false);
			super.handleResult(message);
		}

		@Override
		public final void onFailure(HttpFailureException e) {
			UIUtils.showToast(e.getMessage());

			activity.dismissProgressDialog();

			activity.loading = false;
			activity.setFooterLoading(false);
		}
	}
}
