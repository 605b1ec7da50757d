/*
 * Builds one merged list for QdiActivity: all ad tasks come first, followed by all list tasks, and
 * getCount is the sum of both sizes. Every row inflates the same layout, which holds an ad section
 * and a list section; getView shows one and hides the other, handing the position (offset past the
 * ads when needed) to bindAdTask or bindListTask. The last ad row can show a footer whose click
 * drives the host activity's isRefresh, firstType, loadData and refreshView. setListTasks and
 * setAdTasks only replace the lists, so a redraw is left to the caller.
 */
package com.dalrozo.vj.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.net.ImageLoader;
import com.dalrozo.vj.model.AdTask;
import com.dalrozo.vj.model.ListTask;
import com.dalrozo.vj.model.TaskReward;
import com.dalrozo.vj.utils.DecimalUtils;
import com.dalrozo.vj.utils.ResUtils;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter {

	/**
	 * Stays null until setAdTasks is called; getCount, getItem and getView each check for null
	 * before use.
	 */
	private ArrayList<AdTask> adTasks;
	private ArrayList<ListTask> listTasks;

	private Context context;
	/**
	 * Public switch read by getView: when false, the footer on the last ad row is never shown.
	 */
	public boolean showFooter = true;
	/**
	 * The constructor casts the context, so it must be a QdiActivity or a ClassCastException is
	 * thrown.
	 */
	private QdiActivity activity;

	public TaskAdapter(Context context, ArrayList<ListTask> listTasks) {
		this.context = context;
		this.activity = (QdiActivity) context;
		if (listTasks == null) {
			this.listTasks = new ArrayList<ListTask>();
		} else
			this.listTasks = listTasks;

	}

	/**
	 * Only swaps the list, with null becoming empty; nothing is redrawn until notifyDataSetChanged
	 * is called.
	 */
	public void setListTasks(ArrayList<ListTask> listTasks) {

		if (listTasks == null) {
			this.listTasks = new ArrayList<ListTask>();
		} else
			this.listTasks = listTasks;
	}

	public void setAdTasks(ArrayList<AdTask> adTask2) {
		if (adTask2 == null) {
			this.adTasks = new ArrayList<AdTask>();
		} else
			this.adTasks = adTask2;
	}

	/**
	 * A null list counts as zero; for example, 3 ads and 5 list tasks give 8 rows.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (listTasks != null) {
			count += listTasks.size();
		}
		if (adTasks != null)
			count += adTasks.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Positions below the ad count return ads, and later ones are offset into listTasks, so
		// with 3 ads position 5 returns listTasks.get(2). With adTasks null the method returns
		// null.
		if (adTasks != null) {
			if (position < adTasks.size()) {
				return adTasks.get(position);
			} else {
				return listTasks.get(position - adTasks.size());
			}
		} else {
			if (listTasks != null && adTasks != null) {
				return listTasks.get(position - adTasks.size());
			}
			return null;
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TaskViewHolder holder;
		// A new row inflates one layout holding both sections and looks up every view once;
		// recycled rows reuse the holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResUtils.getLayoutId(context, "vj_item_qdi"), null);
			holder = new TaskViewHolder();
			holder.adLayout = (RelativeLayout) convertView.findViewById(ResUtils.getId(
					context, "taska"));
			holder.listLayout = (RelativeLayout) convertView.findViewById(ResUtils.getId(
					context, "taski"));
			holder.adHeadImg = (ImageView) convertView.findViewById(ResUtils.getId(
					context, "taska_headimg"));
			holder.adTitle = (TextView) convertView.findViewById(ResUtils.getId(context,
					"taska_tv_title"));
			holder.adTopLayout = (LinearLayout) convertView.findViewById(ResUtils.getId(
					context, "taska_top"));
			holder.adMoreLayout = (LinearLayout) convertView.findViewById(ResUtils.getId(
					context, "taska_more"));
			holder.adFileSize = (TextView) convertView.findViewById(ResUtils.getId(context,
					"taska_tv_filesize"));
			holder.adInfo1 = (TextView) convertView.findViewById(ResUtils.getId(context,
					"taska_tv_info1"));
			holder.adInfo2 = (TextView) convertView.findViewById(ResUtils.getId(context,
					"taska_tv_info2"));
			holder.adReward = (TextView) convertView.findViewById(ResUtils.getId(context,
					"taska_reward"));
			holder.adInstall = (TextView) convertView.findViewById(ResUtils.getId(context,
					"taska_anzhuang"));
			holder.adDownloaded = (TextView) convertView.findViewById(ResUtils.getId(
					context, "taska_downloadednu"));
			holder.adOverTask = (TextView) convertView.findViewById(ResUtils.getId(
					context, "taska_overtasknu"));
			holder.adProgress = (ProgressBar) convertView.findViewById(ResUtils.getId(
					context, "taska_progressbar"));
			holder.adLoad = (TextView) convertView.findViewById(ResUtils.getId(context,
					"taska_load"));

			// list
			holder.listTopLayout = (LinearLayout) convertView.findViewById(ResUtils
					.getId(context, "taski_top"));
			holder.listTitle = (TextView) convertView.findViewById(ResUtils.getId(context,
					"taski_title"));
			holder.listHeadImg = (ImageView) convertView.findViewById(ResUtils.getId(
					context, "taski_headimg"));
			holder.listReward = (TextView) convertView.findViewById(ResUtils.getId(context,
					"taski_reward"));
			holder.listRevenue = (TextView) convertView.findViewById(ResUtils.getId(
					context, "taski_reveune"));
			holder.listUnit = (TextView) convertView.findViewById(ResUtils.getId(context,
					"taski_unit"));
			holder.listUnitRevenue = (TextView) convertView.findViewById(ResUtils.getId(
					context, "taski_unit_reveune"));
			holder.listStateImg = (ImageView) convertView.findViewById(ResUtils.getId(
					context, "taski_stateimg"));
			holder.listTimeLayout = (LinearLayout) convertView.findViewById(ResUtils
					.getId(context, "taski_linear_time"));  //浏览多长时间
			holder.listRevenueLayout = (LinearLayout) convertView.findViewById(ResUtils
					.getId(context, "taski_linear_reveune")); //浏览固定次数
			holder.listTimeAward = (TextView) convertView.findViewById(ResUtils.getId(
					context, "taski_time_award"));
			holder.listTimeHighReward = (TextView) convertView.findViewById(ResUtils
					.getId(context, "taski_time_AdhightastReword"));
			holder.listYqwImg = (ImageView) convertView.findViewById(ResUtils.getId(
					context, "taski_yqw"));
			
			holder.listLeftTimes = (TextView) convertView.findViewById(ResUtils.getId(
					context, "taski_left_times"));
			holder.listBrowserTimes = (TextView) convertView.findViewById(ResUtils
					.getId(context, "taski_browser_times"));
			holder.listIncrement = (TextView) convertView.findViewById(ResUtils.getId(
					context, "taski_increment"));
			holder.listNoTextLayout = (LinearLayout) convertView.findViewById(ResUtils
					.getId(context, "taski_notext"));
			holder.listTimeHighUnit = (TextView) convertView.findViewById(ResUtils
					.getId(context, "taski_time_AdhightastReword_unit"));
			holder.listTimeAwardUnit=(TextView) convertView.findViewById(ResUtils
					.getId(context, "taski_time_award_unit"));
			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}

		// With ads present, a position below the ad count binds an ad row, and later positions
		// bind list task (position minus the ad count); without ads every position is a list task
		// index.
		if (adTasks != null && adTasks.size() > 0) {
			if (adTasks.size() > position) {
				holder.adLayout.setVisibility(View.VISIBLE);
				holder.listLayout.setVisibility(View.GONE);
				if (showFooter) {
					// The footer sits only under the last ad row, so with 3 ads it appears at
					// position 2.
					if (adTasks.size() - 1 == (position)) {
						holder.adMoreLayout.setVisibility(View.VISIBLE);
					} else {
						holder.adMoreLayout.setVisibility(View.GONE);
					}

				} else {
					holder.adMoreLayout.setVisibility(View.GONE);
				}
				// Reset on each bind, since a recycled row may still show the progress bar from a
				// footer click.
				holder.adProgress.setVisibility(View.GONE);
				holder.adLoad.setVisibility(View.VISIBLE);
				bindAdTask(position, holder);

			}
			else {
				holder.adLayout.setVisibility(View.GONE);
				holder.listLayout.setVisibility(View.VISIBLE);
				int i = position - adTasks.size();
				bindListTask(i, holder);
			}

		} else {
			holder.adLayout.setVisibility(View.GONE);
			holder.listLayout.setVisibility(View.VISIBLE);
			bindListTask(position, holder);
		}

		return convertView;
	}

	private void bindAdTask(final int position, final TaskViewHolder holder) {
		final AdTask adTask = adTasks.get(position);
		// The ad header is shown only above the first ad row.
		if (position == 0) {
			holder.adTopLayout.setVisibility(View.VISIBLE);
		} else {
			holder.adTopLayout.setVisibility(View.GONE);
		}

		ImageLoader.loadImage(holder.adHeadImg, adTask.getIcon(), context);
		holder.adTitle.setText(adTask.getTitle());
		holder.adFileSize.setText(adTask.getAppSize());
		try {
			// The profile is split on a literal pipe, escaped because split takes a regular
			// expression. "a|b" fills both info lines, while a profile without a pipe fills only
			// the first. Any exception, such as a null profile, is printed and the row is still
			// bound.
			String[] strings = adTask.getAdProfile().split("\\|");
			if (strings.length == 1) {
				holder.adInfo1.setText(strings[0]);
			} else {
				holder.adInfo1.setText(strings[0]);
				holder.adInfo2.setText(strings[1]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.adInstall.setText(adTask.getClickBtnName());
		// The reward unit comes from the static QdiActivity.rewardUnit, so every row shares one
		// unit.
		holder.adReward.setText("+" + adTask.getReward()
				+ QdiActivity.rewardUnit);
		holder.listUnitRevenue.setText(QdiActivity.rewardUnit);
		holder.adDownloaded.setText(adTask.getDownloadedNum());
		holder.adOverTask.setText(adTask.getOverTaskNum());

		// A new listener replaces the old one on each bind. When isRefresh is already true, the
		// click shows the progress bar, increments firstType and calls loadData(1); otherwise it
		// calls refreshView. isRefresh is set true either way, so only a click made while it is
		// false refreshes instead of loading.
		holder.adMoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (activity.isRefresh) {
					holder.adLoad.setVisibility(View.GONE);
					holder.adProgress.setVisibility(View.VISIBLE);
					activity.firstType++;
					activity.loadData(1);
				} else {
					activity.refreshView();
				}
				activity.isRefresh = true;
			}
		});
	}

	private void bindListTask(final int position, final TaskViewHolder holder) {
		final ListTask listTask = listTasks.get(position);
		// The list header is shown above the first list task only when ad rows precede it; with no
		// ads it stays hidden.
		if (position == 0) {
			holder.listTopLayout.setVisibility(View.VISIBLE);
			if (adTasks == null || adTasks.size() <= 0) {
				holder.listTopLayout.setVisibility(View.GONE);
			}
		} else {
			holder.listTopLayout.setVisibility(View.GONE);
		}
		holder.listTitle.setText(listTask.getTitle());

		holder.listReward.setText(listTask.getBrowserReward());
		holder.listRevenue.setText(listTask.getShareRevenue());

		String state = listTask.getTaskStatus();
		// A left-times value of "0" takes precedence over the task status: the yqw image replaces
		// the state image and the increment text is hidden.
		if (listTask.getLeftTimes().equals("0")) {
			holder.listYqwImg.setVisibility(View.VISIBLE);
			holder.listStateImg.setVisibility(View.INVISIBLE);
			holder.listNoTextLayout.setVisibility(View.GONE);
		} else if (state.equals("0")) {// 可抢
			holder.listYqwImg.setVisibility(View.GONE);
			holder.listStateImg.setVisibility(View.VISIBLE);
			holder.listStateImg.setImageDrawable(context.getResources()
					.getDrawable(ResUtils.getDrawableId(context, "vj_item_task_qiang")));
			if (listTask.getExpLvPercent() != null) {
				if (listTask.getExpLvPercent().equals("0")) {
					holder.listNoTextLayout.setVisibility(View.GONE);
				} else {
					holder.listNoTextLayout.setVisibility(View.VISIBLE);
					holder.listIncrement.setText(listTask.getExpLvPercent());
				}
			}

		} else if (state.equals("1")) {// 已锁
			holder.listYqwImg.setVisibility(View.GONE);
			holder.listStateImg.setVisibility(View.VISIBLE);
			holder.listStateImg.setImageDrawable(context.getResources()
					.getDrawable(ResUtils.getDrawableId(context, "vj_item_task_jin")));
			holder.listNoTextLayout.setVisibility(View.GONE);
		}

		// getDtOption must return non-null. Type "1" shows the time layout with the time award and
		// high reward; every other type shows the revenue layout.
		final TaskReward reward = listTask.getDtOption();
		if (reward.getType().equals("1")) {// 浏览时长
			showTimeLayout(holder);
			holder.listTimeAward.setText(reward.getTimeAward());
			holder.listTimeHighReward
					.setText(DecimalUtils.formatTwoDecimals(reward
							.getHighReward()));
		} else {
			showRewardLayout(holder);

		}
		// Unit labels are rewritten on every bind, so recycled rows match the current static unit.
		holder.listUnit.setText(QdiActivity.rewardUnit + "/次");
		holder.listUnitRevenue.setText(QdiActivity.rewardUnit);
	     holder.listTimeHighUnit.setText(QdiActivity.rewardUnit);
	     holder.listTimeAwardUnit.setText(QdiActivity.rewardUnit+"/次");
		ImageLoader.loadImage(holder.listHeadImg, listTask.getIcon(), context);

		holder.listLeftTimes.setText(listTask.getLeftTimes());
		holder.listBrowserTimes.setText(listTask.getBrowserTimes());
		// Attaching a listener makes the image clickable, so taps on it are consumed here and do
		// nothing.
		holder.listStateImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});
	}

	/**
	 * The two layouts are toggled as a pair, so exactly one of them is visible after binding.
	 */
	private void showTimeLayout(TaskViewHolder holder) {
		holder.listRevenueLayout.setVisibility(View.GONE);
		holder.listTimeLayout.setVisibility(View.VISIBLE);

	}

	private void showRewardLayout(TaskViewHolder holder) {
		holder.listRevenueLayout.setVisibility(View.VISIBLE);
		holder.listTimeLayout.setVisibility(View.GONE);
	}

	/**
	 * Holds views for both sections, since each row contains both and only visibility differs.
	 */
	static final class TaskViewHolder {

		public RelativeLayout adLayout;
		public LinearLayout adTopLayout, adMoreLayout;
		public ImageView adHeadImg;
		public TextView adTitle, adFileSize, adInfo1, adInfo2, adReward,
				adInstall, adDownloaded, adOverTask, adLoad;
		public ProgressBar adProgress;

		public RelativeLayout listLayout;
		public TextView listTitle, listRevenue, listReward, listUnit,
				listUnitRevenue;
		public ImageView listHeadImg, listStateImg, listYqwImg;

		public LinearLayout listTopLayout, listTimeLayout, listRevenueLayout,listNoTextLayout;
		public TextView listTimeAward, listTimeHighReward, listLeftTimes,
				listBrowserTimes, listIncrement,listTimeHighUnit,listTimeAwardUnit;
	}

}
