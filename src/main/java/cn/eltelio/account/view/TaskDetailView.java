/*
 * A panel inside MainActivity that shows one reward task. bindItem picks the screen from the
 * task's actionType. Types 0 and 14, and the detail-only types 15 and 30, load a GoodsInfo from
 * AppCache or the server and render it in showAppInfo. Type 6 shows a task list through
 * ItemListCallback or ItemPageCallback, and other types show a simple info page whose function
 * button is handled in myClick. Afterwards, onDownloadStateChanged and onStart keep button labels
 * and progress in step with the download manager, and errors close the panel with removeGroupView.
 */
package cn.eltelio.account.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.AppListAdapter;
import cn.eltelio.zqb.CircularProgressBar;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.MutiUploadActivity;
import cn.eltelio.network.ApiCallback2;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.AppCache;
import cn.eltelio.app.tools.AppDatabase;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.text.DecimalFormat;

import kf156.application.MyApplication;
import kf156.view.MessageDialog;
import kf156.view.MyProgress;

import unnamed.AndroidUtils;
import unnamed.DialogMessage;
import unnamed.GoodsInfo;
import unnamed.ImageLoader;
import unnamed.ProgramRecord;
import unnamed.RewardTask;
import unnamed.ShareHelper;
import unnamed.StatsTracker;
import unnamed.TaskCounter;

