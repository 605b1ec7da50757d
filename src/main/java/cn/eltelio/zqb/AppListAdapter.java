/*
 * Adapts a list of RewardTask items to rows with an icon, name, HTML description, an optional
 * reward line and a circular progress bar that reflects download and install state from
 * AppDownloadManager. The add and remove methods change the list and call notifyDataSetChanged,
 * resizing the ListView first when autoHeight is on. getView stores each task id in its bar's tag;
 * a click on the bar turns that id back into a task through findById and hands it to the
 * ItemClickListener. updateProgress lets outside code push a new state and byte counts to one bar.
 */
package cn.eltelio.zqb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.utils.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AndroidUtils;
import unnamed.ImageLoader;
import unnamed.RewardTask;

/**
 * 任务数据适配器
 */
@SuppressLint("NewApi")
public final class AppListAdapter extends BaseAdapter {

	private List<RewardTask> items = new ArrayList<RewardTask>();
	private int selectedIndex = 0;

	String[] names = {};

	private LayoutInflater inflater;

	/**
	 * Starts true; once disableProgress clears it, getView hides every bar and updateProgress does
	 * nothing.
	 */
	private boolean showProgress;

	private ItemClickListener itemListener;

	private boolean autoHeight;
	private int layoutRes;

	public AppListAdapter(Context context) {
		this(context, true);
	}

	private ListView listView;
	private Context context;
	/**
	 * When false, getView leaves the reward layout as it is and never shows the finished-task
	 * mark.
	 */
	private boolean showReward;

	public AppListAdapter(Context context, boolean showReward) {
		inflater = LayoutInflater.from(context);
		layoutRes = R.layout.applist_item;
		this.context = context;
		this.showReward = showReward;
		this.showProgress = true;
	}

	public final void disableProgress() {
		this.showProgress = false;
		notifyDataSetChanged();
	}

