/*
 * Lets the user pick at least minCount reward tasks from a list. On confirmation it queues
 * downloads for picked tasks that aren't installed and switches every row from a checkbox to a
 * download progress ring. setData must run before confirming, because it sizes the checked array
 * that row checkboxes write and confirmSelection reads. While attached, the view receives download
 * events and updates the matching row's ring through its task-id tag. Taps on a ring launch,
 * install, start or queue the task depending on its state.
 */
package cn.eltelio.account.view;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.CircularProgressBar;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.download.AppDownloadHandler;
import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import kf156.view.FullListView;

import unnamed.AndroidUtils;
import unnamed.ImageLoader;
import unnamed.RewardTask;

/**
 * 可用来确认一些应用的安装
 */
public final class TaskAppListView extends LinearLayout {

	private MainActivity activity;
	private FullListView listView;
	private ArrayList<RewardTask> apps;
	/**
	 * Fewest tasks that must be checked before confirmSelection accepts.
	 */
	private int minCount;
	private Button confirmButton;
	/**
	 * Once true, getView hides checkboxes and shows progress rings; nothing sets it back to false.
	 */
	private boolean confirmed;

	public TaskAppListView(MainActivity activity, int minCount) {
		super(activity);
		this.activity = activity;
		this.minCount = minCount;
		inflate(this.activity, R.layout.task_app_list, this);
		setOrientation(VERTICAL);
		((TextView) findViewById(R.id.taskAppTitle)).setText("安装" + this.minCount + "个以上应用并每个体验2分钟");
		confirmButton = (Button) findViewById(R.id.taskAppBtn);

		listView = (FullListView) findViewById(R.id.list);
		confirmButton = (Button) findViewById(R.id.taskAppBtn);
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmSelection()) {
					confirmButton.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Parallel to apps by index and sized in setData; each row's checkbox writes its own slot.
	 */
	private boolean[] checked;

	/**
	 * Returns true only when at least minCount rows are checked; otherwise it shows a toast and
	 * changes nothing.
	 */
	public boolean confirmSelection() {
		int count = 0;
		for (boolean chk : checked) {
			if (chk) {
				count++;
			}
		}

		if (count >= minCount) {
			confirmed = true;
			// 把没选中的删掉
			for (int i = checked.length - 1; i >= 0; i--) {
				// The loop walks backwards so that removing index i doesn't shift indices still to
				// visit, e.g. with apps A, B, C and only B checked, C and then A are removed.
				if (!checked[i]) {
					apps.remove(i);
				} else {
					if (!isAnyPackageInstalled(apps.get(i))) {
						// 如果未安装的，需要添加到下载列表中呢
						AppDownloadManager.addTask(apps.get(i));
					}
				}
			}

			// Rows redraw with confirmed set, swapping checkboxes for rings.
			adapter.notifyDataSetChanged();
			return true;
		} else {
			UIUtils.showToast("请选择至少" + minCount + "个应用");
		}
		return false;
	}

	public void setData(ArrayList<RewardTask> data) {
		L.w("size=" + data.size());
		this.apps = data;

		// A fresh array means every task starts unchecked.
		checked = new boolean[apps.size()];
		adapter = new TaskAppAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Download events reach this view only while it is attached; detaching unbinds the same
		// handler.
		AppDownloadManager.bindHandler(downloadHandler);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppDownloadManager.unBindHandler(downloadHandler);
	}

	private TaskAppAdapter adapter;
	private AppDownloadHandler downloadHandler = new AppDownloadHandler() {
		@Override
		public void handlerTask(int what, AppDownloadTaskInfo taskInfo) {
			// Finds the ring tagged with the task id. A row that isn't shown gives null, which
			// updateProgress skips.
			CircularProgressBar progressBar = (CircularProgressBar) TaskAppListView.this.findViewWithTag(taskInfo.id);

			adapter.updateProgress(what, taskInfo, progressBar);
		}
	};

	/**
	 * True if any of the task's package names is installed; a task without package names counts as
	 * not installed.
	 */
	private static boolean isAnyPackageInstalled(RewardTask task) {
		if (task.packageNames != null) {
			for (String pname : task.packageNames) {
				if (AppDownloadManager.isPackageNameInstalled(pname)) {
					return true;
				}
			}
		}
		return false;
	}

	public final class TaskAppAdapter extends BaseAdapter {
		private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The checkbox tag holds its row position, set in getView before setChecked.
				int position = (Integer) buttonView.getTag();
				checked[position] = isChecked;
			}
		};

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int index) {
			return apps.get(index);
		}

		@Override
		public long getItemId(int index) {
			return apps.get(index).taskId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Row views are recycled: a new one gets its holder and listeners once, and a reused
			// one gets them back from its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflate(activity, R.layout.task_app_item, null);

				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.appName);
				viewHolder.rewardView = (TextView) convertView.findViewById(R.id.reward);
				viewHolder.rewardTypeView = (TextView) convertView.findViewById(R.id.rewardType);
				viewHolder.labelView = (TextView) convertView.findViewById(R.id.label);

				viewHolder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.myProgress);
				viewHolder.progressBar.setOnClickListener(clickListener);

				viewHolder.rewardLayout = (LinearLayout) convertView.findViewById(R.id.rewardLayout);

				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
				viewHolder.checkBox.setOnCheckedChangeListener(checkListener);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (confirmed) {
				viewHolder.checkBox.setVisibility(View.INVISIBLE);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setVisibility(View.INVISIBLE);
			}
			final RewardTask curItem = (RewardTask) getItem(position);
			viewHolder.progressBar.setTag(curItem.taskId);
			// The position tag must be set before setChecked, because setChecked can fire
			// checkListener, which writes the slot named by the tag; otherwise a recycled box
			// would overwrite its previous row's slot.
			viewHolder.checkBox.setTag(position);
			viewHolder.checkBox.setChecked(checked[position]);

			if (TextUtils.isEmpty(curItem.iconUrl)) {
				// 没有ICON，直接显示默认图标
				ImageLoader.with(getContext()).load(R.drawable.sym_def_app_icon).into(viewHolder.icon);
			} else {
				ImageLoader.with(getContext()).load(curItem.iconUrl).placeholder(R.drawable.sym_def_app_icon).into(viewHolder.icon);
			}
			viewHolder.nameView.setText(curItem.taskName);
			// Required tasks get red names; others are black.
			viewHolder.nameView.setTextColor(curItem.required ? 0xffff0000 : 0xff000000);

			if (!TextUtils.isEmpty(curItem.description)) {
				String ntitle = curItem.description;
				viewHolder.labelView.setText(Html.fromHtml(ntitle));
			} else {
				viewHolder.labelView.setText(null);
			}

			// The reward block shows only for a positive amount, with the type label black for
			// task type 0 and red otherwise.
			if (curItem.money > 0) {
				viewHolder.rewardLayout.setVisibility(View.VISIBLE);

				viewHolder.rewardTypeView.setTextColor(curItem.taskType == 0 ? 0xff000000 : 0xffff0000);
				viewHolder.rewardTypeView.setText(curItem.getDisplayText());
				viewHolder.rewardView.setText(" +" + UserInfo.formatMoney(curItem.money, true));
			} else {
				viewHolder.rewardLayout.setVisibility(View.GONE);
			}

			// 进度
			CircularProgressBar progressBar = viewHolder.progressBar;

			// Translates the download manager's state into the ring's display state: 0→5, 1→1,
			// 2→6, 3→2, 4→7, 5→8, and anything else →-1.
			int installState = AppDownloadManager.getAppState(curItem.taskId);
			switch (installState) {
			case 0:
				installState = 5;
				break;
			case 1:
				installState = 1;
				break;
			case 2:
				installState = 6;
				break;
			case 3:
				installState = 2;
				break;
			case 4:
				installState = 7;
				break;
			case 5:
				installState = 8;
				break;
			default:
				installState = -1;
				break;
			}

			// An installed package overrides the mapped state with 8 and a full ring; otherwise
			// the ring starts empty.
			if (isAnyPackageInstalled(curItem)) {
				progressBar.setDownloadState(8);
				progressBar.setProgress(progressBar.getMax());
			} else {
				progressBar.setDownloadState(installState);
				progressBar.setProgress(0L);
			}

			// Mapped state 2 (manager state 3) shows a full ring. Other known states copy bytes
			// from the task info, skipping a zero total, and only state 1 prints a percentage.
			if (installState != -1) {
				// 主动匹配一次进度
				if (installState == 2) {
					progressBar.setProgress(progressBar.getMax());
				} else {
					AppDownloadTaskInfo downloadTaskInfo = AppDownloadManager.getTask(curItem.taskId);
					if (downloadTaskInfo != null && downloadTaskInfo.totalBytes != 0) {
						progressBar.setMax(downloadTaskInfo.totalBytes);
						progressBar.setProgress(downloadTaskInfo.currentBytes);
						// 显示百分比
						if (installState == 1) {
							progressBar.setText(formatPercent(downloadTaskInfo.currentBytes, downloadTaskInfo.totalBytes));
						}
					}
				}
			}

			return convertView;
		}

		final class ViewHolder {
			ImageView icon;
			TextView nameView;
			TextView rewardView;
			TextView rewardTypeView;
			TextView labelView;
			CircularProgressBar progressBar;
			LinearLayout rewardLayout;
			CheckBox checkBox;
		}

		/**
		 * Linear search of apps by task id; returns null when apps is unset or no task matches.
		 */
		public RewardTask findAppById(long id) {
			if (apps != null) {
				for (RewardTask item : apps) {
					if (item.taskId == id) {
						return item;
					}
				}
			}
			return null;
		}

		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Rings get their task-id tag in getView; a ring without one is ignored.
				if (v.getTag() == null) {
					return;
				}
				long bindId = (Long) v.getTag();

				final RewardTask appItem = findAppById(bindId);
				if (appItem == null || appItem.packageNames == null) {
					return;
				}

				// Same flow as the list tap callback: an installed package launches the app,
				// otherwise the download state picks the action, with states 0 and 1 both doing
				// nothing here.
				for (String pname : appItem.packageNames) {
					if (AndroidUtils.isAppInstalled(getContext(), pname)) {

						// 如果有安装此应用，尝试加载
						activity.launchApp(appItem);
						return;
					}
				}

				switch (AppDownloadManager.getAppState(appItem.taskId)) {
				case 0:
				case 1:
					break;
				case 2:
					// 要开始下载
					AppDownloadManager.startTask(appItem.taskId);
					break;
				case 3:
					// 要安装
					AppDownloadManager.install(appItem.taskId);
					break;
				case 4:
					// 要开始下载
					AppDownloadManager.startTask(appItem.taskId);
					break;
				case 5:
					// 要启动
					activity.launchApp(appItem);
					break;
				default:
					// 要开始下载
					AppDownloadManager.addTask(appItem);
					break;
				}
			}
		};

		public void updateProgress(int what, AppDownloadTaskInfo taskInfo, CircularProgressBar progressBar) {
			L.w(String.valueOf(progressBar == null) + " action 为 " + what);
			if (progressBar != null) {
				// For event 3 the state is left alone when the downloaded package is already
				// installed, so the ring keeps what it showed.
				if (what != 3 || !AndroidUtils.isAppInstalled(getContext(), taskInfo.packageName)) {
					progressBar.setDownloadState(what);
				}

				// Event 1 updates max, bytes and the percentage text; events 2 and 8 fill the
				// ring.
				switch (what) {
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
					break;
				}
			}
		}

		/**
		 * Truncates to a whole percent, e.g. 512 of 2048 bytes gives 25%.
		 */
		private static String formatPercent(long dCurBytes, long donwLoadLength) {
			String progress = String.valueOf((int) (dCurBytes * 1.0d / donwLoadLength * 1.0 * 100));
			progress += "%";
			return progress;
		}

	}
}
