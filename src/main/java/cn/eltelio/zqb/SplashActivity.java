/*
 * Runs the launch screen: it shows a splash ad, animates a row of progress dots, loads the saved
 * local config and fills empty identity fields from the device, then probes the server hosts one
 * by one until one gives a result. The first host result decides what comes next: an alert that
 * closes the activity, the sign-in view, a promo view, or enterApp. enterApp saves the config, may
 * show a forced update dialog, and otherwise counts toward opening MainActivity. tryStartMain is
 * the only gate to the main page. The ad callbacks, navigateNext and enterApp or its update dialog
 * each add one to its counter, and it opens the main page only when the count reaches three while
 * the activity is not paused.
 */
package cn.eltelio.zqb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.LocalConfig;
import cn.eltelio.app.tools.UserInfo;
import cn.eltelio.account.view.AuthView;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.network.AsyncHttp.AsyncHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import kf156.application.MyApplication;
import kf156.application.MySplashActivity;

import org.json.JSONException;

import unnamed.DebugLogger;
import unnamed.DialogMessage;
import unnamed.DownloadTask;
import unnamed.JsonParser;
import unnamed.LockTaskItem;
import unnamed.UpdateDialog;
import unnamed.VersionUpdate;

public class SplashActivity extends MySplashActivity implements DataSource {
	
	public static String[] testHosts = new String[] { "http://test.api.appserver.example/" };
	/**
	 * Default host list that loadData probes. The hosts saved in the local config replace it
	 * unless the app version changed. Its length is the number of failures onFailure waits for
	 * before it gives up.
	 */
	private String[] hosts = {"", ""};
	private String[] apiHosts = {"http://api.appserver.example/"};

	/**
	 * Number of host probes that have failed at the transport level so far. onFailure shows the
	 * final error only when this reaches hosts.length.
	 */
	private int hostIndex;
	
	/**
	 * Set by whichever ConfigCallback result, data or error, arrives first. Later results are then
	 * ignored, and the probe thread starts no more hosts.
	 */
	private boolean hostSucceeded;
	private boolean emulator;
	private boolean networkAvailable;
	
	/**
	 * How many times tryStartMain has been called; the main page needs three.
	 */
	private int readyCount;
	
	private Timer progressTimer;
	LinearLayout progressLayout;
	/**
	 * Index of the lit progress dot. It starts at -1, so the first timer tick clears no dot.
	 */
	int progressIndex = -1;
	SplashPromoView splashView;
	/**
	 * Set whenever the stored config should be rewritten; enterApp writes the file only when this
	 * is true.
	 */
	boolean configChanged = false;

	public SplashActivity() {
		super(0);
		disableSession();
	}
	
	/**
	 * Decides whether the ad container starts visible; nothing in this class reassigns it from
	 * true.
	 */
	private boolean adVisible = true;
	/**
	 * Places a splash ad in the adsRl container. When the ad is dismissed or fails, the listener
	 * counts one step toward the main page through tryStartMain; when it is shown or clicked, the
	 * listener only logs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout adsParent = (RelativeLayout) this.findViewById(R.id.adsRl);
	    if(adVisible){
	    	adsParent.setVisibility(View.VISIBLE);
	    }else{
	    	adsParent.setVisibility(View.INVISIBLE);
	    }
	    SplashAdListener listener  = new SplashAdListener(){

			@Override
			public void onAdDismissed() {
				 Log.i("RSplashActivity", "onAdDismissed");
				 tryStartMain();
			}

			@Override
			public void onAdFailed(String reason) {
				 Log.i("RSplashActivity", "onAdFailed");
				 tryStartMain();
			}

			@Override
			public void onAdPresent() {
				Log.i("RSplashActivity", "onAdPresent");
			}

			@Override
			public void onAdClick() {
				Log.i("RSplashActivity", "");
			}
		};
		String appId = "";
		new SplashAd(this, adsParent,listener,appId, true);
	   
	}
	
	/**
	 * Set by the first dhList host that answers, so only that host becomes the dbm host.
	 */
	private boolean hostResponded = false;