	/**
	 * Sets the list height to fit every row, measuring only the first row and assuming all rows
	 * match it: measure(0, 0) asks for the row's natural size, so 4 rows of 80 px with a 2 px
	 * divider give (80 + 2) * 4 = 328. An empty adapter gives height 0.
	 */
	private static void resizeListToContent(ListView listView, Adapter adapter) {
		if (listView == null || adapter == null) {
			return;
		}

		int totalHeight = 0;
		if (adapter.getCount() > 0) {
			View listItem = adapter.getView(0, null, listView);
			listItem.measure(0, 0);
			totalHeight = (listItem.getMeasuredHeight() + listView.getDividerHeight()) * adapter.getCount();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
		return;
	}

	/**
	 * A null or empty list is ignored without a refresh; otherwise the tasks are appended at the
	 * end.
	 */
	public final void addItems(List<RewardTask> appList) {
		if (appList == null || appList.size() == 0) {
			return;
		}
		items.addAll(appList);
		if (autoHeight) {
			resizeListToContent(listView, this);
		}
		notifyDataSetChanged();
	}

	public final void addItemsArray(RewardTask[] appList) {
		if (appList == null || appList.length == 0) {
			return;
		}
		for (RewardTask item : appList) {
			items.add(item);
		}
		if (autoHeight) {
			resizeListToContent(listView, this);
		}
		notifyDataSetChanged();
	}

	public void addItemFirst(RewardTask item) {
		if (item != null) {
			items.add(0, item);
			if (autoHeight) {
				resizeListToContent(listView, this);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the live list itself, so changes made through it skip the refresh and the caller
	 * must call notifyDataSetChanged.
	 */
	public final List<RewardTask> getItems() {
		return items;
	}

	/**
	 * Removes only the first task with the given id; with no match nothing changes and no refresh
	 * is made.
	 */
	public final void removeById(long id) {
		for (int i = 0; i < items.size(); i++) {
			RewardTask item = items.get(i);
			if (item.taskId == id) {
				items.remove(i);
				if (autoHeight) {
					resizeListToContent(listView, this);
				}
				notifyDataSetChanged();
				break;
			}
		}
	}

	public final void removeByPackage(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			RewardTask item = items.get(i);

			if (item.packageNames == null || item.packageNames.length == 0) {
				continue;
			}

			// Only the first package name is matched, and only the first matching item is removed.
			// A non-null but empty packageNames array is skipped above.
			if (packageName.equals(item.packageNames[0])) {
				items.remove(i);
				if (autoHeight) {
					resizeListToContent(listView, this);
				}
				notifyDataSetChanged();
				break;
			}
		}
	}

	public final void setItemListener(ItemClickListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * All views but taskOver are found by tag strings set in the layout; taskOver is looked up by
	 * id and may be absent, which getView checks for.
	 */
	final class AppViewHolder {

		ImageView icon;
		ImageView gift;
		TextView appName;
		TextView rewardType;
		TextView reward;
		TextView label;
		LinearLayout rewardLayout;
		CircularProgressBar progressBar;
		ImageView taskOver;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppViewHolder holder;
		if (convertView == null) {
			holder = new AppViewHolder();
			convertView = inflater.inflate(layoutRes, null);

			holder.icon = (ImageView) convertView.findViewWithTag("icon");
			holder.gift = (ImageView) convertView.findViewWithTag("gift");
			holder.appName = (TextView) convertView.findViewWithTag("appName");

			holder.reward = (TextView) convertView.findViewWithTag("reward");
			holder.rewardType = (TextView) convertView.findViewWithTag("rewardType");
			holder.label = (TextView) convertView.findViewWithTag("label");
			holder.progressBar = (CircularProgressBar) convertView.findViewWithTag("myProgress");
			holder.rewardLayout = (LinearLayout) convertView.findViewWithTag("rewardLayout");
			holder.taskOver = (ImageView) convertView.findViewById(R.id.taskOver);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}

		RewardTask item = items.get(position);
		holder.icon.setTag(item.iconUrl);

		// Reset first so a recycled row does not keep the mark; it is shown again only for a
		// rewarded task with needCount 0.
		if (holder.taskOver != null) {
			holder.taskOver.setVisibility(View.INVISIBLE);
		}

		if (showReward) {
			// 奖励金额
			if (item.money > 0) {
				if (holder.taskOver != null && item.needCount == 0) {
					holder.taskOver.setVisibility(View.VISIBLE);
				}
				holder.rewardLayout.setVisibility(View.VISIBLE);
				// Opaque black for taskType 0, opaque red for any other type.
				holder.rewardType.setTextColor(item.taskType == 0 ? -0x1000000 : -0x10000);
				holder.rewardType.setText(item.getDisplayText());
				holder.reward.setText(" +" + UserInfo.formatMoney(item.money, true));
			} else {
				holder.rewardLayout.setVisibility(View.GONE);
			}
		}

		// The default icon follows actionType; for 31 it is the register icon before login
		// completes, the bind icon once the account is ready, and otherwise stays the generic app
		// icon.
		int defId = R.drawable.sym_def_app_icon;

		switch (item.actionType) {
		// 分享
		case 4:
			defId = R.drawable.qq;
			break;
		case 3:
			defId = R.drawable.sina;
			break;
		// 签到
		case 2:
			defId = R.drawable.checkin;
			break;
		case 0:
			break;
		// 加好友
		case 5:
			defId = R.drawable.icon_add_friend;
			break;
		case 31:
			if (!DataPool.isLoginComplete()) {
				defId = R.drawable.icon_register;
			} else if (DataPool.isAccountReady()) {
				defId = R.drawable.icon_bind;
			}
			break;
		}

		// With no icon URL the default is loaded directly, otherwise it serves as placeholder
		// while the URL loads.
		if (TextUtils.isEmpty(item.iconUrl)) {
			ImageLoader.with(context).load(defId).into(holder.icon);

		} else {
			ImageLoader.with(context).load(item.iconUrl).placeholder(defId).into(holder.icon);
		}

		holder.appName.setText(item.taskName);
		holder.appName.setTextColor(item.required ? -0x10000 : -0x1000000);

		if (!TextUtils.isEmpty(item.description)) {
			holder.label.setText(Html.fromHtml(item.description));
		} else {
			holder.label.setText(null);
		}

		// 不需要任务进度
		if (!showProgress) {
			// Returning here skips the download state and the click listener.
			holder.progressBar.setVisibility(View.GONE);
			return convertView;
		}

		CircularProgressBar progressBar = holder.progressBar;
		// The click listener below reads this task id back from the tag as a Long.
		progressBar.setTag(item.taskId);
		// Only actionType 0 shows the bar; INVISIBLE keeps its space in the row for other types.
		if (item.actionType == 0) {

			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
		}

		// 下载管理器的状态转换为进度条的状态
		int downloadState;
		// Unknown manager states map to -1, which skips the byte-count update below; state 3, for
		// example, becomes bar state 2, drawn full.
		switch (AppDownloadManager.getAppState(item.taskId)) {
		case 0:
			downloadState = 5;
			break;
		case 1:
			downloadState = 1;
			break;
		case 2:
			downloadState = 6;
			break;
		case 3:
			downloadState = 2;
			break;
		case 4:
			downloadState = 7;
			break;
		case 5:
			downloadState = 8;
			break;
		default:
			downloadState = -1;
		}

		// An installed package overrides the mapped state with state 8 and a full bar; otherwise
		// the bar starts at 0.
		if (isInstalled(item)) {

			progressBar.setDownloadState(8);
			progressBar.setProgress(progressBar.getMax());
		} else {
			progressBar.setDownloadState(downloadState);
			progressBar.setProgress(0L);
		}

		if (downloadState != -1) {
			if (downloadState == 2) {
				progressBar.setProgress(progressBar.getMax());
			} else {

				AppDownloadTaskInfo taskInfo = AppDownloadManager.getTask(item.taskId);
				// Byte counts are applied only when totalBytes is non-zero, so formatPercent never
				// divides by zero here; the percent text is set only in state 1.
				if (taskInfo != null && taskInfo.totalBytes != 0) {
					progressBar.setMax(taskInfo.totalBytes);
					progressBar.setProgress(taskInfo.currentBytes);
					if (downloadState == 1) {
						progressBar.setText(formatPercent(taskInfo.currentBytes, taskInfo.totalBytes));
					}
				}
			}
		}

		if (itemListener != null) {
			holder.progressBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag == null) {
						return;
					}
					long taskId = (Long) tag;
					// The task is looked up at click time, so a bar whose task was removed does
					// nothing.
					RewardTask item = findById(taskId);
					if (item != null) {
						ItemClickListener listener = itemListener;
						AppDownloadManager.getAppState(item.taskId);
						listener.onItemSelected(item);
					}
				}
			});
		}
		return convertView;
	}

