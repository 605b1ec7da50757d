/*
 * Builds the daily check-in screen: a title bar with back and refresh buttons, a check-in button,
 * a level line, a reward task list and a native ad list. refresh() loads a banner and a batch of
 * native ads. When no fetch is running and no task list has loaded yet, it also fetches the
 * check-in level and the tasks, with the checkedIn and loading flags gating that fetch. The
 * check-in button calls the server, records the check-in in DataPool, disables itself and reloads
 * the level. Task rows pass clicks to the activity, which either launches an installed app or
 * takes over the task.
 */
package cn.eltelio.account.view;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.AdResponseAdapter;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyApplication;

import unnamed.AndroidUtils;
import unnamed.DayInfo;
import unnamed.DialogMessage;
import unnamed.ImageLoader;
import unnamed.RewardTask;

public final class CheckinView extends LinearLayout implements View.OnClickListener, LifecycleCallback {

	/**
	 * Set once a task list arrives; while true, refresh() skips the level and task fetch until the
	 * title bar's refresh button clears it.
	 */
	private boolean checkedIn;
	private LayoutInflater inflater;
	private CheckinTaskAdapter taskAdapter;
	/**
	 * True from the start of the task fetch in refresh() until its onFinish, so repeated refresh
	 * calls don't start overlapping requests.
	 */
	private boolean loading;
	private MainActivity activity;