public final class TaskDetailView extends LinearLayout implements LifecycleCallback
{
	/**
	 * Attached by bindTaskList and showUploadButton. Outside detail mode, a free app with a
	 * positive commentCount only gets a toast. Otherwise MutiUploadActivity opens with appInfo,
	 * and listItem.actionType is the request code, so both must be set by the time of the click.
	 */
	private View.OnClickListener uploadClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View v)
		{
			if (!detailMode && appInfo.free && appInfo.commentCount > 0)
			{// 需要上传截图的独立应用
				L.w("请先完成首个任务再参与截图任务");
				UIUtils.showToast("请先完成首个任务再参与截图任务");
			}
			else
			{
				Intent openUI = new Intent(activity, MutiUploadActivity.class);
				openUI.putExtra("appInfoItem", appInfo);
				activity.startActivityForResult(openUI, listItem.actionType);
			}
		}
	};

	/**
	 * Host activity. The constructor dereferences it at once, so it is in fact never null,
	 * although bindItem and myClick still check it.
	 */
	MainActivity activity;
	/**
	 * Checked when a server load finishes. If it is true and the view is not in detail mode, it is
	 * cleared and showTrialDialog runs with installPending, so the dialog appears at most once per
	 * true value.
	 */
	private boolean pendingLoad;// 加载完成后是否弹出试用对话框
	private boolean installPending;
	/**
	 * Set only in showAppInfo and null until detail data arrives. getItemId falls back on its id
	 * when listItem is null.
	 */
	private GoodsInfo appInfo;// 应用详情
	private RewardTask listItem;
	private LayoutInflater inflater;
	/**
	 * True for actionType 15 and 30. In this mode the cache is neither read nor written, the
	 * first-task check on upload is skipped, and showAppInfo hides the size and download sections.
	 */
	private boolean detailMode;
	/**
	 * Written to the saved state by saveState for type-1 tasks. When it is set, onStart leaves a
	 * type-1 view untouched.
	 */
	private boolean goAppWall = false;// 是否跳转到应用墙
	private ImageButton leftButton;
	private TextView contentText;

	/**
	 * The bottom bar is hidden for as long as the panel lives, and onDestroy shows it again.
	 */
	public TaskDetailView(MainActivity activity)
	{
		super(activity);
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		activity.setBottomBarVisible(false);
	}

	/**
	 * Stores the item and builds the screen for it, so it must be called after construction and
	 * before the lifecycle callbacks rely on listItem. A null item closes the panel at once.
	 */
	public final void bindItem(RewardTask listItem)
	{
		this.listItem = listItem;
		if (activity != null)
		{
			if (listItem == null)
			{
				activity.removeGroupView(this);
			}
			else
			{
				// Types 15 and 30 set detailMode and then fall through into the 0/14 branch, so
				// they load app details as well.
				switch (listItem.actionType)
				{
				case 15:
				case 30:
					detailMode = true;
					// 继续加载应用详情
				case 0:
				case 14:
					loadAppDetail();
					break;
				case 6:
					// For a type-6 task, a non-empty appName is the path passed to
					// fetchTaskByPath. Without it, the user's own tasks are fetched.
					boolean appMode = !TextUtils.isEmpty(listItem.appName);
					inflateLayout(R.layout.backbtn_listview);
					((TextView) findViewById(R.id.titleBar_text)).setText(listItem.taskName);
					updateTitleCoins();
					leftButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
					leftButton.setOnClickListener(titleClickListener);
					ListView appList = (ListView) findViewById(R.id.appList);
					TextView empty = (TextView) findViewById(R.id.emptyView);
					appList.setEmptyView(empty);
					appList.setOnItemClickListener(new TaskItemClickListener(this, appList));
					// The loading indicator shown here is dismissed by whichever callback answers.
					activity.showLoading();
					if (!appMode)
					{
						ServerApi.fetchUserTasks(new ItemListCallback(this, activity, appList, empty));
					}
					else
					{
						ItemPageCallback responseHandler = new ItemPageCallback(this, activity, appList, empty);
						ServerApi.fetchTaskByPath(listItem.appName, responseHandler);
					}
					break;
				default:
					if (listItem != null)
					{
						inflateLayout(R.layout.task_information);
						((TextView) findViewById(R.id.titleBar_text)).setText(R.string.task);
						TextView title = (TextView) findViewById(R.id.appTitle); // 应用标题
						contentText = (TextView) findViewById(R.id.contentText);
						TextView rewardNumber = (TextView) findViewById(R.id.rewardAmount); // 点数个数
						Button actionBtn = (Button) findViewById(R.id.functionBtn);// 执行几种功能
						ImageView iconView = (ImageView) findViewById(R.id.appIcon);
						updateTitleCoins();
						leftButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
						leftButton.setOnClickListener(titleClickListener);
						title.setText(listItem.taskName);
						// Type 1 gets an empty reward text. Other types show the reward row only
						// when money is positive.
						if (listItem.actionType == 1)
						{
							rewardNumber.setText("");
						}
						else if (listItem.money > 0)
						{
							findViewById(R.id.rewardTv).setVisibility(View.VISIBLE);
							rewardNumber.setText(UserInfo.formatMoney(listItem.money) + "");
						}
						// appName is treated as HTML, and its img tags are resolved by
						// HtmlImageGetter.
						if (listItem.appName != null)
						{
							// 可解析html的文本
							HtmlImageGetter imgGetter = new HtmlImageGetter(this);
							contentText.setText(Html.fromHtml(listItem.appName, imgGetter, null));
						}
						// defId is the fallback icon for this type and is used only when both
						// appIconUrl and iconUrl are empty. appIconUrl wins over iconUrl.
						int defId = R.drawable.default_icon;
						switch (listItem.actionType)
						{
						case 5:
							findViewById(R.id.shareLayout).setVisibility(View.VISIBLE);
							actionBtn.setText("");
							defId = R.drawable.icon_add_friend;
							break;
						case 3:
							// When the account is already bound, the button shows the done text
							// and is disabled. Types 4, 11 and 2 do the same with their own
							// DataPool flags.
							if (DataPool.isSinaWeiboBound())
							{
								actionBtn.setText(activity.getString(R.string.taskDone));
								actionBtn.setEnabled(false);
							}
							else
							{
								actionBtn.setText(activity.getString(R.string.dotask));
							}
							defId = R.drawable.sina;
							break;
						case 4:
							if (DataPool.isTencentWeiboBound())
							{
								actionBtn.setText(activity.getString(R.string.taskDone));
								actionBtn.setEnabled(false);
							}
							else
							{
								actionBtn.setText(activity.getString(R.string.dotask));
							}
							defId = R.drawable.qq;
							break;
						case 10:
							actionBtn.setVisibility(View.GONE);
							break;
						case 1:
						case 7:
						case 8:
						case 9:
							break;
						case 11:
							if (DataPool.isAutoTaskOn())
							{
								actionBtn.setText("");
								actionBtn.setEnabled(false);
							}
							else
							{
								actionBtn.setText("");
							}
							break;
						case 6:
							actionBtn.setText(activity.getString(R.string.experience));
							break;
						case 19:
							actionBtn.setText("");
							break;
						case 2:
							if (DataPool.isCheckedIn())
							{
								actionBtn.setText("");
							}
							else
							{
								actionBtn.setText(R.string.signin);
							}
							defId = R.drawable.checkin;
							break;
						case 17:
							actionBtn.setText("");
							break;
						default:
							actionBtn.setText(activity.getString(R.string.nofunction));
							break;
						}
						if (!TextUtils.isEmpty(listItem.appIconUrl))
						{
							ImageManager.getInstance().loadImage(listItem.appIconUrl, iconView);
						}
						else if (!TextUtils.isEmpty(listItem.iconUrl))
						{
							ImageManager.getInstance().loadImage(listItem.iconUrl, iconView);
						}
						else
						{
							iconView.setImageResource(defId);
						}
					}
					break;
				}
				L.w("init");
			}
		}
	}

	/**
	 * A null argument is ignored here, while showAppInfo on null would toast and close the panel.
	 */
	public final void setAppInfo(GoodsInfo appInfoItem)
	{
		if (appInfoItem != null)
		{
			showAppInfo(appInfoItem);
		}
	}

	/**
	 * Outside detail mode the cached entry for getItemId() is deleted first, so the next
	 * loadAppDetail misses the cache and goes to the server.
	 */
	public final void reload()
	{
		if (!detailMode)
			AppCache.delete(getItemId());
		loadAppDetail();
	}

	/**
	 * The layout is appended to this view with attachToRoot, not swapped in, which is why
	 * showAppInfo calls removeAllViews before inflating.
	 */
	private void inflateLayout(int layoutId)
	{
		if (inflater != null)
		{
			inflater.inflate(layoutId, this, true);
		}
	}

	/**
	 * Undoes the constructor's setBottomBarVisible(false).
	 */
	@Override
	public final void onDestroy()
	{
		L.w("onDestroy");
		activity.setBottomBarVisible(true);
		System.gc();
	}

	/**
	 * Loads the GoodsInfo for listItem from the cache or the server and hands it to showAppInfo.
	 * It reads listItem at once, so it needs bindItem to have stored a non-null item.
	 */
	private void loadAppDetail()
	{
		L.w("initApp");
		long appId = 0;
		// appName is parsed as a numeric app id. For example, "12345" gives 12345 and the paired
		// request. An empty or non-numeric value such as "abc" leaves 0 after printing the stack
		// trace, which selects fetchTaskDetail.
		if (!TextUtils.isEmpty(listItem.appName))
		{
			try
			{
				appId = Long.valueOf(listItem.appName);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (!detailMode)
		{
			// The cache is used only when no app id was parsed and an entry exists for taskId. A
			// successful read copies actionCount into pageIndex and returns without a network
			// call. A null read falls through to the server request.
			if (appId == 0 && listItem != null && AppCache.exists2(listItem.taskId))
			{// 取缓存
				L.i("");
				GoodsInfo appInfoItem = AppCache.read(listItem.taskId);
				if (appInfoItem != null)
				{
					appInfoItem.pageIndex = listItem.actionCount;
					showAppInfo(appInfoItem);
					return;
				}
			}
		}

		L.i("showProgressDialog");
		activity.showLoading();

		ApiCallback3<GoodsInfo> infoCallback = new ApiCallback3<GoodsInfo>(activity)
		{
			@Override
			public final void onSuccessData(GoodsInfo appInfoItem)
			{
				activity.dismissProgressDialog();
				if (listItem != null)
				{
					appInfoItem.pageIndex = listItem.actionCount;
				}
				if (appInfoItem != null)
				{
					// Preview images are trimmed by connection type. On wifi all are kept. On
					// "mobile", or an empty type (only "" passes the startsWith test), the list
					// shrinks to its first entry if any image is not cached yet. On any other type
					// it is set to null if any image is not cached.
					if (appInfoItem.previewImages != null && appInfoItem.previewImages.length != 0)
					{
						String connectType = DeviceUtils.getConnectType().toLowerCase();
						if ("wifi".equals(connectType))
						{
							// 不做处理

						}
						else if ("mobile".equals(connectType) || "".startsWith(connectType))
						{// 如果是GPRS,只显示第一张图片
							for (String path2 : appInfoItem.previewImages)
							{
								if (!ImageManager.getInstance().isLoaded(path2))
								{
									appInfoItem.previewImages = new String[]{appInfoItem.previewImages[0]};
									break;
								}
							}

						}
						else
						{
							for (String path2 : appInfoItem.previewImages)
							{
								if (!ImageManager.getInstance().isLoaded(path2))
								{
									appInfoItem.previewImages = null;
									break;
								}
							}
						}
					}
				}
				// showAppInfo runs even for a null item, and in that case it toasts and closes the
				// panel.
				showAppInfo(appInfoItem);
				if (!detailMode && pendingLoad)
				{
					pendingLoad = false;
					showTrialDialog(installPending);
				}
			}

			@Override
			protected String preprocessSuccess(String responseString)
			{
				// The raw response is cached under taskId before the base class parses it. It is
				// skipped in detail mode, which is why the cache path above only ever serves
				// non-detail tasks.
				if (!detailMode && responseString != null && listItem != null)
				{
					AppCache.write(listItem.taskId, responseString);
				}
				return super.preprocessSuccess(responseString);
			}
			
			@Override
			public void handleResult(DialogMessage message)
			{
				// A result message from the server closes the panel after the base handling has
				// run.
				super.handleResult(message);
				activity.dismissProgressDialog();
				activity.removeGroupView(TaskDetailView.this);
			}

			@Override
			public final void onFailure(HttpFailureException error)
			{
				activity.dismissProgressDialog();
				L.e(error);
				UIUtils.showToast("获取应用详情失败");
				activity.removeGroupView(TaskDetailView.this);
			}
		};
		L.w("请求应用详情");
		// A parsed app id of 0 means a single-id request. Otherwise taskId and appId are sent
		// together.
		if (appId == 0)
		{
			ServerApi.fetchTaskDetail(listItem.taskId, infoCallback);
		}
		else
		{
			ServerApi.fetchTaskDetailPair(listItem.taskId, appId, infoCallback);
		}
	}

	/**
	 * Receives download events and returns true only when the event belongs to this panel's app
	 * page and that page has been inflated. Type-6 list pages pass the event to the adapter, which
	 * updates the row progress bar tagged with task.id, and they return false so other listeners
	 * still see it.
	 */
	public final boolean onDownloadStateChanged(int action, AppDownloadTaskInfo task)
	{
		if (listItem != null && listItem.actionType == 6)
		{
			ListView appList = (ListView) findViewById(R.id.appList);
			if (appList != null && appList.getAdapter() != null)
			{
				CircularProgressBar progress = (CircularProgressBar) appList.findViewWithTag(task.id);
				((AppListAdapter) appList.getAdapter()).updateProgress(action, task, progress);
			}
			return false;
		}
		else if ((appInfo != null && appInfo.id == task.id) || (listItem != null && listItem.taskId == task.id))
		{
			// No children means the detail layout has not been inflated yet, because data is still
			// loading, and the lookups below would find nothing.
			if (getChildCount() == 0)
			{
				L.i("getChildCount=" + getChildCount());
				return false;
			}
			L.w("action=" + action);
			MyProgress progressBar = (MyProgress) findViewById(R.id.pgsBar);
			Button mButton = (Button) findViewById(R.id.bottomButton);
			Button mButtonDetail = (Button) findViewById(R.id.bottomButton1);
			switch (action)
			{
			// Action 1 swaps the button for the progress bar the first time and tracks bytes. Both
			// byte counts are cast to int before they reach the bar.
			case 1:
				if (progressBar.getVisibility() == View.GONE)
				{
					mButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
				}
				if (progressBar.getMax() != task.totalBytes)
				{
					progressBar.setMax((int) task.totalBytes);
				}
				progressBar.setProgress((int) task.currentBytes);
				break;
			// Action 2 restores the button, relabels it by installed state and reward mode,
			// records the setup event outside test mode, and asks the download manager to install.
			case 2:
				mButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				if (isInstalled())
				{
					mButton.setText(R.string.reinstall);
					mButtonDetail.setText(R.string.reinstall);
				}
				else
				{
					if (appInfo != null && appInfo.mode > 0)
					{
						mButton.setText(R.string.install_money);
						mButtonDetail.setText(R.string.install_money);
					}
					else
					{
						mButton.setText(R.string.install);
						mButtonDetail.setText(R.string.install);
					}
				}
				if (DataPool.isNotTestMode())
				{
					StatsTracker.onEvent(activity, "e_setupStart");
				}
				AppDownloadManager.install(task.id);
				break;
			case 3:
				if (isInstalled())
				{
					mButton.setText(R.string.reinstall);
					mButtonDetail.setText(R.string.reinstall);
				}
				else
				{
					mButton.setText(R.string.download);
					mButtonDetail.setText(R.string.download);
				}
				break;
			// Action 7 relabels like action 3 and also hides the progress bar. Action 3 only
			// relabels.
			case 7:
				if (isInstalled())
				{
					mButton.setText(R.string.reinstall);
					mButtonDetail.setText(R.string.reinstall);
				}
				else
				{
					mButton.setText(R.string.download);
					mButtonDetail.setText(R.string.download);
				}
				progressBar.setVisibility(View.GONE);
				mButton.setVisibility(View.VISIBLE);
				break;
			// Action 8 sets the start label, increments the app count and starts the task,
			// preferring appInfo over listItem.
			case 8:
				mButton.setText(R.string.startApp);
				mButtonDetail.setText(R.string.startApp);
				DataPool.incrementAppCount();
				if (appInfo != null)
				{
					activity.startTaskItem(appInfo);
				}
				else if (listItem != null)
				{
					activity.launchApp(listItem);
				}
				break;
			case 5:
				mButton.setText(R.string.wait);
				break;
			case 4:
				progressBar.setVisibility(View.VISIBLE);
				mButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return true;

		}
		return false;
	}

	/**
	 * True when listItem's first package is in AppDatabase, when appInfo's package is there, or
	 * when appInfo.extraMode is positive. Only the first entry of packageNames is checked.
	 */
	private boolean isInstalled()
	{
		return (listItem != null && listItem.packageNames != null && AppDatabase.getInstance().hasApp(listItem.packageNames[0])) || (appInfo != null && (AppDatabase.getInstance().hasApp(appInfo.packageName) || appInfo.extraMode > 0));
	}

	/**
	 * Renders a GoodsInfo as the full app page and makes it the current appInfo. A null argument
	 * toasts and closes the panel. Otherwise every previous child view is removed and app_info is
	 * inflated again, so the method can be called more than once.
	 */
	private void showAppInfo(GoodsInfo appInfoItem)
	{
		L.w("appInfoLoad");
		if (appInfoItem == null)
		{
			L.e("appInfoItem is null");
			UIUtils.showToast("");
			activity.removeGroupView(this);
			return;
		}
		else
		{
			appInfo = appInfoItem;
			removeAllViews();
			inflateLayout(R.layout.app_info);
			activity.tracker.addBanner((RelativeLayout) findViewById(R.id.bannerLayout), "");
			leftButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
			leftButton.setOnClickListener(titleClickListener);
			ImageButton searchButton = (ImageButton) findViewById(R.id.titleBar_rightBtn);
			searchButton.setImageResource(R.drawable.ic_btn_search);
			updateTitleCoins();
			searchButton.setOnClickListener(titleClickListener);
			((TextView) findViewById(R.id.titleBar_text)).setText(appInfoItem.title);
			((TextView) findViewById(R.id.name)).setText(appInfoItem.title);
			ImageView iconView = (ImageView) findViewById(R.id.appIcon);
			if (TextUtils.isEmpty(appInfoItem.iconUrl))
			{
				iconView.setImageResource(R.drawable.default_icon);
			}
			else
			{
				// The icon is loaded at 60 dip with the default icon as placeholder. An empty URL
				// uses the default icon directly.
				ImageLoader.with(activity).load(appInfoItem.iconUrl).placeholder(R.drawable.default_icon).size(DataPool.dip60, DataPool.dip60).into(iconView);
			}
			LinearLayout layout1 = (LinearLayout) findViewById(R.id.preview);
			// The preview strip takes its width and height from the two LoadingImageView helpers.
			// Each preview URL later becomes one LoadingImageView in this strip.
			int screenWidth = LoadingImageView.getHalfScreenWidth();
			int dip400 = LoadingImageView.getThreeQuarterScreenWidth();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, dip400);
			layout1.setLayoutParams(params);

			Button inviteFriend = (Button) findViewById(R.id.friend);
			TextView friendInfo = (TextView) findViewById(R.id.friendInfo);
			inviteFriend.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public final void onClick(View v)
				{
					// 短信分享UI
					ShareHelper.sendInviteSms(activity);
				}
			});
			// The invite-friend section is filled only when notifyEnabled is false. Otherwise it
			// is hidden.
			if (!MyApplication.appHelper.notifyEnabled)
			{
				((TextView) findViewById(R.id.friendMoney)).setText(Html.fromHtml("<font color=\"Oranage\">奖励" + UserInfo.formatMoney(50.0f) + "</font>"));
				friendInfo.setText(Html.fromHtml("邀请好友安装你独有的安装包,每个受邀请用户<font color=\"Red\">完成首个挣钱任务后</font>,你就能挣得" + UserInfo.formatMoney(50.0f) + ""));
			}
			else
			{
				findViewById(R.id.friendLayout).setVisibility(GONE);
			}

			// appInfoItem.appId is rendered as HTML, and LinkMovementMethod makes its links
			// clickable.
			if (!TextUtils.isEmpty(appInfoItem.appId))
			{
				findViewById(R.id.appInfoLayout).setVisibility(View.VISIBLE);
				TextView appInfo = (TextView) findViewById(R.id.appInfo);
				appInfo.setText(Html.fromHtml(appInfoItem.appId));
				appInfo.setMovementMethod(LinkMovementMethod.getInstance());
			}

			// preview images
			if (appInfoItem.previewImages != null)
			{
				for (String imgUrl : appInfoItem.previewImages)
				{
					LoadingImageView imageView = new LoadingImageView(activity);
					layout1.addView(imageView);
					ImageManager.getInstance().loadImage(imgUrl, imageView);
				}
			}

			// A positive mode shows the reward row, and a positive extraMode shows the earn row. A
			// value of zero or less hides that row.
			if (appInfoItem.mode > 0)
			{
				findViewById(R.id.rewardLayout).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.reward)).setText(UserInfo.formatMoney(appInfoItem.mode, true) + "");
			}
			else
			{
				findViewById(R.id.rewardLayout).setVisibility(View.GONE);
			}

			if (appInfoItem.extraMode > 0)
			{
				findViewById(R.id.earnLayout).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.earn)).setText(UserInfo.formatMoney(appInfoItem.extraMode, true) + "");
			}
			else
			{
				findViewById(R.id.earnLayout).setVisibility(View.GONE);
			}
			// Must come after appInfo is assigned above, because bindTaskList reads attachments
			// and packageName from the field.
			bindTaskList();

			// Detail mode hides the size and download sections and then re-shows only what its
			// type needs. Type 15 gets both bottom buttons opening downloadUrl, but only when that
			// URL is non-empty. Type 30 gets one button that opens the deposit screen.
			if (detailMode)
			{
				((TextView) findViewById(R.id.previewLabel)).setText("");
				findViewById(R.id.sizeLayout).setVisibility(View.GONE);
				findViewById(R.id.app_ext2).setVisibility(View.GONE);
				findViewById(R.id.app_ext3).setVisibility(View.GONE);
				findViewById(R.id.app_ext4).setVisibility(View.GONE);
				findViewById(R.id.app_ext5).setVisibility(View.GONE);
				if (appInfo.extraMode > 0)
				{
					findViewById(R.id.app_ext6).setVisibility(View.GONE);
				}

				switch (listItem.actionType)
				{
				case 15:
					if (!TextUtils.isEmpty(appInfoItem.downloadUrl))
					{
						findViewById(R.id.app_ext2).setVisibility(View.VISIBLE);
						Button downloadBtn = (Button) findViewById(R.id.bottomButton);
						downloadBtn.setText("");

						findViewById(R.id.app_ext5).setVisibility(View.VISIBLE);
						Button downloadBtn1 = (Button) findViewById(R.id.bottomButton1);
						downloadBtn1.setText("");

						OpenUrlClickListener listener = new OpenUrlClickListener(this, appInfoItem);
						downloadBtn.setOnClickListener(listener);
						downloadBtn1.setOnClickListener(listener);
					}
					break;
				case 30:
					findViewById(R.id.app_ext2).setVisibility(View.VISIBLE);
					Button btn = ((Button) findViewById(R.id.bottomButton));
					btn.setText("");
					btn.setOnClickListener(new DepositClickListener(this));
					break;
				}
			}
			else
			{
				// A positive extraMode hides the friend, ext6 and info sections. Otherwise the
				// update time, category and version are filled in.
				if (appInfo.extraMode > 0)
				{
					findViewById(R.id.friendLayout).setVisibility(View.GONE);
					findViewById(R.id.app_ext6).setVisibility(View.GONE);
					findViewById(R.id.appInfoLayout).setVisibility(View.GONE);
				}
				else
				{
					((TextView) findViewById(R.id.time)).setText("" + appInfoItem.updateTime);

					TextView type = (TextView) findViewById(R.id.category);
					String category = appInfoItem.state;
					if (TextUtils.isEmpty(category))
					{
						type.setText("");
					}
					else
					{
						type.setText(category + "");
					}

					((TextView) findViewById(R.id.version)).setText(appInfoItem.versionName);
				}

				TextView msFileSize = (TextView) findViewById(R.id.size);
				// pageSize is shown as a size: above 1024 it is divided by 1024 with at most one
				// decimal, so 2560 shows "2.5". 1024 itself and anything smaller is shown
				// unchanged.
				int fileLen = appInfoItem.pageSize;
				String result = "";
				if (fileLen > 1024)
				{
					DecimalFormat format = new DecimalFormat("0.#");
					result = format.format(fileLen / 1024.0f) + "";
				}
				else
				{
					result = fileLen + "";
				}
				msFileSize.setText(result);

				int btnColor = getResources().getColor(R.color.main);
				Button btn1 = (Button) findViewById(R.id.bottomButton);
				Button btn2 = (Button) findViewById(R.id.bottomButton1);
				// The buttons turn gray only when the app is installed and commentCount is zero or
				// less.
				if (appInfoItem.commentCount <= 0 && AndroidUtils.isAppInstalled(activity, appInfoItem.packageName))
				{
					btnColor = getResources().getColor(R.color.gray);
					btn1.setBackgroundColor(btnColor);
					btn2.setBackgroundColor(btnColor);
				}
				else
				{
					btn1.setBackgroundColor(getResources().getColor(R.color.main));
					btn2.setBackgroundColor(getResources().getColor(R.color.main));
				}

				// Label priority: an installed app shows start. Otherwise state 3 shows install or
				// reinstall (install_money when mode is positive), state 0 shows wait, and any
				// other state shows download or reinstall, plus the live progress bar if the
				// task's status is 1.
				if (AndroidUtils.isAppInstalled(activity, appInfoItem.packageName))
				{
					btn1.setText(R.string.startApp);
					btn2.setText(R.string.startApp);
				}
				else if (AppDownloadManager.getAppState(appInfoItem.id) == 3)
				{
					if (isInstalled())
					{// 已安装，但是安装包还在
						btn1.setText(R.string.reinstall);
						btn2.setText(R.string.reinstall);
					}
					else
					{
						if (appInfo.mode > 0)
						{
							btn1.setText(R.string.install_money);
							btn2.setText(R.string.install_money);
						}
						else
						{
							btn1.setText(R.string.install);
							btn2.setText(R.string.install);
						}
					}
				}
				else if (AppDownloadManager.getAppState(appInfoItem.id) == 0)
				{
					btn1.setText(R.string.wait);
					btn2.setText(R.string.wait);
				}
				else
				{
					if (isInstalled())
					{
						btn1.setText(R.string.reinstall);
						btn2.setText(R.string.reinstall);
					}
					else
					{
						btn1.setText(R.string.download);
						btn2.setText(R.string.download);
					}

					AppDownloadTaskInfo task = AppDownloadManager.getTask(appInfo.id);
					if (task != null && task.status == 1)
					{
						L.i(task.appName + " " + task.status);
						MyProgress progressBar = (MyProgress) findViewById(R.id.pgsBar);
						if (progressBar.getVisibility() == View.GONE)
						{
							btn1.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
						}
						progressBar.setMax((int) task.totalBytes);
						progressBar.setProgress((int) task.currentBytes);
					}
				}

				// Shared by both bottom buttons, with the same decision order as the labels above
				// and as showTrialDialog's negative button, so changes must be made in both
				// places. An installed app starts, using durationSeconds as exitType when it is
				// positive. State 3 installs, and state 1 toasts the percentage.
				View.OnClickListener listener = new View.OnClickListener()
				{// 统一处理下载按钮事件
					@Override
					public final void onClick(View v)
					{
						if (AndroidUtils.isAppInstalled(activity, appInfoItem.packageName))
						{
							if (listItem != null && listItem.durationSeconds > 0)
							{
								appInfoItem.exitType = listItem.durationSeconds;
							}
							activity.startTaskItem(appInfoItem);
						}
						else if (AppDownloadManager.getAppState(appInfoItem.id) == 3)
						{
							AppDownloadManager.install(appInfoItem.id);
						}
						else if (AppDownloadManager.getAppState(appInfoItem.id) == 1)
						{
							AppDownloadTaskInfo task = AppDownloadManager.getTask(appInfoItem.id);
							if (task == null)
							{
								UIUtils.showToast("");
							}
							else
							{
								UIUtils.showToast(task.getDownloadPercent() + "%");
							}
						}
						else
						{
							Button downloadBtn = (Button) findViewById(R.id.bottomButton);
							Button btn1 = (Button) findViewById(R.id.bottomButton1);
							// A start label on an app that is not installed means it was removed
							// after the label was set. The label is reset and the tap ends without
							// queuing a download.
							if (downloadBtn.getText().equals(getResources().getString(R.string.startApp)))
							{
								UIUtils.showToast("应用未安装,请重新下载");
								if (isInstalled())
								{
									downloadBtn.setText(R.string.reinstall);
									btn1.setText(R.string.reinstall);
								}
								else
								{
									downloadBtn.setText(R.string.download);
									btn1.setText(R.string.download);
								}
								return;
							}
							// Without a network the download is not queued. With one, the day
							// change is checked and the download event recorded before the task is
							// added.
							if (DeviceUtils.isNetworkAvailable())
							{
								DataPool.checkDayChanged();
								if (DataPool.isNotTestMode())
								{
									StatsTracker.onEvent(activity, "o_download");
								}
								AppDownloadManager.addTask(appInfoItem);
							}
							else
							{
								UIUtils.showToast("无网络连接，请检查网络后再试");
								return;
							}
						}
					}
				};

				btn1.setOnClickListener(listener);
				btn2.setOnClickListener(listener);

				// 该监听器未被设置到进度条上
				OnClickListener cancelDownloadListener = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MyProgress progressBar = (MyProgress) findViewById(R.id.pgsBar);
						Button btn = (Button) findViewById(R.id.bottomButton);
						btn.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						progressBar.setProgress(0);
						AppDownloadManager.removeTask(getItemId());
					}
				};
				findViewById(R.id.pgsBar);
				
				L.w("appInfoLoad finish");
			}
		}
	}

	/**
	 * Builds one task_item row per attachment in taskLayout and shows the money section. With no
	 * attachments the money section is hidden. The upload button starts hidden and is shown as
	 * soon as any attachment is valid, as long as the view is in detail mode or the app is
	 * installed.
	 */
	private void bindTaskList()
	{
		Button uploadBtn = (Button) findViewById(R.id.uploadBtn);
		uploadBtn.setVisibility(View.GONE);
		LinearLayout moneyLayout = (LinearLayout) findViewById(R.id.moneyLayout);
		if (appInfo.attachments != null && appInfo.attachments.length != 0)
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.taskLayout);
			ll.removeAllViews();
			if (!detailMode)
			{
				findViewById(R.id.tip).setVisibility(View.VISIBLE);
			}
			moneyLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < appInfo.attachments.length; i++)
			{
				GoodsInfo.Attachment att = appInfo.attachments[i];
				if (att.isValid() && (detailMode || AndroidUtils.isAppInstalled(MyApplication.getContext(), appInfo.packageName)))
				{
					uploadBtn.setVisibility(View.VISIBLE);
					uploadBtn.setOnClickListener(uploadClickListener);
				}

				// Outside detail mode, an attachment with rsFlag 0 or -1 hides the tip again, even
				// if an earlier row showed it.
				if (!detailMode && (att.rsFlag == 0 || att.rsFlag == -1))
				{
					findViewById(R.id.tip).setVisibility(View.GONE);
				}
				// Only the last row hides its separator. With three attachments, rows 0 and 1 keep
				// it and row 2 does not. INVISIBLE keeps the row height unchanged.
				boolean showLine = i == appInfo.attachments.length - 1 ? false : true;

				// initialize
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.task_item, null);

				TextView name = (TextView) layout.findViewById(R.id.name);
				ImageView stateImg = (ImageView) layout.findViewById(R.id.taskState);
				if (isTaskLocked(att))
				{
					name.setTextColor(Color.parseColor(""));
					name.setTextSize(13);
					stateImg.setImageResource(R.drawable.task_disable);
				}
				else
				{
					stateImg.setImageResource(R.drawable.task_enable);
				}
				View view = layout.findViewById(R.id.taskLine);
				if (!showLine)
				{
					view.setVisibility(View.INVISIBLE);
				}

				// When name is set it becomes the row text and mediaType becomes the HTML tip.
				// Without a name, the tip is hidden and mediaType becomes the row text instead.
				String value = "";
				TextView tips = (TextView) layout.findViewById(R.id.info);
				if (!TextUtils.isEmpty(att.name))
				{
					value = att.name;
					if (!TextUtils.isEmpty(att.mediaType))
					{
						tips.setText(Html.fromHtml(att.mediaType));
					}
					else
					{
						tips.setVisibility(View.GONE);
					}
				}
				else
				{
					tips.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(att.mediaType))
					{
						value = att.mediaType;
					}
				}

				// A positive rmFlag appends the formatted amount in a font tag. rsFlag 2 and -1
				// append a status fragment. The combined string is parsed as HTML.
				if (att.rmFlag > 0)
				{
					String color = isTaskLocked(att) ? "" : "";
					value += " <font color='" + color + "'>+" + UserInfo.formatMoney(att.rmFlag, true) + "</font>";
				}
				if (att.rsFlag == 2)
				{
					value += " <font color='" + "" + "";
				}
				else if (att.rsFlag == -1)
				{
					value += " <font color='" + "" + "'>审核不过，请重新提交</font>";
				}

				// A row whose text ends up empty hides its name view instead of showing a blank
				// line.
				if (!TextUtils.isEmpty(value))
				{
					name.setText(Html.fromHtml(value));
				}
				else
				{
					name.setVisibility(View.GONE);
				}
				ll.addView(layout);
			}
		}
		else
		{
			moneyLayout.setVisibility(View.GONE);
			L.w("infoItem.subItems == null");
		}
	}

	/**
	 * rsFlag -2 and 2 count as locked, which grays the row and uses the disabled state icon.
	 */
	private static boolean isTaskLocked(GoodsInfo.Attachment att)
	{
		return att.rsFlag == -2 || att.rsFlag == 2;
	}

	/**
	 * Shows the trial prompt for the current appInfo and does nothing while appInfo is null. Its
	 * listener decides what happens after the user answers.
	 */
	public final void showTrialDialog(final boolean pending)
	{
		if (appInfo != null)
		{
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The negative button runs the same start, install, progress or download flow
					// as the bottom buttons in showAppInfo.
					if (which == DialogInterface.BUTTON_NEGATIVE)
					{
						final GoodsInfo appInfoItem = appInfo;
						if (AndroidUtils.isAppInstalled(activity, appInfoItem.packageName))
						{
							if (listItem != null && listItem.durationSeconds > 0)
							{
								appInfoItem.exitType = listItem.durationSeconds;
							}
							activity.startTaskItem(appInfoItem);
						}
						else if (AppDownloadManager.getAppState(appInfoItem.id) == 3)
						{
							AppDownloadManager.install(appInfoItem.id);
						}
						else if (AppDownloadManager.getAppState(appInfoItem.id) == 1)
						{
							AppDownloadTaskInfo task = AppDownloadManager.getTask(appInfoItem.id);
							if (task == null)
							{
								UIUtils.showToast("");
							}
							else
							{
								UIUtils.showToast(task.getDownloadPercent() + "%");
							}
						}
						else
						{
							Button downloadBtn = (Button) findViewById(R.id.bottomButton);
							Button btn1 = (Button) findViewById(R.id.bottomButton1);
							if (downloadBtn.getText().equals(getResources().getString(R.string.startApp)))
							{
								UIUtils.showToast("应用未安装,请重新下载");
								if (isInstalled())
								{
									downloadBtn.setText(R.string.reinstall);
									btn1.setText(R.string.reinstall);
								}
								else
								{
									downloadBtn.setText(R.string.download);
									btn1.setText(R.string.download);
								}
								return;
							}
							if (DeviceUtils.isNetworkAvailable())
							{
								DataPool.checkDayChanged();
								if (DataPool.isNotTestMode())
								{
									StatsTracker.onEvent(activity, "o_download");
								}
								AppDownloadManager.addTask(appInfoItem);
							}
							else
							{
								UIUtils.showToast("无网络连接，请检查网络后再试");
								return;
							}
						}
					}
					else
					{// 对应用不感兴趣
						// Any other button stores getItemId() in savedTaskIds once, skipping
						// duplicates, and persists the whole set through saveDislikeIds.
						long id = getItemId();
						if (!activity.savedTaskIds.contains(id))
						{
							activity.savedTaskIds.add(id);
							DataPool.saveDislikeIds(activity.savedTaskIds);
						}
					}
				}
			};

			String msg;
			if (pending)
			{
				msg = "" + MessageDialog.toBlackHtml(appInfo.title) + "”，只要体验60秒即可轻松得到" + MessageDialog.toBlackHtml(UserInfo.formatMoney(appInfo.mode) + "") + "";
			}
			else
			{
				msg = "" + MessageDialog.toBlackHtml(appInfo.title) + "”，只要体验60秒即可轻松得到" + MessageDialog.toBlackHtml(UserInfo.formatMoney(appInfo.mode) + "") + "";
			}

			// A non-empty trialNotice is appended to the message before it is parsed as HTML.
			if (!TextUtils.isEmpty(MyApplication.appHelper.trialNotice))
			{
				msg += "" + MessageDialog.toBlackHtml("" + MyApplication.appHelper.trialNotice);
			}
			MessageDialog.showTitledDialog("", activity, Html.fromHtml(msg), "", "", clickListener);
		}
	}

	/**
	 * Shows the upload button once at least one attachment is valid and the app is installed, then
	 * stops, since a single button covers all attachments. It does nothing when appInfo or its
	 * attachments are null.
	 */
	private void showUploadButton()
	{
		if (appInfo == null || appInfo.attachments == null)
		{
			return;
		}
		int size = appInfo.attachments.length;
	loop:
		for (int i = 0; i < size; i++)
		{
			GoodsInfo.Attachment att = appInfo.attachments[i];
			if (att.isValid() && AndroidUtils.isAppInstalled(MyApplication.getContext(), appInfo.packageName))
			{// 有合法附件
				Button uploadBtn = (Button) findViewById(R.id.uploadBtn);
				uploadBtn.setVisibility(View.VISIBLE);
				uploadBtn.setOnClickListener(uploadClickListener);
				break loop;
			}
		}
	}

	/**
	 * Refreshes the type-0 page when the host resumes, because the app may have been installed or
	 * removed in the meantime. The upload button is hidden first and comes back only through
	 * showUploadButton when the first package is installed. A null bottom button means the page is
	 * not inflated yet, so nothing is relabelled.
	 */
	@Override
	public final void onStart()
	{
		L.i("onResume " + listItem);
		if (listItem != null)
		{
			if (listItem.actionType == 1 && goAppWall)
			{
			}
			else if (listItem.actionType == 0)
			{
				Button btn = (Button) findViewById(R.id.bottomButton);
				Button btn2 = (Button) findViewById(R.id.bottomButton1);
				Button uploadBtn = (Button) findViewById(R.id.uploadBtn);
				if (uploadBtn != null)
				{
					uploadBtn.setVisibility(View.GONE);
				}
				if (btn != null)
				{
					if (AndroidUtils.isAppInstalled(activity, listItem.packageNames[0]))
					{
						btn.setText(R.string.startApp);
						btn2.setText(R.string.startApp);
						showUploadButton();
					}
					else if (AppDownloadManager.getAppState(listItem.taskId) == 3)
					{
						if (isInstalled())
						{
							btn.setText(R.string.reinstall);
							btn2.setText(R.string.reinstall);
						}
						else
						{
							// Here the reward test uses listItem.money, while showAppInfo uses
							// appInfo.mode for the same label.
							if (listItem.money > 0)
							{
								btn.setText(R.string.install_money);
								btn2.setText(R.string.install_money);
							}
							else
							{
								btn.setText(R.string.install);
								btn2.setText(R.string.install);
							}
						}
					}
					else if (AppDownloadManager.getAppState(listItem.taskId) == 0)
					{
						btn.setText(R.string.wait);
						btn2.setText(R.string.wait);
					}
					else if (isInstalled())
					{
						btn.setText(R.string.reinstall);
						btn2.setText(R.string.reinstall);
					}
					else
					{
						btn.setText(R.string.download);
						btn2.setText(R.string.download);
					}
				}
			}
		}
	}

	@Override
	public final void onStop()
	{
	}

	/**
	 * Matches either the list item's task id or the loaded app's id, so events can be matched
	 * before and after details load.
	 */
	public final boolean isCurrentItem(long appId)
	{
		return (listItem != null && appId == listItem.taskId) || (appInfo != null && appId == appInfo.id);
	}

	/**
	 * Fetches details for appId and renders them. The response is cached under listItem.taskId,
	 * not appId, and only when listItem is set. The dialog is dismissed only while the activity is
	 * not finishing. Success then shows the confirm dialog for appName, while a result message or
	 * a failure shows the supplied message.
	 */
	public final void loadWithDialog(final AlertDialog dialog, final DialogMessage message, final long appId, final String appName)
	{
		ServerApi.fetchTaskDetail(appId, new ApiCallback3<GoodsInfo>(activity)
		{
			@Override
			public final void onSuccessData(GoodsInfo appInfoItem)
			{
				showAppInfo(appInfoItem);
				if (!activity.isFinishing())
				{
					dialog.dismiss();
				}
				activity.showConfirmDialog(appName);
			}

			@Override
			protected String preprocessSuccess(String responseString)
			{
				if (responseString != null && listItem != null)
				{
					AppCache.write(listItem.taskId, responseString);
				}
				return super.preprocessSuccess(responseString);
			}
			
			@Override
			public void handleResult(DialogMessage bn1)
			{
				super.handleResult(bn1);
				if (!activity.isFinishing())
				{
					dialog.dismiss();
				}
				message.showDialog(activity);
			}

			@Override
			public final void onFailure(HttpFailureException error)
			{
				L.e(error);
				if (!activity.isFinishing())
				{
					dialog.dismiss();
				}
				message.showDialog(activity);
			}
		});
	}

	/**
	 * Fetches and renders details for appId and caches the response under that id. Any server
	 * result message or network failure closes the panel.
	 */
	public final void loadAppInfoById(final long appId)
	{
		ServerApi.fetchTaskDetail(appId, new ApiCallback3<GoodsInfo>(activity)
		{
			@Override
			public final void onSuccessData(GoodsInfo appInfoItem)
			{
				showAppInfo(appInfoItem);
			}

			@Override
			protected String preprocessSuccess(String responseString)
			{
				if (responseString != null)
				{
					AppCache.write(appId, responseString);
				}
				return super.preprocessSuccess(responseString);
			}
			
			@Override
			public void handleResult(DialogMessage bn1)
			{
				super.handleResult(bn1);
				closeDetail();
			}

			@Override
			public final void onFailure(HttpFailureException error)
			{
				L.e(error);
				closeDetail();
			}

			private void closeDetail()
			{
				activity.removeGroupView(TaskDetailView.this);
			}
		});
	}

	/**
	 * Set on the title-bar buttons and the info page's buttons, and sends every click to myClick.
	 * As a field initializer it is ready before the constructor body runs.
	 */
	OnClickListener titleClickListener = new OnClickListener()
	{
		@Override
		public final void onClick(View view)
		{
			myClick(view);
		}
	};

	/**
	 * Dispatches clicks by view id. The function button is handled according to
	 * listItem.actionType. The share ids call ShareHelper, the left title button closes the panel,
	 * and the right one opens search.
	 */
	public final void myClick(View v)
	{
		if (activity == null)
		{
			return;
		}
		switch (v.getId())
		{
		case R.id.functionBtn:
		{
			if (listItem != null)
			{
				switch (listItem.actionType)
				{
				case 2:
				{
					// A user already checked in today is sent to the ticket page. Otherwise
					// check-in is synced with the server, and a successful reply marks the
					// check-in, relabels the button and refreshes the coin count.
					if (DataPool.isCheckedIn())
					{
						activity.openWebView("", ServerApi.getFreeTicketUrl(), true);
					}
					else
					{
						activity.showLoading();
						ApiCallback2 listener = new ApiCallback2(activity)
						{
							@Override
							public void applyResponse(DialogMessage message)
							{
								super.applyResponse(message);
								activity.dismissProgressDialog();
								DataPool.checkIn();
								Button checkInBtn = (Button) findViewById(R.id.functionBtn);
								checkInBtn.setText("");
								message.showDialog(activity);
								updateTitleCoins();
							}

							@Override
							public void handleResult(DialogMessage message)
							{
								super.handleResult(message);
								activity.dismissProgressDialog();
								// A result code of -2 also marks the local check-in state, so the
								// button stops offering check-in.
								if (message.code == -2)
								{
									DataPool.checkIn();
									Button checkInBtn = (Button) findViewById(R.id.functionBtn);
									checkInBtn.setText("");
								}
							}

							@Override
							public void onFailure(HttpFailureException error)
							{
								activity.dismissProgressDialog();
								UIUtils.showToast("");
								L.e(error);
							}
						};
						ServerApi.syncTask(listItem, listener);
					}
				}
					break;
				case 5:
				{
					activity.showLoading();
					// Type 5 fetches invitation counters and shows them in a dialog built from the
					// recommend_info layout.
					ApiCallback3<TaskCounter> callback = new ApiCallback3<TaskCounter>(activity)
					{
						@Override
						public final void onFailure(HttpFailureException error)
						{
							activity.dismissProgressDialog();
							L.e(error);
							UIUtils.showToast("");
						}

						@Override
						public final void onSuccessData(TaskCounter recommendInfo)
						{
							activity.dismissProgressDialog();
							LinearLayout recommendInfoLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.recommend_info, null);
							TextView userNumber = (TextView) recommendInfoLayout.findViewById(R.id.userNumber);
							TextView effictiveNumber = (TextView) recommendInfoLayout.findViewById(R.id.effectiveUserNumber);
							TextView totalMoney = (TextView) recommendInfoLayout.findViewById(R.id.totalCoins);
							userNumber.setText(recommendInfo.unfinished + "");
							effictiveNumber.setText(recommendInfo.allCount + "");
							totalMoney.setText(UserInfo.formatMoney(recommendInfo.taskCount, true) + "");
							AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
							// The dialog is not shown once the activity is finishing, since it
							// would need a live window.
							if (activity.isFinishing())
							{
								return;
							}
							dialog.setTitle("").setView(recommendInfoLayout).setNegativeButton("", null).show();
						}

						@Override
						public final void handleResult(DialogMessage message)
						{
							super.handleResult(message);
							activity.dismissProgressDialog();
						}
					};
					ServerApi.fetchRecommend(callback);
				}
					break;
				case 11:
				{
					// Type 11 turns on the auto task only after the server confirms. It then
					// fetches the auto-download list, which BatchTaskCallback queues, and disables
					// the button.
					ApiCallback2 listener = new ApiCallback2(activity)
					{
						@Override
						public void applyResponse(DialogMessage message)
						{
							super.applyResponse(message);
							message.showDialog(activity);
							DataPool.enableAutoTask();
							ServerApi.fetchAutoDownload(new BatchTaskCallback(TaskDetailView.this, activity));
							Button actionBtn = (Button) findViewById(R.id.functionBtn);
							actionBtn.setText("");
							actionBtn.setEnabled(false);
							updateTitleCoins();
						}

						@Override
						public void onFailure(HttpFailureException error)
						{
							UIUtils.showToast("");
							L.e(error);
						}
					};
					ServerApi.syncTask(listItem, listener);
				}
					break;
				case 19:
				{
					activity.openWebView(listItem.taskName, ServerApi.getAdRedirectUrl(listItem.taskId), false);
				}
					break;
				case 17:
				{
					// Type 17 closes this panel before the guide is shown.
					activity.removeGroupView(this);
					activity.showGuide();
				}
					break;
				default:
					break;
				}
			}
		}
			break;
		case R.id.smsShare:
			ShareHelper.sendInviteSms(activity);
			break;
		case R.id.qrcodeShare:
			ShareHelper.shareTextViaApp(activity, MyApplication.appHelper.qrUrl);
			break;
		case R.id.clipboardShare:
			ShareHelper.copyShareUrl((Context) activity);
			break;
		case R.id.otherShare:
			ShareHelper.shareInviteChooser(activity);
			break;
		case R.id.titleBar_leftBtn:
			activity.removeGroupView(this);
			break;
		case R.id.titleBar_rightBtn:
			activity.startSearch();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when the current layout has no coin text view in its title bar.
	 */
	public final void updateTitleCoins()
	{
		TextView coinsView = (TextView) findViewById(R.id.titleBar_rightText);
		if (coinsView != null)
		{
			coinsView.setText("" + MyApplication.appHelper.getAssets());
		}
	}

	public final void saveState(Bundle bundle)
	{
		// Only type-1 tasks save goAppWall, under the key "isGoAppWall".
		if (listItem != null && listItem.actionType == 1)
		{
			bundle.putBoolean("isGoAppWall", goAppWall);
		}
	}

	/**
	 * Closes a type-0 panel when a removed package matches any of its package names. Records of
	 * type 2 and incomplete records are ignored.
	 */
	public final void onAppRemoved(ProgramRecord programRemoved)
	{
		if (programRemoved == null || activity == null || listItem == null || listItem.actionType != 0 || programRemoved.type == 2 || programRemoved.packageName == null || listItem.packageNames == null)
		{
			return;
		}
		for (String packageName : listItem.packageNames)
		{
			if (programRemoved.packageName.equals(packageName))
			{
				activity.removeGroupView(this);
				break;
			}
		}
	}

	public static void doNothing()
	{
	}

	/**
	 * Prefers listItem.taskId and uses appInfo.id only when there is no list item, which requires
	 * appInfo to have loaded in that case.
	 */
	public final long getItemId()
	{
		return listItem != null ? listItem.taskId : appInfo.id;
	}
}
