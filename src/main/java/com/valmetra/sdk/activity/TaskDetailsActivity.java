/*
 * Shows a task page from the intent's url in a WebView and lets that page drive a download,
 * install and rebate flow through a JavaScript bridge named wst. Page calls such as checkCpi,
 * goback and pageStep arrive off the UI thread, so they record state or post to the shared
 * handler. The handler updates the bottom action button, starts installs and rebate requests, and
 * handles back navigation. Tapping the button branches on buttonState: download the APK through
 * DownloadManager, install it, or request a sign-in or experience rebate. A content observer and a
 * completion receiver, registered when the page reports an uninstalled app, feed progress and
 * completion back through the same handler.
 */
package com.valmetra.sdk.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmetra.sdk.R;
import com.valmetra.sdk.activity.widget.LoadingDialog;

import java.io.File;

import org.json.JSONObject;

import unnamed.JsonResponseListener;
import unnamed.JsonResponseListener.ResultCallback;
import unnamed.HttpClient2;
import unnamed.DialogUtil;
import unnamed.DownloadHelper;
import unnamed.AppLogger;
import unnamed.AdConfig;
import unnamed.PackageUtil;
import unnamed.DownloadStore;
import unnamed.RandomUtil;
import unnamed.StringUtils2;
import unnamed.NetworkUtil;
import unnamed.ToastUtil;

/**
 * 活动详情
 */
public class TaskDetailsActivity extends Activity implements OnClickListener {
	WebView webView;

	private View commHead;

	private ImageButton backButton;

	private TextView titleView;

	private String url;

	// 下载相关
	private String packageName;

	private String downloadUrl;

	/**
	 * Status the page reported through checkCpi; only 0 makes the download start get reported to
	 * the server.
	 */
	private int taskState;

	LoadingDialog loadingDialog;

	private View cpiView;

	private Button stateButton;

	private View downloadProgressView;

	private ProgressBar downloadProgressBar;

	private TextView downloadProgressText;

	/**
	 * Decides what a tap on stateButton does; checkCpi, setButtonState and message 13 all write
	 * it, so it does not always equal the status whose text is shown.
	 */
	private int buttonState;

	/**
	 * Random file name chosen in message 13; the download destination and the install path in
	 * message 4 are both built from it under the public Download directory.
	 */
	private String apkFileName;

	private String title;

	private String downloadTag;
	
	/**
	 * Id of the most recent enqueue; the receiver and the observer act only on this id.
	 */
	private long downloadId;
	
	/**
	 * One-shot approval: set when the download may go ahead and cleared as soon as it is enqueued,
	 * so the network prompt can appear again on the next tap.
	 */
	private boolean downloadConfirmed = false;
	
	private String taskId;
	
	private DownloadObserver downloadObserver;
	
	private CompleteReceiver completeReceiver;
	
	private DownloadManager downloadManager;
	
	private DownloadHelper downloadHelper;
	