	public RewardTask findById(long itemId) {
		if (items != null) {
			for (RewardTask item : items) {
				if (item.taskId == itemId) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * True if any of the task's package names is installed; a null list counts as not installed.
	 */
	private static boolean isInstalled(RewardTask item) {
		if (item.packageNames == null) {
			return false;
		}
		for (String packageName : item.packageNames) {
			if (AppDownloadManager.isPackageNameInstalled(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns at once when there is no bar or progress is off. State 3 is applied only if the
	 * task's package is not installed, so an installed app's bar keeps its state; taskInfo is read
	 * for states 1 and 3 and must be non-null then.
	 */
	public final void updateProgress(int downloadState, AppDownloadTaskInfo taskInfo, CircularProgressBar progressBar) {
		L.w((progressBar == null) + " action 为 " + downloadState);
		if (progressBar == null || !showProgress) {
			return;
		}

		if (downloadState != 3
				|| !AndroidUtils.isAppInstalled(context, taskInfo.packageName)) {
			progressBar.setDownloadState(downloadState);
		}

		// State 1 updates the maximum when the total changed, then the bytes and percent text; 2
		// and 8 fill the bar; any other state only changes the bar state above.
		switch (downloadState) {
		// 下载中 - 更新进度
		case 1:
			if (progressBar.getMax() != taskInfo.totalBytes) {
				progressBar.setMax(taskInfo.totalBytes);
			}
			progressBar.setProgress(taskInfo.currentBytes);
			progressBar.setText(formatPercent(taskInfo.currentBytes, taskInfo.totalBytes));
			break;

		case 2:
		case 8:
			progressBar.setProgress(progressBar.getMax());
			break;
		default:
		}
	}

	/**
	 * Truncates toward zero, e.g. 333 of 1000 bytes gives 0.333 * 100 = 33.3, shown as "33%";
	 * total should be positive.
	 */
	private static String formatPercent(long complete, long total) {
		double curDouble = (complete * 1.0 / total) * 1.0;
		return String.valueOf((int) (curDouble * 100)) + "%";
	}

	public static interface ItemClickListener {

		public void onItemSelected(RewardTask item);
	}
}
