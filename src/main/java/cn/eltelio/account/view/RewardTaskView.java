/*
 * Shows the reward screen: a title bar, a banner, a native ad list and four task sections filled
 * from the server. loadData requests ads on every call but fetches task groups only when neither
 * loading nor loaded is set. TaskLoadCallback then calls createTaskView for each item, which picks
 * a button label and listener from the section type, the item status and the task id. The click
 * listeners send claim, share-log or exchange requests, then update the button and the soonMoney
 * total shown in soonBeMoney. onStart calls reload, which clears loaded and the cached carousel
 * before loading again.
 */
package cn.eltelio.account.view;

import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.AdResponseAdapter;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ExchangeCallback;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.UserInfo;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

import kf156.application.MyApplication;
import kf156.view.MessageDialog;

import unnamed.DialogMessage;
import unnamed.ImageLoader;
import unnamed.RewardTask;
import unnamed.ShareHelper;
import unnamed.TaskItem;

public final class RewardTaskView extends LinearLayout implements LifecycleCallback {
	private LayoutInflater inflater;
	/**
	 * Package-private so that TaskLoadCallback and OverdueClickListener can reach the activity
	 * through this view.
	 */
	MainActivity activity;

	public RewardTaskView(MainActivity mainActivity) {
		super(mainActivity);
		this.activity = mainActivity;
		this.inflater = LayoutInflater.from(mainActivity);
		// Inflating with attachToRoot true puts the layout's children directly in this
		// LinearLayout, which lets every later findViewById on this view find them.
		this.inflater.inflate(R.layout.guide_tasks, this, true);
		 TextView title = (TextView) findViewById(R.id.titleBar_text);
			title.setText("奖励");
		((ImageButton) findViewById(R.id.titleBar_leftBtn))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The left title button asks the activity to remove this view.
						RewardTaskView.this.activity
								.removeGroupView(RewardTaskView.this);
					}
				});
		((ImageButton) findViewById(R.id.titleBar_rightBtn))
				.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View view) {
						ShareHelper.showShareDialog(activity);
					}
				});
		
		// 初始化需要使用listview id的adapter
		adapter = new AdResponseAdapter(mainActivity);
		// 找到Listview在布局中对应的视图，并给listview设置adapter
		ListView listView = (ListView) findViewById(R.id.adList);
		listView.setAdapter(adapter);
		// Only NativeResponse items report a click through handleClick, and items of any other
		// type are ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// 广告被点击，调用handleClick()上报点击量
				Object obj = adapterView.getItemAtPosition(i);
				if (obj instanceof NativeResponse) {
					NativeResponse nativeResponse = (NativeResponse) obj;
					nativeResponse.handleClick(view);
				}

			}
		});
		
	}
	/**
	 * 去掉新手任务中的注册/绑定任务
	 */
	public void  removeRegisterTask(){
		// Scans the new-user rows and removes the first one whose button tag has task id 4067,
		// then stops, so a second such row would stay. Each row must hold a guidTaskItemBtn tagged
		// with a TaskItem, as createTaskView sets up.
		LinearLayout layout = (LinearLayout) findViewById(R.id.newUserList);
		if(layout == null || layout.getChildCount() <= 0)return;
		int i = 0;
		while(i < layout.getChildCount()){
			View view = layout.getChildAt(i);
			Button btn = (Button) view.findViewById(R.id.guidTaskItemBtn);
			TaskItem task = (TaskItem) btn.getTag();
			if(task.taskId == 4067){
				layout.removeView(view);				
				break;
			}
			i++;
		}
	}
	
	/**
	 * Clearing loaded lets the next loadData fetch again, and clearing adCarousel makes
	 * createTaskView rebuild the carousel with a fresh remaining count. loading is not cleared, so
	 * a fetch that is still running keeps blocking a new one.
	 */
	public void reload(){
		L.w("reload");
		loaded = false;
		adCarousel = null;
		loadData();
	}

	/**
	 * 加载广告和任务列表
	 */
	public void loadData(){
		// The banner and native ad are requested on every call, even when the task fetch below is
		// skipped.
		activity.tracker.addBanner((RelativeLayout) findViewById(R.id.bannerLayout), "YOUR_BANNER_AD_ID");
		BaiduNative nativeManage = new BaiduNative(activity, "YOUR_NATIVE_AD_ID", new AdLoadListener(this));
		// On a non-wifi connection, the ad request asks for confirmation before any download.
		boolean isWifi = "wifi".equalsIgnoreCase(DeviceUtils.getConnectType())?true:false;
		// 非wifi网络下，下载前需要确认
		RequestParameters requestParameters = new RequestParameters.Builder().confirmDownloading(
				!isWifi).build();
		nativeManage.makeRequest(requestParameters);
		// loading is true while a fetch is out, and loaded is true after a successful one. Either
		// flag skips the fetch. TaskLoadCallback.resetLoading clears loading on failure but leaves
		// loaded false.
		if(loaded || loading)return;
		loading = true;
		activity.showLoading();
		ServerApi.fetchTaskGroups(new TaskLoadCallback(this, activity));
	}
	

	// 子视图布局的整体逻辑
	LinearLayout createTaskView(int type, TaskItem item) {
		// Builds one task row. Type 0 is the new-user list, 1 activity tasks, 2 locked tasks and 3
		// overdue tasks, matching the lists TaskLoadCallback passes. The only null return is for
		// task 4097 with status 0 when its carousel cannot be built.
		LinearLayout row = (LinearLayout) this.inflater.inflate(R.layout.guide_task_item, null);

		ImageView icon = (ImageView) row.findViewById(R.id.guidTaskItemImg);
		// Only locked and overdue rows show an icon. With an empty URL, the icon stays visible but
		// is not loaded.
		if ((type == 2) || (type == 3)) {
			if (!TextUtils.isEmpty(item.iconUrl))
				ImageLoader.with(this.activity).load(item.iconUrl)
						.resize(DataPool.dip50, DataPool.dip50)
						.into(icon);
		} else {
			icon.setVisibility(View.GONE);
		}

		// 2 设置任务名称
		if (!TextUtils.isEmpty(item.taskName)) {
			TextView title = (TextView) row.findViewById(R.id.guidTaskItemTitle);
			title.setText(Html.fromHtml(item.taskName));
		}

		// 设置为规定时间内完成
		TextView timeView = (TextView) row.findViewById(R.id.guidTaskItemText);
		if (!TextUtils.isEmpty(item.timeText))
			timeView.setText(Html.fromHtml(item.timeText));
		else {
			timeView.setVisibility(View.GONE);
		}

		// 设置任务金币
		if (item.money > 0) {
			// A money value of 0 or less leaves the reward text as the layout has it.
			TextView rewardText = (TextView) row.findViewById(R.id.guidTaskItemReward);
			rewardText.setText("+" + UserInfo.formatMoney(item.money, true));
		}

		// 设置 任务按钮布局
		Button button = (Button) row.findViewById(R.id.guidTaskItemBtn);
		// The tag carries the item, so the click listeners and removeRegisterTask read taskId and
		// money back from the button.
		button.setTag(item);
		int taskId;
		switch (type) {
		case 0:
			// Status 0 means the task is still to be done, 1 means it can be claimed and 2 means
			// it is disabled. Any other status keeps the layout's default button.
			if (item.status == 0) {
				setTaskButtonState(item.taskId, button);
				row.setOnClickListener(this.rowClickListener);
			} else if (item.status == 1) {
				taskId = (int) item.taskId;
				button.setOnClickListener(this.claimListener);
				button.setBackgroundResource(R.drawable.green_shape_btn);
				switch(taskId){
				case 4117:// 新手任务中的领取改为兑换
					button.setText("兑换");
					// For task 4117, exchangeListener replaces the claimListener set just above.
					button.setOnClickListener(this.exchangeListener);
					break;
				default:
					button.setText("领取");
					break;
				}
				row.setOnClickListener(this.rowClickListener);
			} else if (item.status == 2) {
				button.setText("不可做");
				button.setBackgroundResource(R.drawable.shape_btn);
				button.setEnabled(false);
			}
			// A server-given buttonName overrides the label chosen by any status branch, including
			// the disabled one.
			if (!TextUtils.isEmpty(item.buttonName)) {
				button.setText(item.buttonName);
			}
			break;
		case 1: // 加载活动任务
			if (item.status == 1) {
				button.setText("领取");
				button.setBackgroundResource(R.drawable.green_shape_btn);
				// Claimable activity tasks send action 26 through claimExperienceListener, whereas
				// claimable new-user tasks send 25 through claimListener.
				button.setOnClickListener(this.claimExperienceListener);
				row.setOnClickListener(this.rowClickListener);
			} else if (item.status == 0) {
				setTaskButtonState(item.taskId, button);
			}
			if (!TextUtils.isEmpty(item.buttonName)) {
				button.setText(item.buttonName);
			}
			break;
		case 2: // 加载锁定任务
			button.setText("去完成");
			button.setBackgroundResource(R.drawable.green_shape_btn);
			button.setOnClickListener(this.openTaskListener);
			row.setOnClickListener(this.rowClickListener);
			break;
		case 3: // 加载过期任务
			button.setText("查看任务");
			// Overdue rows get no click listener on either the button or the row.
			button.setBackgroundResource(R.drawable.shape_btn_disable);
			break;
		default:
			break;
		}
		// Example: an endDate of "1" gives finishedCnt 1, so the carousel needs 3 - 1 = 2 apps. It
		// is built only if activity.getTaskItems returns at least 2 entries.
		if ((item.taskId == 4097) && (item.status == 0)) {
			if (adCarousel == null) {
				// endDate 表示该任务已完成的次数，还需完成 3 - 已完成次数 个应用
				int finishedCnt = 0;
				try {
					// A null or non-numeric endDate throws here and leaves finishedCnt at 0, so 3
					// apps are required.
					finishedCnt = Integer.valueOf(item.endDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (finishedCnt < 0) // start from 0
				finishedCnt = 0;
				// Because finishedCnt is clamped at 0 but has no upper bound, an endDate of "3" or
				// more gives a count of 0 or below. The size check below then passes for any
				// non-null list.
				TaskAppListView carousel = new TaskAppListView(activity,
						3 - finishedCnt);
				ArrayList<RewardTask> data = activity
						.getTaskItems();
				// adCarousel is assigned only after this check passes. A null return drops the row
				// from the new-user list.
				if(data != null && data.size() >= 3 - finishedCnt){
					carousel.setData(data);
					// The row itself is put inside the carousel, so the list receives the carousel
					// in place of the row.
					carousel.addView(row);
					adCarousel = carousel;
				}else{
					return null;
				}
			}
			// Once built, the same carousel is returned on later calls until reload clears it,
			// so it is rebuilt with a fresh count.
			return adCarousel;
		}
		return row;
	}

	/**
	 * Cached carousel for task 4097. It is null until createTaskView builds it and is reset by
	 * reload.
	 */
	private TaskAppListView adCarousel;

	/**
	 * Set by loadData just before the fetch, and cleared by TaskLoadCallback on success or in
	 * resetLoading.
	 */
	boolean loading = false;

	/**
	 * Set only by TaskLoadCallback.onSuccessData, and cleared by reload.
	 */
	boolean loaded = false;

	/**
	 * Created in the constructor. AdLoadListener fills it with ad responses.
	 */
	AdResponseAdapter adapter;
	/**
	 * Makes the whole row act as its button, and a click on a disabled button's row does nothing.
	 */
	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		public void onClick(View row) {
			Button button = (Button) row.findViewById(R.id.guidTaskItemBtn);
			if (button.isEnabled())
				button.performClick();
		}
	};


	/**
	 * Used for locked tasks: it opens the task whose id is on the clicked button's tag.
	 */
	private View.OnClickListener openTaskListener = new View.OnClickListener() {
		public void onClick(View view) {
			TaskItem taskItem = (TaskItem) view.getTag();
			activity.openTaskById(taskItem.taskId);
		}
	};


	/**
	 * Shows loading, then sends action 25 with the tagged task id. A success reply turns the
	 * button into a disabled claimed button and subtracts the task's money from soonMoney. For
	 * example, with soonMoney 500 and money 100, soonBeMoney is redrawn from 400.
	 */
	private View.OnClickListener claimListener = new View.OnClickListener() {
		public void onClick(final View view) {
			activity.showLoading();
			ApiCallback2 callback = new ApiCallback2(activity) {
				public void onFailure(HttpFailureException ex) {
					super.onFailure(ex);
					activity.dismissProgressDialog();
				}

				public void handleResult(DialogMessage response) {
					super.handleResult(response);
					activity.dismissProgressDialog();
					// A reply with code -2 also locks the button and lowers soonMoney the same way
					// applyResponse does. Other codes only dismiss the progress dialog after the
					// base handling.
					if(response.code == -2){
						Button button = (Button) view;
						button.setText("已领取");
						button.setEnabled(false);
						soonMoney = soonMoney-((TaskItem) view.getTag()).money;
						((TextView) findViewById(R.id.soonBeMoney)).setText(UserInfo.formatMoney(soonMoney, true) + "金币");
					}
				}

				public void applyResponse(DialogMessage response) {
					super.applyResponse(response);
					activity.dismissProgressDialog();
					if (!TextUtils.isEmpty(response.message))
						UIUtils.showToast(response.message);
					Button button = (Button) view;
					button.setText("已领取");
					button.setEnabled(false);
					soonMoney = soonMoney- ((TaskItem) view.getTag()).money;
					((TextView) findViewById(R.id.soonBeMoney)).setText(UserInfo.formatMoney(soonMoney, true) + "金币");	
				}

				public void onFinish() {
					super.onFinish();
					// Shows the activity's tracker from the base callback's onFinish hook.
					activity.tracker.show();
				}
			};
			ServerApi.syncTaskWithData(25, ((TaskItem) view.getTag()).taskId, null,
					callback);
		}
	};


	
	/**
	 * Works like claimListener but sends action 26. Its handleResult only dismisses the dialog and
	 * logs, and never changes the button or soonMoney.
	 */
	private View.OnClickListener claimExperienceListener = new View.OnClickListener() {
		public void onClick(final View view) {
			activity.showLoading();
			ApiCallback2 callback = new ApiCallback2(activity) {
				public void onFailure(HttpFailureException ex) {
					super.onFailure(ex);
					activity.dismissProgressDialog();
					L.i("onFailure");
				}

				public void handleResult(DialogMessage response) {
					super.handleResult(response);
					activity.dismissProgressDialog();
					L.i("onFailure");
				}

				public void applyResponse(DialogMessage response) {
					super.applyResponse(response);
					L.i("onSuccess");
					activity.dismissProgressDialog();
					if (!TextUtils.isEmpty(response.message))
						UIUtils.showToast(response.message);
					Button button = (Button) view;
					button.setText("已领取");
					button.setEnabled(false);
					soonMoney = soonMoney- ((TaskItem) view.getTag()).money;
					((TextView) findViewById(R.id.soonBeMoney)).setText(UserInfo.formatMoney(soonMoney, true) + "金币");	
				}

				public void onFinish() {
					super.onFinish();
					activity.tracker.show();
				}
			};
			ServerApi.syncTaskWithData(26, ((TaskItem) view.getTag()).taskId, null,
					callback);
		}
	};
	/**
	 * After a share completes, it sends an action log for Sina Weibo (5, 16), WeChat Moments (4,
	 * 0) or QZone (6, 0). WeChat and QQ shares only show a toast. Cancel and error do nothing.
	 */
	private PlatformActionListener shareListener = new PlatformActionListener() {
		public final void onCancel(Platform platform, int action) {
		}

		public final void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			// The context is null, and none of the three overrides call the base methods.
			ApiCallback2 callback = new ApiCallback2(null) {
				public void applyResponse(DialogMessage response) {
					UIUtils.showToast(response.message);
					// When the log reply succeeds, each branch finds the first row whose button
					// tag matches that platform's task id (2489, 2488 or 2490) and rewires it into
					// a claim button using claimListener. Rows without a button or tag are
					// skipped.
					if (SinaWeibo.NAME.equals(platform.getName())) {
						LinearLayout rows = (LinearLayout) RewardTaskView.this.findViewById(R.id.newUserList);
						int count = rows.getChildCount();
						for (int j = 0; j < count; j++) {
							View row = rows.getChildAt(j);
							Button button = (Button) row.findViewById(R.id.guidTaskItemBtn);
							if (button == null)
								continue;
							TaskItem task = (TaskItem) button.getTag();
							if ((task == null)
									|| (task.taskId != 2489L))
								continue;
							button.setText("领取");
							button.setBackgroundResource(R.drawable.green_shape_btn);
							button.setOnClickListener(RewardTaskView.this.claimListener);
							return;
						}
					} else if (WechatMoments.NAME.equals(platform.getName())) {
						LinearLayout rows = (LinearLayout) RewardTaskView.this.findViewById(R.id.newUserList);
						int count = rows.getChildCount();
						for (int j = 0; j < count; j++) {
							View row = rows.getChildAt(j);
							Button button = (Button) row .findViewById(R.id.guidTaskItemBtn);
							if (button == null)
								continue;
							TaskItem task = (TaskItem) button.getTag();
							if ((task == null)
									|| (task.taskId != 2488L))
								continue;
							button.setText("领取");
							button.setBackgroundResource(R.drawable.green_shape_btn);
							button.setOnClickListener(RewardTaskView.this.claimListener);
							return;
						}
					} else if (Wechat.NAME.equals(platform.getName())) {

					} else if (QQ.NAME.equals(platform.getName())) {

					} else if (QZone.NAME.equals(platform.getName())) {
						LinearLayout rows = (LinearLayout) RewardTaskView.this.findViewById(R.id.newUserList);
						int count = rows.getChildCount();
						for (int j = 0; j < count; j++) {
							View row = rows.getChildAt(j);
							Button button = (Button) row.findViewById(R.id.guidTaskItemBtn);
							if (button == null)
								continue;
							TaskItem task = (TaskItem) button.getTag();
							if ((task == null)
									|| (task.taskId != 2490L))
								continue;
							button.setText("领取");
							button.setBackgroundResource(R.drawable.green_shape_btn);
							button.setOnClickListener(RewardTaskView.this.claimListener);
							return;
						}
					}
				}

				public void handleResult(DialogMessage response) {
					UIUtils.showToast(response.message);
				}

				public void onFailure(HttpFailureException ex) {
					UIUtils.showToast("网络出错 code="
							+ ex.getStatusCode() + ":"
							+ ex.getMessage());
				}
			};
			// The success toast is shown at once, before the log reply arrives.
			if (SinaWeibo.NAME.equals(platform.getName())) {
				ServerApi.sendActLog(callback, 5, 16L);
				UIUtils.showToast("分享新浪微博成功");
			} else if (WechatMoments.NAME.equals(platform.getName())) {
				ServerApi.sendActLog(callback, 4, 0L);
				UIUtils.showToast("分享朋友圈成功");
			} else if (Wechat.NAME.equals(platform.getName())) {
				UIUtils.showToast("分享微信成功");
			} else if (QQ.NAME.equals(platform.getName())) {
				UIUtils.showToast("分享QQ成功");
			} else if (QZone.NAME.equals(platform.getName())) {
				ServerApi.sendActLog(callback, 6, 0L);
				UIUtils.showToast("分享QQ空间成功");
			}
		}

		public final void onError(Platform platform, int action, Throwable error) {
		}
	};


	/**
	 * Used for status-0 tasks. Every case first wires taskActionListener and the green background,
	 * then sets a label, and some cases swap the background. The button stays enabled in every
	 * case.
	 */
	private void setTaskButtonState(long taskId, Button button) {
		button.setOnClickListener(this.taskActionListener);
		button.setBackgroundResource(R.drawable.green_shape_btn);
		switch ((int) taskId) {
		case 2487:
			button.setText("邀请");
			break;
		case 2488:
		case 2489:
		case 2490:
			button.setText("分享");
			break;
		case 4067:
			// If the user is not logged in, the label becomes register. If logged in but the
			// account is not ready, the label is left as it was. Otherwise it becomes bind.
			if (!DataPool.isLoginComplete()) {
				button.setText("去注册");
				break;
			} else if (!DataPool.isAccountReady())
				break;
			button.setText("去绑定");
			break;
		case 3986:
			button.setText("去完成");
			break;
		case 2484:
		case 2485:
		case 2486:
		case 2491:
			// These ids and unknown ones only look inactive. Clicks still reach
			// taskActionListener, which has no case for them, so nothing happens.
			button.setText("未完成");
			button.setBackgroundResource(R.drawable.shape_btn_disable);
			break;
		default:
			button.setText("未完成");
			button.setBackgroundResource(R.drawable.shape_btn);
			break;
		}
	}

	/**
	 * Dispatches on the tagged task id, and ids without a case do nothing. Task 4067 follows the
	 * same login checks as setTaskButtonState: register when not logged in, feedback when logged
	 * in and ready, and nothing otherwise.
	 */
	private View.OnClickListener taskActionListener = new View.OnClickListener() {

		public void onClick(View view) {
			TaskItem task = (TaskItem) view.getTag();
			switch ((int) task.taskId) {

			case 4067:
				if (!DataPool.isLoginComplete()) {
					activity.showRegister();
				} else if (DataPool.isAccountReady()) {
					activity.showFeedback();
				}
				break;

			case 4232:
				activity.selectTab(0);
				break;
			case 3986:
				// Task 3986 closes this view, the same as the back button.
				activity.removeGroupView(RewardTaskView.this);
				break;
			case 2489: // 分享到新浪微博
				ShareHelper.shareDefault(shareListener);
				break;
			case 2488: // 分享朋友圈
				ShareHelper.shareWechatMomentsDefault(activity, shareListener);
				break;
			case 2490: // 分享到QQ空间
				ShareHelper.shareAppToQZone(shareListener);
				break;
			case 2487: // 邀请好友
				ShareHelper.sendInviteSms(activity);
				break;
			case 4097:
			case 4117:
				UIUtils.showToast("请先完成三个应用体验任务");
				break;
			}
		}

	};
	// 即将获得的金币数
	int soonMoney;
	/**
	 * 新手任务中的"兑换"
	 */
	private View.OnClickListener exchangeListener = new View.OnClickListener() {
		
		// Checks assets locally before placing shop order 94. On success it records the previous
		// assets, stores the new value and tells MainActivity so the home screen can show the
		// change. It then shows a dialog and marks the button as exchanged and disabled.
		@Override
		public void onClick(final View v) {
			// With assets below 100, no request is sent and no loading is shown.
			if(MyApplication.appHelper.getAssets() < 100){
				UIUtils.showToast("金币不足，此任务需要10万金币兑换哦");
				return;
			}
			activity.showLoading();
			ServerApi.addShopOrder(94L, "", "", "",
					new ExchangeCallback(activity) {
						@Override
						public void applyResponse(final DialogMessage response) {
							super.applyResponse(response);
							// The old value is saved before the overwrite so updateHomeOffset gets
							// both values. A negative adSeconds keeps the assets, so both values
							// passed are equal.
							MyApplication.appHelper.setLastAssets(MyApplication.appHelper.getAssets());
							if (response.adSeconds >= 0)
								MyApplication.appHelper.setAssets(response.adSeconds);
							// 通知主界面更新金币
							if(MainActivity.instance != null){
								MainActivity.instance.updateHomeOffset(MyApplication.appHelper.getLastAssets(), MyApplication.appHelper.getAssets());
							}
							activity.dismissProgressDialog();
							MessageDialog.showCancelableDialog("提示",activity,
									"兑换夺宝币成功", "继续赚钱", "夺宝抽奖",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											// Only the negative button opens the lucky list, and
											// the positive button does nothing here.
											switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												activity.showLuckyList();
												break;
											default:
												break;
											}
										}

									},true);
							Button btn = (Button) v;
							btn.setText("已兑换");
							btn.setEnabled(false);
						}

						@Override
						public void onFailure(HttpFailureException e) {
							super.onFailure(e);
							activity.dismissProgressDialog();
						}

						@Override
						public void handleResult(DialogMessage response) {
							super.handleResult(response);
							activity.dismissProgressDialog();
						}

					});
		}
	};


	@Override
	public void onStop() {

	}
	@Override
	public void onDestroy() {

	}

	/**
	 * Every start runs reload, so tasks are fetched again and the carousel is rebuilt each time
	 * the view starts.
	 */
	@Override
	public void onStart() {
		reload();
	}
}