	/**
	 * Set by the page through pageStep and cleared in onResume; while set, going back asks for
	 * confirmation and then closes the activity instead of stepping back in history.
	 */
	private boolean stepLocked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adwall_activity_task_details);
		url = getIntent().getStringExtra("url");
		// Without a url nothing is loaded and the activity closes at once, leaving the views and
		// the WebView unset.
		if (StringUtils2.isEmpty(url)) {
			this.finish();
		} else {
			webView = (WebView) findViewById(R.id.adVer_webView);
			commHead = findViewById(R.id.comm_head);
			backButton = (ImageButton) findViewById(R.id.comm_back);
			titleView = (TextView) findViewById(R.id.comm_title);
			titleView.setText(getResources().getString(R.string.offwow_task_deails));

			cpiView = findViewById(R.id.cpi_view);
			stateButton = (Button) findViewById(R.id.cpi_btn_state);
			downloadProgressView = findViewById(R.id.cpi_down_proess_view);
			downloadProgressBar = (ProgressBar) findViewById(R.id.cpi_down_progressBar);
			downloadProgressText = (TextView) findViewById(R.id.cpi_down_progress);

			WebSettings ws = webView.getSettings();
			ws.setJavaScriptEnabled(true);// 设置完全支持js功能!!!!
			// 如果访问的页面中有Javascript，则webview必须设置支持Javascript
			ws.setJavaScriptCanOpenWindowsAutomatically(false);

			ws.setPluginsEnabled(true);
			ws.setPluginState(WebSettings.PluginState.ON);
			ws.setSupportZoom(false);

			ws.setAllowFileAccess(true);
			// 设置出现缩放工具
			ws.setBuiltInZoomControls(true);
			ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
			// 设置不用缓存
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

			ws.setUseWideViewPort(true);
			ws.setLoadWithOverviewMode(true);// 自适应屏幕

			ws.setSavePassword(true);
			ws.setSaveFormData(true);// 保存表单数据
			ws.setDomStorageEnabled(true);

			// Exposes every @JavascriptInterface method of this activity to the page as wst; the
			// WebView calls them on a background thread, which is why most of them post to
			// handler.
			webView.addJavascriptInterface(this, "wst");

			// 不使用缓存
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.loadUrl(url);
			stateButton.setOnClickListener(this);
			backButton.setOnClickListener(this);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the link in this same view and returning true keeps navigation
					// inside the activity instead of handing it to another app.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					Log.i("TaskDetailsActivity", webView.copyBackForwardList().getSize() + "");
					// Once the task detail page has loaded, older entries are dropped so it
					// becomes the root of history; canGoBack is then false there and back closes
					// the activity.
					if (url.indexOf("getTaskDetail.do") >= 0) {
						webView.clearHistory();
					}
					Log.i("TaskDetailsActivity", webView.copyBackForwardList().getSize() + "");

				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					AppLogger.log("TaskDetailsActivity", "onPageStarted：  " + url);
					// The dialog is created on the first page start and reused; onPageFinished or
					// the page's loadFinsh call dismisses it.
					if (loadingDialog == null) {
						loadingDialog = new LoadingDialog(TaskDetailsActivity.this);
					}
					loadingDialog.show();
				};

				@Override
				public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
					Log.e("TaskDetailsActivity", "isReload:" + isReload);
				};

			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comm_back) {
			goback();
		} else if (v.getId() == R.id.cpi_btn_state) {
			// Button states: 4 installs, 1 and 5 request the experience rebate through message 5,
			// 2 requests the sign-in rebate directly, 0 starts the download; -1 and other values
			// do nothing.
			if (buttonState == 4) {
				handler.sendEmptyMessage(4);
			} else if (buttonState == 2 || buttonState == 1 || buttonState == 5) {
				if (buttonState == 1 || buttonState == 5) {
					handler.sendEmptyMessage(5);
				} else if (buttonState == 2) { // 1. 体验返利 2. 签到返利 5. 体验返利
					// On success the button switches to the disabled checked state; on cancel the
					// task app is opened by its launch intent, which is null when the package is
					// not installed.
					HttpClient2.request(AdConfig.signRebateUrl(taskId),
							new JsonResponseListener(new ResultCallback() {

								@Override
								public void onCancel() {
									super.onCancel();
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									PackageManager packageManage = getPackageManager();
									intent = packageManage
											.getLaunchIntentForPackage(packageName);
									if (intent == null) {
										AppLogger.log(
												"TaskDetailsActivity",
												packageName
														+ "APP not found!");
									} else {
										startActivity(intent);
									}
								}

								@Override
								public void onError(String e) {
									AppLogger.log("TaskDetailsActivity",
											"签到返利失败！" + e);
								}

								@Override
								public void onSuccess(String json) {
									AppLogger.log("TaskDetailsActivity",
											"签到返利成功！");
									setButtonState(-1);
								}
							}));
				}

			} else if (buttonState == 0) {
				if (!NetworkUtil.isConnected(getApplicationContext())) {
					ToastUtil.show(TaskDetailsActivity.this, getResources()
							.getString(R.string.offwow_wu_network));
				} else {
					// When NetworkUtil reports type 0 and the user has not approved yet, a dialog
					// asks first and this tap stops there; its confirm button sets the flag and
					// calls onClick again with the same view, which then skips the dialog and
					// reaches the enqueue below.
					if (NetworkUtil.getNetworkType(getApplicationContext()) == 0 && !downloadConfirmed) {
						DialogUtil
								.showDialog(TaskDetailsActivity.this,
										getResources().getString(
												R.string.offwow_3G_netwrok_tips),
										getResources()
												.getString(
														R.string.offwow_proceed_download),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												downloadConfirmed = true;
												TaskDetailsActivity.this.onClick(v);
											}
										});
					} else {
						downloadConfirmed = true;
					}

					if (downloadConfirmed) {
						// Cleared at once so each later tap needs fresh approval on that network
						// type.
						downloadConfirmed = false;
						String url = downloadUrl;
						downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
						downloadHelper = new DownloadHelper(downloadManager);
						
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
						// 设置目录
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,apkFileName );
						// 文件名
						request.setTitle(title);
						// 描述
						request.setDescription("sampleshop desc");
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						request.setVisibleInDownloadsUi(false);
						// android数据库的mime-type
						request.setMimeType("application/cn.trinea.download.file");

						downloadId = downloadManager.enqueue(request);
						
						// 存储ID
						DownloadStore.save(getApplicationContext(), downloadTag, downloadId);
						int[] bytesAndStatus = downloadHelper.getBytesAndStatus(downloadId);
						handler.sendMessage(handler.obtainMessage(
								0, bytesAndStatus[0], bytesAndStatus[1],
								bytesAndStatus[2]));
						
						 //提交下载回调事件
						if (taskState == 0) {
							AppLogger.log("TaskDetailsActivity", taskState+ "开始下载！。。");
							 HttpClient2.request(AdConfig.downloadStartUrl(taskId), new JsonResponseListener(new ResultCallback() {
								
								@Override
								public void onSuccess(String json) {
									AppLogger.log("TaskDetailsActivity", "提交成功！" );
								}
								
								@Override
								public void onError(String e) {
									AppLogger.log("TaskDetailsActivity", "失败原因:" + e );
									ToastUtil.show(TaskDetailsActivity.this, "下载失败，"+e);
									downloadProgressBar.setIndeterminate(false);
									downloadHelper.removeDownloads(new long[] { downloadId });
									downloadManager.remove(downloadId);
									downloadProgressView.setVisibility(View.GONE);
								}
							}));
						}
						
					}
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		
		// CompleteReceiver unregisters itself after its download finishes without clearing this
		// field, so a second unregister can throw; that exception is ignored.
		try {
			if (completeReceiver != null) {
				unregisterReceiver(completeReceiver);
				completeReceiver = null;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		// Orientation 0 is landscape, the page's full-screen mode: back first restores portrait,
		// toggles the header and tells the page through isCancelFullSreecn, and only a back press
		// in another orientation navigates.
		if (getRequestedOrientation() == 0) {
			commHead.setVisibility(commHead.getVisibility() == 0 ? View.GONE
					: View.VISIBLE);
			setRequestedOrientation(1);
			webView.loadUrl("javascript:isCancelFullSreecn()");
			return;
		}
		goback();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView's history into the bundle.
		webView.saveState(outState);
	}



	@Override
	protected void onResume() {
		super.onResume();
        // Each return to the activity clears the page's lock, so the page must call pageStep again
        // to set it.
        stepLocked = false;
    }

    @Override
    protected void onPause() {
    	
	    super.onPause();
	    
	    // Stops download progress updates while the activity is not in front.
	    if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }
	
	/**
	 * Called by the page and by the back button; with stepLocked it posts a confirmation dialog to
	 * the UI thread and sends message 10 only after the user confirms, which then closes the
	 * activity because the lock is still set.
	 */
	@JavascriptInterface
	public void goback() {
		if (stepLocked) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					DialogUtil.showDialog(TaskDetailsActivity.this,
							getResources().getString(R.string.offwow_task_noheshi),
							getResources().getString(R.string.offwow_task_sure),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									handler.sendEmptyMessage(10);
								}
								
							});
					
				}
			});
		} else {
			handler.sendEmptyMessage(10);
		}
	}

	/**
	 * Toggles between portrait with the header shown and landscape with it hidden, decided by the
	 * current requested orientation; runs on the UI thread through handler.
	 */
	@JavascriptInterface
	public void CancelFullSreecn(final boolean cancelFullSreecn) {
		handler.post(new Runnable() {
			@Override
			public void run() {

				boolean flag = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? true
						: false;
				commHead.setVisibility(flag ? View.GONE : View.VISIBLE);
				setRequestedOrientation(flag ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			}

		});
	}

	/**
	 * Answers true to the page for every call.
	 */
	@JavascriptInterface
	public boolean isSDK() {
		return true;
	}

	/**
	 * Only sets the lock; it takes effect on the next goback or message 10 and lasts until
	 * onResume.
	 */
	@JavascriptInterface
	public void pageStep() {
		AppLogger.log("TaskDetailsActivity", "活动不适合 关闭活动!");
		stepLocked = true;
	}

	/**
	 * Expects a JSON object with task_download, android_package, task_title, status and task_id;
	 * missing text fields become empty strings and a missing status becomes -1. buttonState is set
	 * here on the bridge thread, before message 13 applies the rest on the UI thread. Empty input
	 * is ignored, and text that is not valid JSON is dropped without a message.
	 */
	@JavascriptInterface
	public void checkCpi(final String msg) {
		AppLogger.log("TaskDetailsActivity", " checkCpi  --------------------" + msg);
		if (!StringUtils2.isEmpty(msg)) {
			try {
				JSONObject obj = new JSONObject(msg);
				Message message = handler.obtainMessage();
				message.what = 13;
				Bundle bundle = new Bundle();
				bundle.putString("appurl",
						obj.optString("task_download", ""));
				bundle.putString("packageName",
						obj.optString("android_package", ""));
				bundle.putString("title",
						obj.optString("task_title", ""));
				bundle.putInt("state",
						obj.optInt("status", -1));
				bundle.putString("task_id",
						obj.optString("task_id"));
				buttonState = obj.optInt("status", -1);
				message.setData(bundle);
				handler.sendMessage(message);
			} catch (Exception e) {

			}
		}
	}

	@JavascriptInterface
	public void isShowTitle(boolean isShow, boolean isFinsh) {
		AppLogger.log("TaskDetailsActivity", "isShowTitle:" + isShow + "  --  " + isFinsh);
	}

	@JavascriptInterface
	public void loadFinsh() {
		// Posted through the WebView because bridge calls do not run on the UI thread; the dialog
		// is dismissed only if it is showing.
		webView.post(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	// 4: 安装已下载的APK, 5: 体验返利, 10: 返回或关闭, 13: 任务信息, 14: 下载进度
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			Log.i("TaskDetailsActivity handleMessage", msg.toString());
			switch (msg.what) {
			// Hands this handler and the package name to PackageReceiver's static fields, then
			// installs only if the file exists where the download was saved; otherwise it only
			// logs.
			case 4:
				String pkg = packageName;
				PackageReceiver.handler = this;
				PackageReceiver.pkg = pkg;

                // For example, with apkFileName Advertising_abc.apk the path is the external
                // storage root followed by /Download/Advertising_abc.apk, matching the enqueue
                // destination.
                String apkPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(Environment.DIRECTORY_DOWNLOADS).append(File.separator).append(apkFileName).toString();
                boolean useDownload = false;
                if (!StringUtils2.isEmpty(apkPath)) {
                    File file = new File(apkPath);
                    if (file.exists() && file.isFile()) {
                        useDownload = true;
                    }
                }

                if (useDownload) {
                	setButtonState(4);
                	// A file URI with the package-archive type opens the system installer in a new
                	// task.
                	Intent intent2 = new Intent(Intent.ACTION_VIEW);
                	intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	intent2.setAction(android.content.Intent.ACTION_VIEW);
                	intent2.setDataAndType(Uri.parse("file://" + apkPath),
                			"application/vnd.android.package-archive");
                	startActivity(intent2);
                } else {
                	AppLogger.log("TaskDetailsActivity", "文件不存在 需要下载" + apkPath);
                }
				break;
			case 5:
				// setButtonState(5) shows the experience rebate text and stores buttonState 1. On
				// success, state 7 matches no branch of setButtonState, so only the progress view
				// is hidden and the action view shown, leaving text and buttonState as they were.
				setButtonState(5);
				String rebateUrl = AdConfig.experienceRebateUrl(taskId);
				getApplicationContext();
				HttpClient2.request(rebateUrl, new JsonResponseListener(new ResultCallback() {

					@Override
					public void onCancel() {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent = getPackageManager().getLaunchIntentForPackage(packageName);
						startActivity(intent);
					}

					@Override
					public void onSuccess(String json) {
						AppLogger.log("TaskDetailsActivity", "体验返利成功！");
						setButtonState(7);
					}

					@Override
					public void onError(String e) {
						AppLogger.log("TaskDetailsActivity", "体验返利失败！" + e);
					}
				}));
				break;
			case 10:
				// Hides both bottom views, then steps back in history unless there is none or the
				// page has locked it; in that case the WebView is torn down and the activity
				// finishes with result code 10.
				if (downloadProgressView != null) {
					downloadProgressView.setVisibility(View.GONE);
				}
				if (cpiView != null) {
					cpiView.setVisibility(View.GONE);
				}

				if (webView.canGoBack() && !stepLocked) {

                    webView.clearCache(true);
                    webView.destroyDrawingCache();

                    // backSteps gives how many entries to go back, and the target's URL decides
                    // the move: a task detail page is reloaded as a new history root, anything
                    // else is reached with goBack when the count is 0 or goBackOrForward(-count).
                    // Example: current index 5 and count 2 read entry 3.
                    int count = backSteps();
					String curUrl =  webView.copyBackForwardList().getItemAtIndex(webView.copyBackForwardList().getCurrentIndex() - count).getUrl();
					if(curUrl.indexOf("getTaskDetail.do")>=0){
						webView.clearHistory();
						webView.loadUrl(curUrl);
					}else{
						if (count == 0) {
		                	webView.goBack();
		                } else {
		                	webView.goBackOrForward(-count);
		                }	
					}
					
				} else {
					
					webView.clearView();
                    webView.clearDisappearingChildren();
                    webView.clearHistory();
                    webView.clearCache(true);
                    webView.destroy();
                    
					setResult(10);
					finish();

				}
				break;
			case 13:
				// Applies the task sent by checkCpi. An installed app with a nonzero status shows
				// that status and keeps it as buttonState, overriding the 1 that setButtonState
				// stores for 2 and 5.
				downloadUrl = msg.getData().getString("appurl");
				title = msg.getData().getString("title");
				packageName = msg.getData().getString("packageName");
				AppLogger.log("TaskDetailsActivity", "cpi_packageName:" + packageName);
				taskState = msg.getData().getInt("state");
				taskId = msg.getData().getString("task_id");
				if (PackageUtil.isInstalled(getApplicationContext(), packageName)
						&& taskState != 0) {  //app安装了 
					setButtonState(taskState);
					buttonState = taskState;
				} else {
					// Otherwise the button offers a download, the completion receiver and progress
					// observer are registered, and a new random APK name is chosen.
					setButtonState(0);
					downloadObserver = new DownloadObserver();
			        completeReceiver = new CompleteReceiver();
			        IntentFilter downloadCompleteIntentFilter = new IntentFilter(
			                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			        registerReceiver(completeReceiver, downloadCompleteIntentFilter);
			        getContentResolver().registerContentObserver(DownloadHelper.CONTENT_URI,
			                true, downloadObserver);
			        // The name is Advertising_ plus a random string drawn from the literal
			        // character set, then .apk.
			        apkFileName = "Advertising_"
			                + (StringUtils2.isBlank("qwertyuiopasdfghjklzxcvbnm123456789") ? null
			                        : RandomUtil.randomString("qwertyuiopasdfghjklzxcvbnm123456789".toCharArray()))
			                + ".apk";
				}
				break;
			case 14:
				// arg1 is shown as progress and arg2 as max, with obj carrying the download
				// status. Running, paused and pending show the progress view; a negative arg2
				// makes the bar indeterminate at 0%. Example: arg1 2500 and arg2 10000 give 25%;
				// arg1 above arg2 is capped at 100, and a zero value gives 0. A successful status
				// switches the button to install; failure changes nothing.
				int status = (Integer) msg.obj;
                if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING) {
                    cpiView.setVisibility(View.GONE);
                    downloadProgressView.setVisibility(View.VISIBLE);
                    if (msg.arg2 < 0) {
                        downloadProgressBar.setIndeterminate(true);
                        downloadProgressText.setText("0%");
                    } else {
                        downloadProgressBar.setIndeterminate(false);
                        downloadProgressBar.setMax(msg.arg2);
                        downloadProgressBar.setProgress(msg.arg1);
                        int percent = 0;
                        if (msg.arg1 > 0 && msg.arg2 > 0) {
                            if (msg.arg1 > msg.arg2) {
                                percent = 100;
                            } else {
                                percent = (int) ((double) msg.arg1 / msg.arg2 * 100);
                            }
                        }
                        downloadProgressText.setText(new StringBuilder(16).append(percent).append("%").toString());
                    }
                } else {
                    if (status == DownloadManager.STATUS_FAILED) {
                        /* download failed */
                    } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        /* download successful */
                    	setButtonState(4);
                    }
                }
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Always hides the progress view and shows the action view. Text and buttonState by state: 0
	 * gives download and 0; 1 and 5 give experience rebate and 1; 2 gives the sign-in rebate text
	 * but 1; -1 gives the checked text with the button disabled; 4 gives install and 4. Any other
	 * value changes only the two views.
	 */
	private void setButtonState(int state) {
		downloadProgressView.setVisibility(View.GONE);
		cpiView.setVisibility(View.VISIBLE);
		if (state == 0) {
			stateButton.setText(R.string.offwow_cpi_dnowload);
			buttonState = 0;
		} else if (state == 1) {
			stateButton.setText(R.string.offwow_cpi_examination_rebate);
			buttonState = 1;
		} else if (state == -1) {
			stateButton.setText(R.string.offwow_cpi_user_checked);
			stateButton.setEnabled(false);
			stateButton.setBackgroundResource(R.drawable.adwall_dialog_btn_disable);
			buttonState = -1;
		} else if (state == 2) {
			stateButton.setText(R.string.offwow_cpi_user_checked_rebate);
			buttonState = 1;
		} else if (state == 4) {
			stateButton.setText(R.string.offwow_cpi_intall_app);
			buttonState = 4;
		} else if (state == 5) {
			stateButton.setText(R.string.offwow_cpi_examination_rebate);
			buttonState = 1;
		}
	}
	
	/**
	 * Counts entries back from the current one. If the current URL lacks website_id, it returns
	 * the distance to the nearest earlier entry containing it, never checking index 0; for
	 * example, entries A, B with website_id, C, D at index 3 give 2. If the current URL has it, it
	 * scans from the newest entry down for the first one free of complete.do, filter.do and
	 * startTask.do and returns the current index minus that index when not negative. It returns 0
	 * when nothing matches.
	 */
	private int backSteps() {
		WebBackForwardList list = webView.copyBackForwardList();
		
		if (webView.getUrl().indexOf("website_id") == -1) {
			for (int i = list.getCurrentIndex(); i > 0; i--) {
				if (list.getItemAtIndex(i).getUrl().indexOf("website_id") >= 0) {
					return list.getCurrentIndex() - i;
				}
			}
		} else {
			if (list.getSize() > 1) {
				for (int i = list.getSize() - 1; i >= 0; i--) {
					if (list.getItemAtIndex(i).getUrl().indexOf("complete.do") < 0 && 
							list.getItemAtIndex(i).getUrl().indexOf("filter.do") < 0 &&
							list.getItemAtIndex(i).getUrl().indexOf("startTask.do") < 0) {
						if (list.getCurrentIndex() - i >= 0) {
								Log.e("ValmeTra-sdk", String.valueOf(list.getCurrentIndex() - i));
								Log.e("ValmeTra-sdk", list.getItemAtIndex(list.getCurrentIndex() - i).getUrl());
								return list.getCurrentIndex() - i;
						}
					}
				}
			}
		}
		return 0;
	}
	/**
	 * Reacts only to completion of the download in downloadId; a successful one triggers install
	 * through message 4. The receiver then unregisters itself whatever the status, and a new one
	 * is registered only when message 13 runs again.
	 */
	public class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadIdReceiver = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadIdReceiver == downloadId) {
                	if (downloadHelper.getStatus(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                		handler.sendEmptyMessage(4);
                	}
                    unregisterReceiver(this);
                }
            }
        }
    }
	
	/**
	 * Built on handler, so onChange is delivered through its looper. Any change under
	 * DownloadHelper.CONTENT_URI re-reads the figures for downloadId and posts them as message 14;
	 * changes before the first download, while downloadHelper is still null, are ignored.
	 */
	private final class DownloadObserver extends ContentObserver {
        public DownloadObserver() {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
        	if (downloadHelper != null) {
	            int[] bytesAndStatus = downloadHelper.getBytesAndStatus(downloadId);
	            handler.sendMessage(handler.obtainMessage(14, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
        	}
        }
    }
}