	public CheckinView(MainActivity activity) {
		super(activity);

		this.activity = activity;
		inflater = activity.getLayoutInflater();

		// Attaches the layout's views directly to this LinearLayout, so findViewById below
		// searches this view's own children.
		inflater.inflate(R.layout.checkin_task, this, true);

		// Both title bar buttons share this view as listener; onClick tells them apart by id.
		findViewById(R.id.titleBar_leftBtn).setOnClickListener(this);
		((TextView) findViewById(R.id.titleBar_text)).setText("每日签到");
		ImageButton refreshButton = (ImageButton) findViewById(R.id.titleBar_rightBtn);
		refreshButton.setImageResource(R.drawable.menu_refresh);
		refreshButton.setOnClickListener(this);
		taskAdapter = new CheckinTaskAdapter();
		ListView taskList = (ListView) findViewById(R.id.taskList);
		taskList.setAdapter(taskAdapter);
		taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final RewardTask task = (RewardTask) parent.getItemAtPosition(position);
				CheckinView.this.activity.handleTask(task);
			}
		});
		adAdapter = new AdResponseAdapter(activity);
		ListView adList = (ListView) findViewById(R.id.adList);
		adList.setAdapter(adAdapter);
		// Only NativeResponse items forward the click, with the tapped row view, to the ad
		// response; any other item type is ignored.
		adList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Object object = parent.getItemAtPosition(position);
				if (object instanceof NativeResponse) {
					NativeResponse response = (NativeResponse) object;
					response.handleClick(view);
				}
			}
		});

		final Button checkinButton = (Button) findViewById(R.id.checkin);
		checkinButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				CheckinView.this.activity.showLoading();
				// On success the check-in is recorded locally and the button is disabled so it
				// can't be sent twice; tracker.show() runs on success, on an error result and on
				// failure.
				ServerApi.syncTaskWithData(2, 2L, "", new ApiCallback2(CheckinView.this.activity) {

					@Override
					public void applyResponse(DialogMessage result) {
						super.applyResponse(result);
						CheckinView.this.activity.dismissProgressDialog();
						DataPool.checkIn();
						checkinButton.setEnabled(false);
						if (!TextUtils.isEmpty(result.message)) {
							UIUtils.showToast(result.message);
						}
						loadLevel();
						CheckinView.this.activity.tracker.show();
					}

					@Override
					public void handleResult(DialogMessage result) {
						super.handleResult(result);
						CheckinView.this.activity.dismissProgressDialog();
						// A result code of -2 updates local state the same way as success, marking
						// the check-in and disabling the button, but without reloading the level.
						if (result.code == -2) {
							DataPool.checkIn();
							checkinButton.setEnabled(false);
						}

						CheckinView.this.activity.tracker.show();
					}

					// Does not call the parent's onFailure; it only dismisses the dialog, shows a
					// toast and logs the exception.
					public void onFailure(HttpFailureException exception) {
						CheckinView.this.activity.dismissProgressDialog();
						UIUtils.showToast("网络错误，稍后再尝试");
						CheckinView.this.activity.tracker.show();
						L.e(exception);
					}

					public void onFinish() {
						super.onFinish();
					};
				});

			}
		});

		// Starts with the button disabled when DataPool already records a check-in.
		if (DataPool.isCheckedIn()) {
			checkinButton.setEnabled(false);
		}
	}

	private void loadLevel() {
		ServerApi.fetchSignInfo(new ApiCallback3<DayInfo>(activity) {

			@Override
			public void onSuccessData(DayInfo object) {
				DayInfo result = (DayInfo) object;
				if (result != null) {
					// Stores the day count on the shared application helper.
					MyApplication.appHelper.dayCount = result.day;
					// Level rises by one every three days, starting at 1: day 0 gives 0/3+1 = 1,
					// and day 7 gives 7/3+1 = 3 through integer division.
					int level = result.day / 3 + 1;
					((TextView) findViewById(R.id.checkinlevelText)).setText(getResources().getString(R.string.checkinLevel, result.day, level));
				}
			}

			@Override
			public void onFailure(HttpFailureException exception) {
				UIUtils.showToast("网络错误，稍后再尝试");
			}

			@Override
			public void handleResult(DialogMessage result) {
				super.handleResult(result);
			}
		});
	}

	/**
	 * Clears the list first so getCount returns 0 while the request runs; unlike refresh(), it
	 * ignores the loading flag and stays silent on failures and error results.
	 */
	public void loadTasks() {
		taskAdapter.setTasks(null);
		ServerApi.fetchUserTasks(new ApiCallback3<RewardTask[]>(activity) {

			@Override
			public void onSuccessData(RewardTask[] object) {
				RewardTask[] result = (RewardTask[]) object;
				checkedIn = true;
				taskAdapter.setTasks(result);
			}

			@Override
			public void onFailure(HttpFailureException exception) {

			}

			@Override
			public void handleResult(DialogMessage result) {

			};

			public void onFinish() {
				super.onFinish();
			};

		});
	}

	public void refresh() {

		// The banner and native ad requests run on every call, whatever the loading and checkedIn
		// flags hold.
		activity.tracker.addBanner((RelativeLayout) findViewById(R.id.bannerLayout), "YOUR_BANNER_PLACE_ID");

		// The local final copy lets the callbacks below reach the activity.
		final MainActivity activity = this.activity;
		final BaiduNative baiduNative = new BaiduNative(activity, "YOUR_NATIVE_PLACE_ID", new NativeAdListener(this));
		// Asks for download confirmation unless the connection type equals "wifi", ignoring case;
		// on a mobile connection, for example, confirmDownloading is true.
		final RequestParameters parameters = new RequestParameters.Builder().confirmDownloading(!"wifi".equalsIgnoreCase(DeviceUtils.getConnectType())).build();
		baiduNative.makeRequest(parameters);

		if (!loading && !checkedIn) {
			taskAdapter.setTasks(null);
			loading = true;
			activity.showLoading();
			loadLevel();
			ServerApi.fetchUserTasks(new ApiCallback3<RewardTask[]>(this.activity) {

				@Override
				public void onSuccessData(RewardTask[] object) {
					RewardTask[] tasks = (RewardTask[]) object;
					checkedIn = true;

					taskAdapter.setTasks(tasks);
				}

				@Override
				public void onFailure(HttpFailureException exception) {
					UIUtils.showToast("网络连接错误 code=" + exception.getStatusCode() + " : " + exception.getMessage());
					// A transport failure or an error result closes this screen by removing it
					// from the activity's view group.
					activity.removeGroupView(CheckinView.this);
				}

				@Override
				public void handleResult(DialogMessage result) {
					super.handleResult(result);
					activity.removeGroupView(CheckinView.this);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after every outcome and clears the guard so the next refresh can fetch
					// again.
					loading = false;
					activity.dismissProgressDialog();
				}

			});
		}
	}

	/**
	 * Feeds the task ListView from a RewardTask array; a null array shows an empty list.
	 */
	private final class CheckinTaskAdapter extends BaseAdapter {

		private final class ViewHolder {
			ImageView icon;
			TextView name;
			TextView text;
			TextView inventory;
			Button button;
		}

		private int smallPadding = ScreenScal.dip2px(5.0F);
		private int largePadding = ScreenScal.dip2px(10.0F);

		RewardTask[] tasks;

		/**
		 * One listener serves every row button and reads the row's task back from the button tag
		 * set in getView. It launches the app only when the first package name is installed, coins
		 * is positive and needCount is positive, so packageNames must hold at least one entry.
		 */
		private OnClickListener taskClickListener = new OnClickListener() {

			public void onClick(View v) {
				RewardTask task = (RewardTask) v.getTag();
				if (AndroidUtils.isAppInstalled(activity, task.packageNames[0]) && task.coins > 0 && task.needCount > 0) {
					activity.launchApp(task);
				} else {
					activity.handleTask(task);
				}
			}
		};

		public void setTasks(RewardTask[] tasks) {

			this.tasks = tasks;

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tasks == null ? 0 : tasks.length;
		}

		@Override
		public Object getItem(int position) {
			// Indexes the array directly, so callers must pass a position below getCount().
			return tasks[position];
		}

		@Override
		public long getItemId(int position) {

			return tasks[position].taskId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder reuse: a new row is inflated once, its child views are cached in its tag and
			// its button gets the shared listener, while a recycled row reuses the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.checkin_task_item, null);
				convertView.setTag(holder);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.inventory = (TextView) convertView.findViewById(R.id.inventory);
				holder.button = (Button) convertView.findViewById(R.id.button);
				holder.button.setOnClickListener(taskClickListener);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RewardTask task = tasks[position];

			// Rows without an icon URL load the bundled default icon with the same 50dp resize, so
			// a recycled row doesn't keep the previous task's image.
			if (TextUtils.isEmpty(task.iconUrl)) {
				ImageLoader.with(getContext()).load(R.drawable.default_icon).resize(DataPool.dip50, DataPool.dip50).into(holder.icon);
			} else {

				ImageLoader.with(getContext()).load(task.iconUrl).placeholder(R.drawable.default_icon).resize(DataPool.dip50, DataPool.dip50).into(holder.icon);
			}
			holder.name.setText(task.taskName);
			if (!TextUtils.isEmpty(task.description)) {
				holder.text.setText(Html.fromHtml(task.description));
			} else {
				// Cleared so a recycled row doesn't show an earlier task's description.
				holder.text.setText(null);
			}

			// The remaining count shows only when needCount is positive; zero or a negative value
			// hides the label.
			if (task.needCount > 0) {
				holder.inventory.setVisibility(View.VISIBLE);
				holder.inventory.setText("剩余" + task.needCount + "份");
			} else {
				holder.inventory.setVisibility(View.GONE);
			}
			holder.button.setText(task.buttonName);
			// The tag links the button back to this row's task for taskClickListener.
			holder.button.setTag(task);
			if (task.coins > 0) {
				holder.button.setBackgroundResource(R.drawable.green_shape_btn);
			} else {
				holder.button.setBackgroundResource(R.drawable.shape_btn);
			}

			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titleBar_leftBtn:
				activity.removeGroupView(this);
				break;
			case R.id.titleBar_rightBtn:
				// Clearing the flag makes refresh() fetch the level and tasks again.
				checkedIn = false;
				refresh();
				break;
			default :
				break;
		}

	}

	/**
	 * Package-private so NativeAdListener can hand loaded ad responses to it.
	 */
	AdResponseAdapter adAdapter;

	/**
	 * The lifecycle callbacks do nothing on this screen.
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
	}

}