	/**
	 * Starts the background work for the launch screen. On an emulator it returns before the timer
	 * or any network work starts, and navigateNext then shows the phone-only dialog instead.
	 */
	@Override
	protected final void loadData() {
		sendBroadcast(new Intent(""));
		emulator = DeviceUtils.isEmulator();
		if (emulator) {
			return;
		}
		if (DataPool.isNotTestMode())
		{
			DebugLogger.init();
			DebugLogger.logEvent(this, "p_splash");
		}
		
		progressLayout = (LinearLayout) this.findViewById(R.id.imgProgress);
		progressTimer = new Timer();
		// Every 500 ms, on the UI thread, the previous dot is set hollow and the next one solid,
		// wrapping at the end. With three dots the index goes -1, 0, 1, 2, then back to 0. The
		// timer runs until finish cancels it.
		progressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (progressLayout != null) {
							if (progressIndex >= 0)
								((ImageView) progressLayout.getChildAt(progressIndex)).setImageResource(R.drawable.hollow);
							progressIndex++;
							if (progressIndex == progressLayout.getChildCount())
								progressIndex = 0;
							((ImageView) progressLayout.getChildAt(progressIndex)).setImageResource(R.drawable.solid);
						}
					}

				});
			}

		}, 0, 500);
		
		
		// Config and host work happen only when a network is available; without one, navigateNext
		// shows the settings dialog.
		this.networkAvailable = DeviceUtils.isNetworkAvailable();
		if (networkAvailable) {
			// isVersionUpdated() below reads the prefs, so they load first
			DataPool.loadPrefs();
			try {
				// If loading throws, the assignment never happens, so userInfo keeps its previous
				// value and the config is marked for rewriting.
				DataPool.userInfo = LocalConfig.load(this);
			}
			catch (Exception e) {
				e.printStackTrace();
				configChanged = true;
			}
			// With no saved config, a fresh one takes the default hosts. A saved host list
			// replaces the defaults only when the app version is unchanged, so an upgrade starts
			// from the built-in list.
			if (DataPool.userInfo == null) {
				DataPool.userInfo = new LocalConfig();
				DataPool.userInfo.hosts = hosts;
				configChanged = true;
			}
			else if (!DataPool.isVersionUpdated() && DataPool.userInfo.hosts != null) {
				hosts = DataPool.userInfo.hosts;
			}

			// Empty email, session and mobile fields are filled from the device IMEI, IMSI and MAC
			// in that order. Each fill marks the config changed; an empty device value leaves its
			// field as it was.
			if (TextUtils.isEmpty(DataPool.userInfo.email)) {
				String imei = DeviceUtils.getDeviceInfo().imei;
				if (!TextUtils.isEmpty(imei)) {
					DataPool.userInfo.email = imei;
					configChanged = true;
				}
			}
			if (TextUtils.isEmpty(DataPool.userInfo.session)) {
				String imsi = DeviceUtils.getDeviceInfo().imsi;
				if (!TextUtils.isEmpty(imsi)) {
					DataPool.userInfo.session = imsi;
					configChanged = true;
				}
			}
			if (TextUtils.isEmpty(DataPool.userInfo.mobile)) {
				String mac = DeviceUtils.getDeviceInfo().mac;
				if (!TextUtils.isEmpty(mac)) {
					DataPool.userInfo.mobile = mac;
					configChanged = true;
				}
			}

			// App items load on their own thread and do not wait for host probing.
			new Thread() {

				@Override
				public void run() {
					DataPool.initAppItems(SplashActivity.this);
				}

			}.start();
			
			// Host probing runs off the UI thread because it sleeps between attempts.
			new Thread() {

				@Override
				public void run() {
					L.w("hostSuccess=" + hostSucceeded);
					boolean first = true;
					// try the hosts one after another, 3 seconds apart, until one answers
					for (String host : hosts) {
						if (!first) {
							try {
								sleep(3000);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Checked before each probe, so a host that answered during the wait stops
						// further probes. A transport failure does not set the flag, so the loop
						// goes on to the next host.
						if (hostSucceeded) {
							break;
						}
							
						ServerApi.testUrl(host, new ConfigCallback(SplashActivity.this, host));
						first = false;
					}
				}

			}.start();
		}
	}
	
	

	/**
	 * On an emulator, shows a dialog with only a negative button; its click or a cancel finishes
	 * the activity. Otherwise a missing network adds the settings dialog, and every non-emulator
	 * run counts one step toward the main page.
	 */
	@Override
	protected final void navigateNext() {
		if (emulator) {
			showDialog("", "请用手机登录挣钱吧", null, "");
		}
		else {
			if (!networkAvailable)
				showDialog("", "请先打开手机的WIFI/3G/2G网络，再重新启动挣钱吧", "", "");
			tryStartMain();
		}
	}

	/**
	 * Posts the dialog to the UI thread, so callers need not be on it. Any button press finishes
	 * the activity. The positive button first tries to open the wireless settings screen, and
	 * finish still runs if that fails.
	 */
	final void showDialog(final String title, final String message, final String button1, final String button2) {
		runOnUiThread(new Runnable() {
			
			public void run() {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE)
							try {
								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							} catch (Exception e) {
								finish();
							}
						finish();
					}
						
				};
				DialogInterface.OnCancelListener listener2 = new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						finish();
					}
					
				};
				showAlert(SplashActivity.this, title, message, button1, button2, listener, listener2);
			}
			
		});

	}

	/**
	 * Replaces the content with the sign-in view on the UI thread. The skip button that leads to
	 * enterApp is wired only when user is non-null, so after a server error the user must sign in.
	 * closeable is passed on to the view.
	 */
	final void showSplashPage(final UserInfo user, final boolean closeable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AuthView authView = new AuthView(SplashActivity.this);
				if (user != null) {
					authView.setSkipListener(new View.OnClickListener() {

						public void onClick(View v) {
							enterApp(user);
						}
					});
				}
				authView.setup(actionListener, null, closeable);
				setContentView(authView);
			}

		});
	}
	
	/**
	 * Receives the result of probing one host. The success and error paths both claim
	 * hostSucceeded first, so only the first host that produces any result sets the API host and
	 * drives the UI. Transport failures count toward hostIndex instead.
	 */
	private final class ConfigCallback extends ApiCallback3<UserInfo> {
		private String host;

		public ConfigCallback(Context context, String host) {
			super(context);
			this.host = host;
		}

		@Override
		public void onSuccessData(UserInfo obj) {
			final UserInfo user = (UserInfo)obj;
			L.w("success" + user);

			if (!hostSucceeded) {
				hostSucceeded = true;
				ServerApi.setHost(host);

				// A success that carries no user data ends in an alert whose button or cancel
				// closes the activity.
				if (user == null) {
					showAlert(SplashActivity.this, "", "", "", null, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
						
					}, new DialogInterface.OnCancelListener() {
						
						public void onCancel(DialogInterface dialog) {
							finish();
						}
						
					});
				}
				else {
					MyApplication.appHelper = user;
					DataPool.setLock(false);
					DataPool.setNotification(false);
					// Each non-empty host in dhList is probed; the first one to answer becomes the
					// dbm host.
					if (user.dhList != null && user.dhList.length > 0) {
						for (String host : user.dhList) {
							if (!TextUtils.isEmpty(host)) {
								ServerApi.testUrl(host, new HostResponseHandler(host));
							}
						}
					}
					// The config is marked changed when hobbyList differs from the current hosts,
					// either in length or by an entry of hobbyList missing from hosts. For
					// example, hosts {a, b} against hobbyList {b, c} fails on c. enterApp then
					// stores hobbyList as the new host list.
					if (user.hobbyList != null && user.hobbyList.length > 0) {
						if (user.hobbyList.length == hosts.length) {
							for (String host1 : user.hobbyList) {
								boolean found = false;
								for (String host2 : hosts) {
									if (host1.equals(host2)) {
										found = true;
										break;
									}
								}
								if (!found) {
									configChanged = true;
									break;
								}
							}
						}
						else {
							configChanged = true;
						}
					}
					// An unsigned user goes straight in after a completed login, or on any run but
					// the first. A first-run user without a login sees the closeable sign-in view.
					if (!user.signed) {
						if (DataPool.isLoginComplete() || !DataPool.isFirstRun())
						{
							enterApp(user);
						}
						else {
							showSplashPage(user, true);
						}
					}
					else
					{
						// A signed user gets the promo view, created once and then reused. Enter
						// goes into the app, later opens a sign-in view that cannot be closed, and
						// close opens a closeable one.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (splashView == null) {
									splashView = new SplashPromoView(SplashActivity.this, DataPool.isLocked());
								}
								splashView.setEnterListener(new View.OnClickListener() {
									
									public void onClick(View v) {
										enterApp(user);
									}
								});
								splashView.setLaterListener(new View.OnClickListener() {
									
									public void onClick(View v) {
										showSplashPage(user, false);
									}
								});
								splashView.setCloseListener(new View.OnClickListener() {
									
									public void onClick(View v) {
										showSplashPage(user, true);
									}
								});
								splashView.setActionListener(actionListener);


								setContentView(splashView);
								splashView.show();
							}
							
						});
						
					}
				}
			}
		}
		
		class EmptyPlaceholder {
		}

		/**
		 * Logs an error only when ServerApi.ipInfo is non-empty. The message carries the host,
		 * then the device model JSON and a newline, then ipInfo; if building the JSON throws, only
		 * ipInfo follows the host.
		 */
		private void reportError(String host, String message) {
			if (!TextUtils.isEmpty(ServerApi.ipInfo)) {
				String s = "" + message;
				try {
					JsonParser parser = new JsonParser();
					parser.parse(ServerApi.ipInfo, EmptyPlaceholder.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String info = "";
				try {
					info = DataPool.buildDeviceModelJson() + "\n";
				} catch (JSONException e) {
					e.printStackTrace();
				}
				info += ServerApi.ipInfo;
				DebugLogger.logError(SplashActivity.this, 
						new StringBuilder().append(s).append(" host : ").append(host).append(" \n ")
						.append(info).toString());
			}
		}

		/**
		 * Handles an error answer from a host, and like onSuccessData acts only on the first
		 * result. Code -1 opens the sign-in view without a skip button. Any other code shows the
		 * server message in an alert that closes the activity, then reports the error.
		 */
		@Override
		public void handleResult(DialogMessage msg) {
			try {
				L.w("onFailure :　" + msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			L.w("hostSuccess=" + hostSucceeded);
			if (!hostSucceeded) {
				hostSucceeded = true;
				ServerApi.setHost(host);
				if (msg.code == -1) {
					showSplashPage(null, true);
				}
				else {
					showAlert(SplashActivity.this, "", TextUtils.isEmpty(msg.message) ? "" : msg.message, "", null, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
						
					}, new DialogInterface.OnCancelListener() {
						
						public void onCancel(DialogInterface dialog) {
							finish();
						}
						
					});
					
					String s = "" + msg.toString();
					reportError(host, s);
				}
			}
		}
		
		/**
		 * Each transport failure raises hostIndex. Only when every host has failed does it show
		 * the status code and, outside test mode, report it; with two hosts, that is the second
		 * failure.
		 */
		@Override
		public void onFailure(HttpFailureException e) {
			synchronized(host) {
				L.e(new StringBuilder().append(host).append(" : ").append(e.getStatusCode()).append(" ").append(e.toString()).toString());
				L.e("hostIndex=" + hostIndex + " hosts.len=" + hosts.length);
				if (++hostIndex >= hosts.length) {
					showDialog("", "" + e.getStatusCode(), null, "");
					
					if (DataPool.isNotTestMode())
					{
						String s = "" + e.getStatusCode() + " : " + e.getMessage();
						reportError(host, s);
					}
				}
			}
		}
	}
	
	/**
	 * Shows a dialog whose message is rendered as HTML with clickable links. A null title, button1
	 * or button2 leaves that part out, and both buttons share one click listener. Nothing is shown
	 * if the activity is already finishing.
	 */
	public final void showAlert(Context context, String title, String message, String button1, String button2,
			DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener listener2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		
		TextView view = new TextView(context);
		view.setMovementMethod(LinkMovementMethod.getInstance());
		if (!TextUtils.isEmpty(message)) {
			view.setText(Html.fromHtml(message));
		}
		

		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The horizontal padding scales with screen density (10 dp), while the vertical 5 is in
		// raw pixels.
		int padding = ScreenScal.dip2px(10);
		view.setTextSize(15);
		view.setPadding(padding, 5, padding, 5);
		view.setLayoutParams(layout);
		builder.setView(view);

		if (button1 != null)
			builder.setPositiveButton(button1, listener);
		if (button2 != null)
			builder.setNegativeButton(button2, listener);
		if (!isFinishing())
			builder.setOnCancelListener(listener2).show();
	}
	
	/**
	 * Handles answers from the extra dhList hosts; the response body is only logged.
	 */
	private final class HostResponseHandler extends AsyncHttpResponseHandler {
		private String host;

		public HostResponseHandler(String host) {
			this.host = host;
		}

		@Override
		public void onSuccess(String content) {
			L.w("host=" + host + " " + content);
			if (!hostResponded) {
				hostResponded = true;
				ServerApi.setDbmHost(host);
			}
		}
		
	}
	
	/**
	 * Finishes startup for a known user. It switches the API host when userHash is set, saves the
	 * host and token, and writes the config if configChanged, taking hobbyList as the hosts when
	 * it is non-empty. It shows the update dialog only when the server offers a higher version
	 * code with a download URL and forceUpdate set; otherwise it counts one step toward the main
	 * page.
	 */
	private void enterApp(UserInfo user) {
		if (!TextUtils.isEmpty(user.userHash)) {
			ServerApi.setHost(user.userHash);
		}
		DataPool.saveHost();
		DataPool.saveTencentToken();
		if (configChanged) {
			if (user.hobbyList != null && user.hobbyList.length > 0) {
				DataPool.userInfo.hosts = user.hobbyList;
			}
			DataPool.userInfo.saveToFile();
		}
		
		final VersionUpdate update = user.userVipInfo;
		if (update != null
				&& update.versionCode > DeviceUtils.getAppVersionCode()
				&& !TextUtils.isEmpty(update.versionUrl)
				&& update.forceUpdate) {

			// Built on the UI thread. The positive button starts the download and any other button
			// finishes the activity. Cancelling finishes the activity when force is set, and
			// otherwise goes on toward the main page.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
	            	final boolean force = update.forceUpdate;
	            	final String url = update.versionUrl;
	                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								if (DataPool.isNotTestMode()) {
									DebugLogger.logEvent(SplashActivity.this, "o_update");
								}
								String appName = getString(R.string.app_name);
								appName += "_" + update.versionName;
								// The download is named after the app and the new version name,
								// and can be cancelled only when the update is not forced.
								downloader = new DownloadTask(SplashActivity.this, "", url, appName, !force);
								// On success the package goes to the installer, and a forced
								// update then closes the activity. On any error the downloader is
								// released, then either a dialog whose buttons close the activity
								// is shown, or, for an update that is not forced, the message is
								// toasted and the activity closes.
								DownloadTask.DownloadListener2 listener = new DownloadTask.DownloadListener2() {

									@Override
									public void onSuccess(String filePath) {
										releaseDownloader();
										AppDownloadManager.install(filePath);
										if (force) {
											SplashActivity.this.finish();
										}
									}

									@Override
									public void onHttpError(int code, String message) {
										releaseDownloader();
										if (force)
											showDialog("", "responseCode=" + code + " " + message, null, "");
										else
											showErrorAndFinish("" + code + " " + message);
									}

									@Override
									public void onException(String msg) {
										releaseDownloader();
										if (force)
											showDialog("", msg, null, "");
										else
											showErrorAndFinish("" + msg);
									}

									@Override
									public void onError(String msg) {
										releaseDownloader();
										if (force)
											showDialog("", msg, null, "");
										else
											showErrorAndFinish("" + msg);
									}
									
									@Override
									public void onFinished() {
										downloader = null;
										if (force)
											SplashActivity.this.finish();
									}
									
									private void releaseDownloader() {
										if (downloader != null) {
											downloader.release();
											downloader = null;
										}
									}

									private void showErrorAndFinish(final String message) {
										SplashActivity.this.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												UIUtils.showToast(message);
												SplashActivity.this.finish();
											}
											
										});
									}

								};
								downloader.setListener(listener);
						        downloader.start();
						        // An update that is not forced lets startup go on while the
						        // download runs.
						        if (!force)
						        	tryStartMain();
						                    	
							}
							else {
								finish();
							}
						}
					};

					//检查apk是否存在
					String cacheDir = MyApplication.useExternalStorage ?  Environment.getExternalStorageDirectory()+"" :
						MyApplication.getContext().getCacheDir().getAbsolutePath();

					String appName = getString(R.string.app_name);
					appName += "_" + update.versionName;
					final String filePath = cacheDir+ appName + ".apk";
					File f = new File(filePath);
					boolean bl = f.exists() ? true: false;
					String versionText = "";
					// Without server text, the dialog shows a default notice that names the new
					// version.
					if (TextUtils.isEmpty(update.versionText)) {
						StringBuilder sb = new StringBuilder();
						sb.append("当前有新版本");
						sb.append(TextUtils.isEmpty(update.versionName) ? "" : ""+update.versionName + " ");
						sb.append("发布，建议大家即时更新，新版本会增加更多的金币任务，也会提高软件的应用体验。");
						versionText = sb.toString();
					} else {
						versionText = update.versionText;
					}

					UpdateDialog.showUpdateDialog(SplashActivity.this, new StringBuilder().append(update.versionName).append("").toString()
							, Html.fromHtml(versionText),
							listener, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (DataPool.isNotTestMode()) {
							DebugLogger.logEvent(SplashActivity.this, "o_update_exit");
						}
						if (force)
							SplashActivity.this.finish();
						else {
							tryStartMain();
						}
					}

				});
				
			if (DataPool.isNotTestMode()) {
				DebugLogger.logEvent(SplashActivity.this, "p_update_dialog");
			}
			}});
		}
		else {
			tryStartMain();
		}
	}
	
	DownloadTask downloader;
	/**
	 * Receives results from the sign-in views; non-empty login messages become toasts. A
	 * successful login with no user closes the activity through an alert. Otherwise code 1 adds a
	 * registration toast, the user id is stored as userKey, the config is marked changed so
	 * enterApp saves it, and the app is entered.
	 */
	AuthView.ResultListener actionListener = new AuthView.ResultListener() {
		
		@Override
		public void onLoginMessage(int code, String msg) {
			if (!TextUtils.isEmpty(msg)) {
				String hint = code == 0 ? "" : "" ;
				UIUtils.showToast(hint + "" + msg);
			}
		}
		
		@Override
		public void onLoginSuccess(final int code, final UserInfo user) {
			if (user == null) {
				showAlert(SplashActivity.this, "", "", "", null, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
					
				}, new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						finish();
					}
					
				});
			}
			else {
				if (code == 1) {
					UIUtils.showToast("注册成功，获得<font color='red'>20万</font>金币奖励。");
				}
				configChanged = true;
				
				DataPool.userInfo.userKey = user.userId;
				
				enterApp(user);
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}
	
	public boolean paused = false;
	
	/**
	 * Retries the start when the count already reached three while paused. The retry raises
	 * readyCount again, which does no harm because the check is >= 3.
	 */
	@Override
	protected void onResume() {
		super.onResume();	
		paused = false;
		if (readyCount >= 3) {
			tryStartMain();
		}
	}
	
	// the main page opens on the third call, unless the activity is paused
	final synchronized void tryStartMain() {
		// Synchronized so that concurrent calls each count once and the check sees the updated
		// count. Calls made while paused still count, so onResume can open the main page later.
		// The data of the launching intent is copied into the main page intent.
		readyCount++;
		if (readyCount >= 3 && !paused)
		{
			Intent mainpage = new Intent(SplashActivity.this, MainActivity.class);
	        mainpage.fillIn(getIntent(), Intent.FILL_IN_DATA);
			startActivity(mainpage);
			finish();
		}
	}

	/**
	 * Supplies the promo view's current item, or null until a signed user's promo view exists.
	 */
	@Override
	public final LockTaskItem getData() {
		return (splashView == null ? null : splashView.getData());
	}
	
	/**
	 * Stops the progress timer before finishing. The timer is null when loadData returned early on
	 * an emulator or when finish has already run.
	 */
	@Override
	public void finish() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		super.finish();
	}
}
