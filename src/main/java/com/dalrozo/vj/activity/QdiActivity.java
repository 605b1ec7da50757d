/*
 * Shows a pull-to-refresh list of ad tasks and share tasks fetched page by page from the server.
 * Tapping a row opens a detail screen, and the share rows send a task to Wx friend, Wx wall or
 * Sina Weibo. The path runs initData, the permission checks, initIfEnabled, then setupContent
 * (which builds the adapter and wires the listeners) and loadData(3). The loadData callback stores
 * the parsed lists in fields and posts message 0 or 1 to handler, which filters ads, updates the
 * adapter, reports impressions and ends the refresh. setupContent must run before any message 0 is
 * handled, because handler uses adapter, titleText and listView.
 */
package com.dalrozo.vj.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.adapter.TaskAdapter;
import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.AdTask;
import com.dalrozo.vj.model.ListTask;
import com.dalrozo.vj.model.PageInfo;
import com.dalrozo.vj.model.QdiResponseParser;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.listener.ActivityCallback;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapCommonUtils;
import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapDisplayConfig;
import com.dalrozo.vj.utils.BitmapLoader;
import com.dalrozo.vj.utils.NetworkUtils;
import com.dalrozo.vj.utils.PrefsUtils;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.utils.ShareHelper;
import com.dalrozo.vj.view.PullListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class QdiActivity extends BaseActivity implements ActivityCallback, PullListView.OnRefreshListener,
		PullListView.OnGetMoreListener {

	private RelativeLayout coordinatorLayout;
	private PullListView listView;
	private LinearLayout listLayout;
	private RelativeLayout closeLayout;
	private LinearLayout selectLayout;
	private RelativeLayout shareTipCloseLayout;
	private LinearLayout shareTipSelectLayout;
	private ImageView shareTipSelectImage;
	private TextView shareTipShareText;
	private TextView shareTipCancelText;
	private ImageView selectImage;
	private RelativeLayout backLayout;
	private TextView titleText;

	private RelativeLayout shareTipLayout;
	private RelativeLayout blurBgLayout;
	public RelativeLayout bottomLayout;

	private View submitView;
	public RelativeLayout friendLayout;
	public RelativeLayout wallLayout;
	public RelativeLayout sinaWeiboLayout;
	private ImageView friendImage;
	private ImageView wallImage;
	private ImageView sinaWeiboImage;
	public TextView shareCancelView;

	private ArrayList<ListTask> taskItems;
	private ArrayList<AdTask> adTasks;
	private TaskAdapter adapter;
	/**
	 * Set from optional_resp.isNextPage only for load types 2 and 3. onLoadMore reads it before
	 * asking for another page.
	 */
	private boolean hasNextPage = true;

	/** Static like rewardUnit: TaskInfoActivity reads is_register of the last task-list response. */
	static PageInfo pageInfo;
	/**
	 * rid of the last successful task-list response, passed as the "rid" extra to every detail and
	 * share screen opened from here.
	 */
	private String requestId;
	/**
	 * Overwritten from "unit" on every successful callback, before result is checked, so a
	 * response whose result is not "1" still replaces it.
	 */
	public static String rewardUnit = "";
	/**
	 * Checkbox state on the blur overlay. Close and submit persist its inverse through
	 * PrefsUtils.setBooleanFlag.
	 */
	private boolean rewardSelected = false;
	private boolean shareTipSelected = false;
	private ApiClient apiClient;
	/**
	 * Filled by fetchLocation and sent as strings with every task-list request. Both are "" when
	 * location permission is missing or no last-known fix exists.
	 */
	public static String longitude = "";
	public static String latitude = "";
	/**
	 * While true, taps on list rows, the list background and the back row do nothing. It becomes
	 * false once the overlay is closed or submitted, or when the stored flag says not to show it.
	 */
	private boolean showBlurBg = true;
	/**
	 * True while the first-share tip is visible. It blocks row taps the same way showBlurBg does.
	 */
	private boolean showShareTip = false;
	/**
	 * Remembers which Wx target the tip's share button should use once the tip is confirmed.
	 */
	private boolean shareToWall = false;

	protected String tag = "QdiActivity";
	ListTask currentTask;

	/**
	 * Copied from option.isdownloadadnextpage on load types 1 and 3. A value of 1 shows the
	 * adapter footer when all ads are handed to the adapter.
	 */
	public int downloadAdNextPage;
	/**
	 * loadData's switch keys on the values 1, 2 and 3. Load type 1 requests firstType, 2 requests
	 * secondType, and 3 restarts at page 1.
	 */
	public final int typeFirst = 1;
	public final int typeSecond = 2;
	public final int typeThird = 3;
	/**
	 * firstType and secondType are page numbers that both start at 1. onLoadMore increments
	 * secondType, and onRefresh and reloadData set both back to 1.
	 */
	public int firstType = typeFirst;
	public int secondType = typeFirst;
	/**
	 * When true, the adapter gets every filtered ad. When false, more than two ads are cut to the
	 * first two and the footer is shown.
	 */
	public boolean isRefresh = false;

	private boolean hasPhonePermission = false;
	private boolean hasStoragePermission = false;

	/**
	 * Views are looked up by resource name through ResUtils rather than generated constants. This
	 * must run again after any setContentView, or the fields keep pointing at the replaced views.
	 */
	private void findViews() {
		coordinatorLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "coordinator"));
		listView = (PullListView) findViewById(ResUtils.getId(this, "listview"));
		closeLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "close"));
		selectLayout = (LinearLayout) findViewById(ResUtils.getId(this, "select"));
		shareTipCloseLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "sharetip_close"));
		shareTipSelectLayout = (LinearLayout) findViewById(ResUtils.getId(this, "sharetip_select"));
		shareTipSelectImage = (ImageView) findViewById(ResUtils.getId(this, "sharetip_selectimg"));
		shareTipShareText = (TextView) findViewById(ResUtils.getId(this, "sharetip_share"));
		shareTipCancelText = (TextView) findViewById(ResUtils.getId(this, "sharetip_cancel"));
		shareTipLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "sharetip"));
		selectImage = (ImageView) findViewById(ResUtils.getId(this, "selectimg"));
		backLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "back"));
		titleText = (TextView) findViewById(ResUtils.getId(this, "title"));
		listLayout = (LinearLayout) findViewById(ResUtils.getId(this, "list"));
		blurBgLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "blurbg"));
		submitView = (View) findViewById(ResUtils.getId(this, "submit"));

		friendLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "friend"));
		wallLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "wall"));
		bottomLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "bottom"));
		sinaWeiboLayout = (RelativeLayout) findViewById(ResUtils.getId(this, "sinaweibo"));
		friendImage = (ImageView) findViewById(ResUtils.getId(this, "friend_iv"));
		wallImage = (ImageView) findViewById(ResUtils.getId(this, "wall_iv"));
		sinaWeiboImage = (ImageView) findViewById(ResUtils.getId(this, "sinaweibo_iv"));
		shareCancelView = (TextView) findViewById(ResUtils.getId(this, "share_cancel"));
	}

	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_qdi");
	}

	@Override
	public void initViews() {
		findViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Intent newIntent = getIntent();
		if(newIntent != null) {
			String infoString = newIntent.getStringExtra("taskinfo");
			if(infoString != null && infoString.equals("taskinfo")) {
				reloadData();
			}
		}
	}

	/**
	 * 初始化UI
	 */
	@SuppressLint("NewApi")
	private void setupContent() {

		// When the unit is the literal 元 the title is a fixed text; otherwise the unit is appended
		// to the prefix. An empty unit shows the prefix alone, and a null unit leaves the title
		// unchanged.
		if (rewardUnit != null && rewardUnit.equals("元")) {
			titleText.setText("免费获取收益");
		} else if (rewardUnit != null) {
			titleText.setText("免费获取" + rewardUnit);
		}

		listLayout.setVisibility(View.VISIBLE);
		// Token "2" selects the vj_list background and any other token selects vj_list1.
		if (PrefsUtils.getToken().equals("2")) {
			listLayout.setBackgroundResource(ResUtils.getDrawableId(QdiActivity.this, "vj_list"));
		} else {
			listLayout.setBackgroundResource(ResUtils.getDrawableId(QdiActivity.this, "vj_list1"));
		}
		// A new adapter is built on every call, so after a configuration change the list is
		// rebuilt from the current taskItems and adTasks without a network request.
		adapter = new TaskAdapter(this, taskItems);

		// filterAdTasks replaces adTasks with a new filtered list, so the adapter only ever
		// receives ads that survived the install checks.
		filterAdTasks();

		adapter.setListTasks(taskItems);
		if (isRefresh) {
			adapter.setAdTasks(adTasks);
			if (downloadAdNextPage == 1) {
				adapter.showFooter = true;
			} else {
				adapter.showFooter = false;
			}
		} else {
			// Outside refresh mode, ads reach the adapter only when adTasks is non-null and
			// currentTask is null. Example: 5 filtered ads give the adapter ads 0 and 1 and show
			// the footer, while 2 ads are passed as they are with no footer.
			if (adTasks != null && currentTask == null) {
				if (adTasks.size() > 2) {
					ArrayList<AdTask> alist = new ArrayList<AdTask>();
					alist.add(adTasks.get(0));
					alist.add(adTasks.get(1));
					adapter.setAdTasks(alist);
					adapter.showFooter = true;

				} else {
					adapter.showFooter = false;
					adapter.setAdTasks(adTasks);
				}
			}
		}

		adapter.notifyDataSetChanged();
		if (adTasks != null && currentTask == null) {
			listView.onAdsUpdated();
		}

		// A ColorDrawable of 0 is fully transparent, so tapped rows get no highlight.
		listView.setSelector(new ColorDrawable(0));
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnGetMoreListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while either overlay is shown, so the overlay acts as a modal
				// layer over the list.
				if (!showBlurBg && !showShareTip) {
					if (adTasks != null && adTasks.size() > 0) {
						// Positions are offset by one for the row above the data rows. Ads come
						// first, then tasks. Example: with 2 ads shown, position 1 opens ad 0 and
						// position 3 opens task 0. Rows are looked up in the adapter, which may
						// show only the first two ads.
						if (adapter.getItem(position - 1) instanceof AdTask) {
							AdTask adTask = (AdTask) adapter.getItem(position - 1);
							Intent intent = new Intent(QdiActivity.this, CpaTaskInfoActivity.class);
							intent.putExtra("qdiAliad", adTask);
							intent.putExtra("rid", requestId);
							// Request code 1000 is not checked on return; onActivityResult decides
							// on the result code alone.
							QdiActivity.this.startActivityForResult(intent, 1000);

						} else {
							ListTask listTask = (ListTask) adapter.getItem(position - 1);
							Intent intent = new Intent(QdiActivity.this, TaskCenterPageActivity.class);
							intent.putExtra("qdidata", listTask);
							intent.putExtra("rid", requestId);
							QdiActivity.this.startActivityForResult(intent, 1000);
						}

					} else {
						// With no ads the index goes straight into taskItems. Position 0 gives
						// index -1, and the resulting exception is caught and printed, so tapping
						// that row does nothing.
						try {
							ListTask listTask = taskItems.get(position - 1);
							Intent intent = new Intent(QdiActivity.this, TaskCenterPageActivity.class);
							intent.putExtra("qdidata", listTask);
							intent.putExtra("rid", requestId);
							QdiActivity.this.startActivityForResult(intent, 1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		});

		listLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The income screen opens only after the blur overlay has been dismissed.
				if (!showBlurBg) {
					startActivity(new Intent(QdiActivity.this, MyincomeActivity.class));
				}
			}

		});

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports status 2 to IVJAPI.state after finishing, when a state listener is
				// registered.
				if (!showBlurBg) {
					finish();
					if (IVJAPI.state != null) {
						IVJAPI.state.appidStatus(2);
					}
				}
			}
		});

		selectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The image is set to the opposite of the current flag before the flag flips, so
				// the picture always matches the new state.
				if (rewardSelected) {
					selectImage.setImageDrawable(getResources().getDrawable(ResUtils.getDrawableId(QdiActivity.this, "vj_select_no")));
				} else {
					selectImage.setImageDrawable(getResources().getDrawable(ResUtils.getDrawableId(QdiActivity.this, "vj_select_ok")));
				}
				rewardSelected = !rewardSelected;
			}

		});

		shareTipSelectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (shareTipSelected) {
					shareTipSelectImage.setImageDrawable(getResources().getDrawable(ResUtils.getDrawableId(QdiActivity.this, "vj_select_no")));
				} else {
					shareTipSelectImage.setImageDrawable(getResources().getDrawable(ResUtils.getDrawableId(QdiActivity.this, "vj_select_ok")));
				}
				shareTipSelected = !shareTipSelected;
			}

		});

		closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The stored flag is the inverse of the checkbox. Leaving the box checked stores
				// false, and the next setupContent then takes the branch at 489 and never shows
				// the overlay again.
				if (rewardSelected) {
					PrefsUtils.setBooleanFlag(false);
				} else {
					PrefsUtils.setBooleanFlag(true);
				}

				blurBgLayout.setVisibility(View.GONE);
				showBlurBg = false;
			}

		});

		shareTipCloseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Same inverse rule for the first-share flag. A checked box stores false, and
				// later friend or wall taps then share at once without the tip.
				if (shareTipSelected) {
					PrefsUtils.setFirstWxShare(false);
				} else {
					PrefsUtils.setFirstWxShare(true);
				}

				shareTipLayout.setVisibility(View.GONE);
				showShareTip = false;

			}

		});

		shareTipCancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (shareTipSelected) {
					PrefsUtils.setFirstWxShare(false);
				} else {
					PrefsUtils.setFirstWxShare(true);
				}

				shareTipLayout.setVisibility(View.GONE);
				showShareTip = false;

			}

		});

		shareTipShareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (shareTipSelected) {
					PrefsUtils.setFirstWxShare(false);
				} else {
					PrefsUtils.setFirstWxShare(true);
				}

				shareTipLayout.setVisibility(View.GONE);
				showShareTip = false;

				// Resumes the share chosen in the friend or wall handler, which recorded the
				// target in shareToWall before showing the tip.
				if (shareToWall) {
					shareTask(currentTask, "wall");
				} else {
					shareTask(currentTask, "firend");
				}
			}
		});

		bottomLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideBottom();
			}
		});

		friendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// currentTask is dereferenced here, so it must be non-null before the share rows
				// are tapped. Nothing happens when the task has Wx friend sharing disabled.
				if (currentTask.isWxFriendEnabled()) {
					// On a first share the tip is shown instead of sharing, with its checkbox
					// image synced to shareTipSelected. The bottom sheet is hidden in both
					// branches.
					if (PrefsUtils.isFirstWxShare()) {
						showShareTip = true;
						shareTipLayout.setVisibility(View.VISIBLE);
						shareToWall = false;
						if (shareTipSelected) {
							shareTipSelectImage.setImageDrawable(getResources().getDrawable(ResUtils.getDrawableId(QdiActivity.this, "vj_select_ok")));
						} else {
							shareTipSelectImage.setImageDrawable(getResources().getDrawable(ResUtils.getDrawableId(QdiActivity.this, "vj_select_no")));
						}
					} else {
						shareTipLayout.setVisibility(View.GONE);
						showShareTip = false;
						shareTask(currentTask, "firend");
					}
					hideBottom();
				}
			}
		});

		wallLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (currentTask.isWxWallEnabled()) {
					if (PrefsUtils.isFirstWxShare()) {
						showShareTip = true;
						shareTipLayout.setVisibility(View.VISIBLE);
						shareToWall = true;
						if (shareTipSelected) {
							shareTipSelectImage.setImageDrawable(getResources().getDrawable(ResUtils.getDrawableId(QdiActivity.this, "vj_select_ok")));
						} else {
							shareTipSelectImage.setImageDrawable(getResources().getDrawable(ResUtils.getDrawableId(QdiActivity.this, "vj_select_no")));
						}
					} else {
						shareTipLayout.setVisibility(View.GONE);
						showShareTip = false;
						shareTask(currentTask, "wall");
					}
					hideBottom();
				}
			}
		});

		sinaWeiboLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Weibo skips the tip and the immediate hideBottom; the sheet is hidden in
				// shareTask's success callback instead.
				if (currentTask.isWeiboEnabled()) {
					shareTask(currentTask, "sinaweibo");
				}
			}
		});

		shareCancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideBottom();
			}
		});

		submitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stores the same inverse flag as the close button, in a single expression.
				PrefsUtils.setBooleanFlag(!rewardSelected);
				blurBgLayout.setVisibility(View.GONE);
				showBlurBg = false;
			}
		});

		// Restores overlay visibility after a rebuild. When the first-share flag is false, the tip
		// layout's visibility is left as the layout defines it.
		if (PrefsUtils.isFirstWxShare()) {
			if (showShareTip) {
				shareTipLayout.setVisibility(View.VISIBLE);
			} else {
				shareTipLayout.setVisibility(View.GONE);
			}
		}

		// The blur overlay appears only when the stored flag is true and showBlurBg is still set.
		// A false flag also clears showBlurBg, so row taps work immediately.
		if (PrefsUtils.getBooleanFlag()) {
			if (showBlurBg) {
				blurBgLayout.setVisibility(View.VISIBLE);
			} else {
				blurBgLayout.setVisibility(View.GONE);
			}
			if (rewardSelected) {
				selectImage.setImageDrawable(getResources().getDrawable(ResUtils.getDrawableId(QdiActivity.this, "vj_select_ok")));
			} else {
				selectImage.setImageDrawable(getResources().getDrawable(ResUtils.getDrawableId(QdiActivity.this, "vj_select_no")));
			}

		} else {
			blurBgLayout.setVisibility(View.GONE);
			showBlurBg = false;
		}
	}

	/**
	 * Asks the server for a short link to the task's ad, then dispatches on platform: "wall",
	 * "firend", or anything else, which opens the Weibo screen. The Wx paths attach the cached
	 * file of the task image and a text built from the title, a fixed line and the link; any
	 * exception there is printed after the toast.
	 */
	private void shareTask(final ListTask qdiTask, final String platform) {
		apiClient.getShareUrl(QdiActivity.this, qdiTask.getAd(), new ApiClient.Callback() {

			@Override
			public void onSuccess(Object data, boolean isCache) {
				JSONObject jsonObject = (JSONObject) data;
				BitmapDisplayConfig mPhotoConfig = new BitmapDisplayConfig();
				mPhotoConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				mPhotoConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(QdiActivity.this));

				final String url = jsonObject.optJSONObject("data").optString("shortUrl");

				if (platform.equals("wall")) {
					try {
						Toast.makeText(QdiActivity.this, "分享操作正在后台进行", Toast.LENGTH_SHORT).show();
						ShareHelper.shareImageToWxTimeline(QdiActivity.this,
								BitmapLoader.getInstance(QdiActivity.this).getCachedFile(qdiTask.getImapUrl()),
								qdiTask.getTitle() + "\n点击链接查看详情" + "\n" + url, qdiTask.getTitle());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (platform.equals("firend")) {
					try {
						Toast.makeText(QdiActivity.this, "分享操作正在后台进行", Toast.LENGTH_SHORT).show();
						ShareHelper.shareImageToWx(QdiActivity.this,
								BitmapLoader.getInstance(QdiActivity.this).getCachedFile(qdiTask.getImapUrl()),
								qdiTask.getTitle() + "\n点击链接查看详情" + "\n" + url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// The link is stored on the task before it is passed along, so the Weibo
					// screen receives it inside the "data" extra. Request code 5000 pairs with the
					// result code checked in onActivityResult.
					qdiTask.setShareLink(url);
					Intent intent = new Intent(QdiActivity.this, WeiBoShareActivity.class);
					intent.putExtra("data", qdiTask);
					intent.putExtra("rid", requestId);
					QdiActivity.this.startActivityForResult(intent, 5000);

					hideBottom();
				}

			}

			@Override
			public void onFailure(String errCode, String errMsg) {
				// The share-URL failure only shows a toast; the bottom sheet and any tip state are
				// left as they were.
				Toast.makeText(QdiActivity.this, "分享失败，请重新分享", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initIfEnabled() {
		// Runs only when IVJAPI.midStute is set. Otherwise only the back row is wired, reporting
		// status 2 on exit, and no data is loaded.
		if (IVJAPI.midStute) {

			busy = true;

			if (IVJAPI.state != null) {
				IVJAPI.state.appidStatus(3);
			}

			// The utility classes are initialized before ApiClient is constructed and before any
			// request is sent.
			NetworkUtils.init(this);
			PrefsUtils.init(this);
			ApiClient.init(this);

			fetchLocation();

			showLoading();
			apiClient = new ApiClient();

			// setupContent must come before loadData, because the response handler uses the
			// adapter and listeners it creates.
			setupContent();

			loadData(typeThird);
		} else {
			backLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					if (IVJAPI.state != null) {
						IVJAPI.state.appidStatus(2);
					}
				}
			});
		}
	}

	@Override
	public void initData() {

		// From API 23 both permissions are checked at runtime. If either is missing, the dialog
		// sends the user to settings or exits; no request is made from here.
		if (Build.VERSION.SDK_INT >= 23) {
			checkPhoneStatePermission();
			checkStoragePermission();
			if (!hasPhonePermission || !hasStoragePermission) {
				showPermissionDialog();
			} else {
				initIfEnabled();
			}
		} else {
			initIfEnabled();
		}
	}

	private void checkPhoneStatePermission() {
		boolean hasPermission = NetworkUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE);
		hasPhonePermission = hasPermission;
	}

	private void checkStoragePermission() {
		boolean hasPermission = NetworkUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		hasStoragePermission = hasPermission;
	}

	private void requestStoragePermission() {
		// The rationale call's return value is not used; only the request that follows has an
		// effect.
		ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Request code 1 sends the result to the second branch of onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 0 chains to the storage check and then initializes; code 1 initializes on grant. A
		// grant result of 0 is PERMISSION_GRANTED. An empty result array, as on a cancelled
		// request, does nothing in either branch.
		if (requestCode == 0) {
			if (grantResults.length == 1 && grantResults[0] == 0) {
				checkStoragePermission();
				if (!hasStoragePermission) {
					requestStoragePermission();
				} else {
					initIfEnabled();
				}
			} else if (grantResults.length == 1) {
				showPermissionDialog();
			}
		} else if (requestCode == 1) {
			if (grantResults.length == 1 && grantResults[0] == 0) {
				initIfEnabled();
			} else if (grantResults.length == 1) {
				showPermissionDialog();
			}
		}
	}

	private void openAppSettings() {
		// Opens the system app-details page for this package and then finishes, so the user must
		// relaunch after granting.
		Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		Uri uri = Uri.parse("package:" + this.getPackageName());
		intent.setData(uri);
		startActivity(intent);
		finish();
	}

	private void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("权限申请");
		builder.setMessage("请在设置-应用-微传客-权限管理中开启电话、存储、位置信息权限，否则无法正常使用");
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int id) {
				QdiActivity.this.finish();
			}
		});
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int id) {
				QdiActivity.this.openAppSettings();
			}
		});
		// Not cancelable, so the user must pick exit or settings.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * currentType is the page number actually sent. requestCount grows once per loadData call,
	 * whatever the outcome.
	 */
	int currentType = 1;
	int requestCount = 0;

	/**
	 * loadType == 1 请求 firstType 页. loadType == 2 请求下一页 (secondType).
	 * loadType == 3 从第一页重新请求.
	 * 
	 * @param loadType
	 */
	public void loadData(final int loadType) {

		// Any other loadType leaves currentType unchanged. Type 3 also clears the stored
		// current-task flag.
		switch (loadType) {
		case 1:
			currentType = firstType;
			break;
		case 2:
			currentType = secondType;
			break;
		case 3:
			PrefsUtils.setCurrentTask(false);
			currentType = 1;
			break;
		}

		// Page, coordinates and load type are all sent as strings, and the sixth argument is
		// always empty.
		apiClient.getTaskList(this, currentType + "", longitude + "", latitude + "", loadType + "", "",
				new ApiClient.Callback() {
					@Override
					public void onSuccess(Object data, boolean isCache) {
						JSONObject jsonObject = (JSONObject) data;
						hideLoading();
						rewardUnit = jsonObject.optString("unit");
						String result = jsonObject.optString("result");
						if (result.equals("1")) {
							// 成功后处理数据
							String nextPage = jsonObject.optJSONObject("optional_resp").optString(
									"isNextPage");
							// Type 1 updates only downloadAdNextPage, type 2 only hasNextPage, and
							// type 3 both.
							switch (loadType) {
							case 1:
								downloadAdNextPage = jsonObject.optJSONObject("option").optInt(
										"isdownloadadnextpage");
								break;
							case 2:
								if ("1".equals(nextPage)) {
									hasNextPage = true;
								} else {
									hasNextPage = false;
								}
								break;
							case 3:
								if ("1".equals(nextPage)) {
									hasNextPage = true;
								} else {
									hasNextPage = false;
								}
								downloadAdNextPage = jsonObject.optJSONObject("option").optInt(
										"isdownloadadnextpage");
								break;
							}

							requestId = jsonObject.optString("rid");
							QdiResponseParser qdiResponseParser = new QdiResponseParser();
							qdiResponseParser.parseJson(jsonObject);
							pageInfo = qdiResponseParser.getOptionalResp();

							// 重新加载数据
							if (currentType == 1) {
								taskItems = qdiResponseParser.getShareTasks();
								adTasks = qdiResponseParser.getAdList();
							} else {
								if (taskItems != null && qdiResponseParser.getShareTasks() != null) {
									taskItems.addAll(qdiResponseParser.getShareTasks());
								}
								if (adTasks != null && qdiResponseParser.getAdList() != null) {
									adTasks.addAll(qdiResponseParser.getAdList());
								}
							}

							// The no-argument Handler is bound to the thread that built the
							// activity, so the UI work runs there. Message 0 means the data was
							// stored; 1 means no usable result.
							handler.sendEmptyMessage(0);

						} else {
							handler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(String errCode, String errMsg) {
						hideLoading();
						handler.sendEmptyMessage(1);
						// On transport failure the footer is also set directly, besides the state
						// 2 that message 1 sets.
						listView.setFooterState(2);
					}
				});

		requestCount++;
	}

	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) {

			case 0:

				filterAdTasks();

				if (rewardUnit != null && rewardUnit.equals("元")) {
					titleText.setText("免费获取收益");
				} else if (rewardUnit != null) {
					titleText.setText("免费获取" + rewardUnit);
				}

				adapter.setListTasks(taskItems);

				if (isRefresh) {
					adapter.setAdTasks(adTasks);
					if (downloadAdNextPage == 1) {
						adapter.showFooter = true;
					} else {
						adapter.showFooter = false;
					}
				} else {
					if (adTasks != null && currentTask == null) {
						// 下载分页 只展示2个任务
						if (adTasks.size() > 2) {
							ArrayList<AdTask> alist = new ArrayList<AdTask>();
							alist.add(adTasks.get(0));
							alist.add(adTasks.get(1));
							adapter.setAdTasks(alist);
							adapter.showFooter = true;

						} else {
							adapter.showFooter = false;
							adapter.setAdTasks(adTasks);
						}

					}
				}

				// Impressions are reported before the adapter is notified, and each object is
				// reported only once because its flag is set first.
				reportUnshownItems();

				adapter.notifyDataSetChanged();
				if (adTasks != null && currentTask == null) {
					listView.onAdsUpdated();
				}

				// State 1 follows success, and state 2 follows failure in case 1.
				listView.setFooterState(1);

				break;
			case 1:
				listView.setFooterState(2);
				break;

			default:
				break;
			}
			listView.stopRefresh();

		};
	};

	public void hideBottom() {
		bottomLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		isRefresh = false;
		currentType = typeFirst;
		secondType = typeFirst;
		firstType = typeFirst;
		loadData(typeThird);
	}
	
    public void reloadData() {
        isRefresh = false;
        currentType = typeFirst;
        secondType = typeFirst;
        firstType = typeFirst;
        showLoading();
        loadData(typeThird);
    }

	@Override
	public void onLoadMore() {
		// The counter goes up before the request, so secondType 1 asks for page 2. It is not
		// lowered if the request fails.
		if (hasNextPage) {
			secondType++;
			loadData(typeSecond);
		} else {
			listView.setFooterState(1);
		}
	}

	private void filterAdTasks() {
		// The installed-package list is cast to ArrayList, and its entries are consumed by remove
		// below.
		DownloadDao downloadDao = DownloadDao.getInstance(this);
		ArrayList<String> applist = (ArrayList<String>) NetworkUtils.getInstalledPackages(this);

		ArrayList<AdTask> resultAdTasks = new ArrayList<AdTask>();

		if (adTasks != null) {
			for (int i = 0; i < adTasks.size(); i++) {
				// Type "2": ads already in progress (curDoingTask not "0") are kept. A new ad
				// whose package is installed is kept only if a download record exists or taskFlag
				// is not "1", and new ads that are not installed are kept.
				if (adTasks.get(i).getAdType().equals("2")) {
					if (adTasks.get(i).getCurDoingTask().equals("0")) {
						// 检测广告是本地否安装
						if (applist.remove(adTasks.get(i).getSchemaUrl())) {
							// 已经安装,检测是否是已下载。
							if (downloadDao.findByPackageName(adTasks.get(i).getSchemaUrl()) != null) {
								resultAdTasks.add(adTasks.get(i));
							} else {
								if (!adTasks.get(i).getTaskFlag().equals("1"))
									resultAdTasks.add(adTasks.get(i));
							}
						} else {
							resultAdTasks.add(adTasks.get(i));
						}
					} else {
						resultAdTasks.add(adTasks.get(i));
					}

				} else if (adTasks.get(i).getAdType().equals("1")) {
					if (adTasks.get(i).getCurDoingTask().equals("0")) {
						// 检测广告是本地否安装
						if (applist.remove(adTasks.get(i).getSchemaUrl())) {
							// 已经安装,检测是否是已下载。
							if (downloadDao.findByPackageName(adTasks.get(i).getSchemaUrl()) != null) {
								resultAdTasks.add(adTasks.get(i));
							} else {
								if (!adTasks.get(i).getTaskFlag().equals("1"))
									resultAdTasks.add(adTasks.get(i));
							}
						} else {
							resultAdTasks.add(adTasks.get(i));
						}
					}
				} else {
					// Other types are kept only when their package is not installed. Because
					// remove consumes the name, a second ad with the same package in one pass is
					// treated as not installed.
					if (!applist.remove(adTasks.get(i).getSchemaUrl())) {
						resultAdTasks.add(adTasks.get(i));
					}
				}
			}
		}

		adTasks = resultAdTasks;
	}

	/**
	 * 上报任务展示
	 */
	private void reportAdShown(String id) {
		// Fire-and-forget impression report; both outcomes are ignored.
		apiClient.reportShow(QdiActivity.this, id, new ApiClient.Callback() {
			@Override
			public void onSuccess(Object data, boolean isCache) {
			}

			@Override
			public void onFailure(String errCode, String errMsg) {
			}
		});
	}

	/**
	 * 上报尚未上报展示的任务
	 */
	private void reportUnshownItems() {
		if (adTasks != null) {
			for (int i = 0; i < adTasks.size(); i++) {
				AdTask task = adTasks.get(i);
				// AdTask reuses its enabled flag as the already-reported marker, and ListTask uses
				// shown. Setting the flag first prevents a second report of the same object.
				if (!task.isEnabled()) {
					task.setEnabled(true);
					reportAdShown(task.getAd());
				}
			}
		}
		if (taskItems != null) {
			for (int i = 0; i < taskItems.size(); i++) {
				ListTask task = taskItems.get(i);
				if (!task.isShown()) {
					task.setShown(true);
					reportAdShown(task.getAd());
				}
			}
		}
	}

	void fetchLocation() {
		// Uses only last-known fixes, gps first and network as the fallback; no fresh location is
		// requested.
		if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			locationManager.getProviders(true);
			Location location = locationManager.getLastKnownLocation("gps");
			if (location == null) {
				location = locationManager.getLastKnownLocation("network");
			}
			if (location != null) {
				latitude = String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());
			} else {
				longitude = "";
				latitude = "";
			}
		} else {
			longitude = "";
			latitude = "";
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The layout is inflated again, so the views must be found again before setupContent
		// rebinds them to the existing data; no request is sent.
		setContentView(ResUtils.getLayoutId(QdiActivity.this, "vj_activity_qdi"));

		busy = true;

		if (IVJAPI.midStute) {
			findViews();
			setupContent();
		} else {
			// This exit path does not report a status to IVJAPI.state, unlike the back handlers
			// above.
			backLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the detail screens and the Weibo screen trigger a full page-1 reload through their
		// result codes. Other result codes, including a cancel, change nothing.
		if (resultCode == 1000) {
			showLoading();
			loadData(typeThird);
		} else if (resultCode == 5000) {
			showLoading();
			loadData(typeThird);
		}
	};

	public void refreshView() {

		filterAdTasks();

		if (rewardUnit != null && rewardUnit.equals("元")) {
			titleText.setText("免费获取收益");
		} else if (rewardUnit != null) {
			titleText.setText("免费获取" + rewardUnit);
		}

		adapter.setListTasks(taskItems);
		reportUnshownItems();

		if (downloadAdNextPage == 1) {
			adapter.showFooter = true;
		} else {
			adapter.showFooter = false;
		}

		adapter.setAdTasks(adTasks);
		adapter.notifyDataSetChanged();
		if (adTasks != null && currentTask == null) {
			listView.onAdsUpdated();
		}

		listView.setFooterState(1);

	}
}
