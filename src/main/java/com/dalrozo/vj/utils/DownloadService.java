package com.dalrozo.vj.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.DownloadActions;
import com.dalrozo.vj.model.DownloadData;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

@SuppressLint("NewApi")
public final class DownloadService extends Service {

	private static Vector<DownloadData> pendingDatas = new Vector<DownloadData>();
	private static DownloadData curDownloadData = null;
	private static Context appContext = null;
	private static String logTag = "DownloadService";

	private final int maxRetryNum = 3;
	private static List<DownloadData> unusedDatas = new ArrayList<DownloadData>();

	private NotificationManager notificationManager = null;
	private Notification.Builder notificationBuilder = null;
	private PendingIntent pendingIntent = null;

	private String adunitId = null;

	private Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			int requestType = msg.getData().getInt("requestType");

			
			Logger.debug(logTag, "handler () -- the what is:" + msg.what + "; requestType:"
					+ requestType);
			
			switch (msg.what) {
			case -1:
			case 403:
			case 404:
			case 408:
			case 500:
			case 504:
			case 100000:
			case 100001:
			case 100002:
			case 100003:
			case 100005:
			case 100006:
			case 100009:
			case 100010:
			case 100015:
			case 100030:
				handleDownloadError(requestType, msg);
				break;
			case 100008: // 下载成功
				Logger.debug(logTag, "handleMessage() -- download success, requestType:" + requestType + ";the adid is:" + adunitId);
				// 0: apk 下载请求
				if (requestType == 0) {
					Logger.debug(logTag, "handleMessage() -- download success -- curDownloadData.getPackagename():"+ curDownloadData.getPackageName());
					DownloadDao.getInstance(appContext).updateState(
							curDownloadData.getPackageName(),
							3);
					installSoft2();

					sendStateBroadcast(DownloadActions.getDownloadSuccessAction(
							DownloadService.this, curDownloadData.getAdunitId()),
							curDownloadData.getPackageName(),
							3);
					switchToNextDownload();// 下载下一个应用
				}
			    break;
			case 100021:
				Logger.warn(logTag,
						"handleMessage() -- request turnoff is success");
				sendActionBroadcast(DownloadActions.getTurnOffAction(
						DownloadService.this, adunitId));
				adunitId = null;
				break;
			case 100028:
				DownloadData retryData = (DownloadData)msg.obj;
				if( retryData != null &&
						( retryData.getRequestNum() < maxRetryNum) ) {
					Logger.debug(logTag,
							"handleMessage() -- request error,the request num is:" + retryData.getRequestNum());
					retryData.setRequestNum(retryData.getRequestNum() + 1);
					startAccessServer(retryData, 0, retryData.getAdunitId());
				} else {
					Intent intent = new Intent();
					intent.setAction(DownloadActions.getDownloadFrameworkFailedAction(
							DownloadService.this, adunitId));
					String responseContent = msg.getData().getString("error");
					Logger.warn(logTag,
							"handleMessage() -- request error,the request num is:" + retryData.getRequestNum() + 
							";  the error is:" + responseContent);
					intent.putExtra("responseContent", responseContent);
					sendBroadcast(intent);
					adunitId = null;
				}
				break;
			default:
				handleDownloadError(requestType, msg);
				break;
			}
		}

	};

	private void handleDownloadError(int requestType, Message msg) {
		if (requestType == 0) {
			
			DownloadActions.showErrorInfo2(DownloadService.this, msg, true);
			String pkgName = curDownloadData.getPackageName();
			Logger.warn(logTag, "handleMessage() -- the download apk is faile,and the packageName is:" + pkgName);
			sendStateBroadcast(DownloadActions.getDownloadFailAction(
					DownloadService.this, curDownloadData.getAdunitId()),
					pkgName, 4);

			DownloadDao.getInstance(appContext).updateState(
					curDownloadData.getPackageName(),
					4);
			switchToNextDownload();// 下载下一个应用
		} else if (requestType == 1 ||
				requestType == 2) {
			// 15 秒后重试请求
			DownloadData data = messageToDownloadData(msg);
			Message idleMsg = new Message();
			idleMsg.what = 100028;
			idleMsg.getData().putString("error", msg.getData().getString("error"));
			idleMsg.obj = data;
			handler.sendMessageDelayed(idleMsg, 15000L);
		}
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		Logger.debug(logTag, "onCreate");

		appContext = this;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		Logger.debug(logTag, "onDestroy");
	}

	public ArrayList<String> countDownPackages = new ArrayList<String>();

	private boolean containsCountDownPackage(String packageName) {
		for (int j = 0; j < countDownPackages.size(); j++) {
			if (countDownPackages.get(j).equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {

			boolean isCountDown = intent.getBooleanExtra("countDown", false);

			if (isCountDown) {

				if (!containsCountDownPackage(intent.getStringExtra("packageName"))) {
					CountDownTask task = new CountDownTask(appContext,intent.getStringExtra("packageName"));
					task.start();
					countDownPackages.add(intent.getStringExtra("packageName"));
				}

			} else {

				Locale locale = Locale.getDefault();
				String ognName = locale.getLanguage();

				DownloadData data = buildDownloadData(intent);
				Logger.debug(logTag, "onStart -- the data type is:"
						+ data.getRequestType() + ";adid is:" + data.getAdunitId()
						+ ";datas.size():" + pendingDatas.size());

				if (pendingDatas.size() == 0
						&& data.getRequestType() == 0) {
					curDownloadData = data;
					startAccessServer(data, 0, data.getAdunitId());
					Logger.debug(
							logTag,
							"onStart() -- the curDownloadData packageName is:"
									+ curDownloadData.getPackageName());

				}

				if (indexOfPending(data) < 0) {
					if (pendingDatas.size() > 0) {
						Logger.debug(logTag, "onStart() -- the adunitId is:"
								+ adunitId);
						sendStateBroadcast(DownloadActions.getDownloadSuccessAction(appContext,data.getAdunitId()),data.getPackageName(),2);
					}

					pendingDatas.add(data);
					if (data.getRequestType() == 0) {
						DownloadDao dao = DownloadDao.getInstance(this);

						try {
							if (dao.findByPackageName(data.getPackageName()) == null) {
								dao.insert(data);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private DownloadData buildDownloadData(Intent intent) {
		DownloadData data = new DownloadData();
		data.setFileName(intent.getStringExtra("fileName"));
		data.setSavePath(intent.getStringExtra("savePath"));
		Logger.info(logTag, "onStart() savePath=" + intent.getStringExtra("savePath"));
		data.setRequestMethodName(intent.getStringExtra("requestMethodName"));
		Logger.info(logTag, "onStart() -- requestname :" + data.getRequestMethodName());
		data.setContent(intent.getStringExtra("content"));
		data.setRequestType(intent.getIntExtra("requestType", 0));
		data.setUrl(intent.getStringExtra("url"));
		data.setRequestAction(intent.getStringExtra("requestAction"));
		data.setPackageName(intent.getStringExtra("packageName"));
		data.setAppName(intent.getStringExtra("displayname"));
		data.setReportUrl(intent.getStringExtra("reportUrl"));
		data.setAdunitId(intent.getStringExtra("adunitid"));

		Logger.debug(logTag, "initProperty() -- the resporturl is:"+ data.getReportUrl());
		return data;
	}

	private void startAccessServer(final DownloadData data, final long delay,
			final String adId) {
		Logger.debug(logTag, "startAccessServer");
		new Thread() {
			@Override
			public void run() {

				if (delay != 0) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				HttpDownloader downloader = new HttpDownloader(handler,
						data.getUrl(), data.getRequestType(), data.getWriteContent(),
						data.getRequestAction(), data.getRequestNum(),
						DownloadService.this, adId);
				if (data.getRequestType() == 0) {
					downloader.enableCallbacks();
					sendStateBroadcast(DownloadActions.getDownloadSuccessAction(appContext,adId),data.getPackageName(),1);
				}

				if ((data.getSavePath() != null) && (data.getFileName() != null)
						&& (!"".equals(data.getSavePath().trim()))
						&& (!"".equals(data.getFileName().trim()))) {
					downloader.setSavePath(data.getSavePath());
					downloader.setFileName(data.getFileName());
				}

				if ((data.getRequestMethodName() != null) && !"".equals(data.getRequestMethodName().trim())) {
					Logger.debug(logTag, "startAccessServer() -- the requestMethodname is:"
							+ data.getRequestMethodName());
					downloader.setRequestMethod(data.getRequestMethodName());
				} else {
					throw new RuntimeException("the request server method is null~~");
				}

				if ((data.getContent() != null)
						&& (!"".equals(data.getContent().trim()))) {
					downloader.setPayload(data.getContent());
				}
				downloader.execute();
			}
		}.start();
	}

	private void sendActionBroadcast(String action) {
		Logger.debug(logTag, "sendBroadCast() -- the action is:" + action);
		Intent intent = new Intent();
		if ((action != null) && (!"".equals(action.trim()))) {
			intent.setAction(action);
		} else {
			throw new RuntimeException("when send the broadcast to notifice download status the action is null~");
		}
		sendBroadcast(intent);

	}

	private void sendStateBroadcast(String action, String packagename,	int state) {
		Logger.debug(logTag, "sendBroadCast() -- action is:" + action);
		Intent intent = new Intent();
		if ((action != null) && (!"".equals(action.trim()))) {
			intent.setAction(action);
		} else {
			throw new RuntimeException(
					"when send the broadcast to notifice download status the action is null~");
		}

		intent.putExtra("packageName", packagename);
		intent.putExtra("state", state);
		intent.putExtra("requestAction", curDownloadData.getRequestAction());

		sendBroadcast(intent);
	}

	private int indexOfPending(DownloadData data) {
		if (data == null) {
			throw new RuntimeException("can't insert null object to list");
		}
		int size = -2;
		if ((pendingDatas == null) || (pendingDatas.size() <= 0)) {
			return size;
		} else {
			for (int i = 0; i < pendingDatas.size(); i++) {
				DownloadData tmpData = pendingDatas.get(i);
				if (tmpData.getPackageName() != null
						&& (data.getPackageName() != null) && !"".equals(tmpData.getPackageName())
						&& !"".equals(data.getPackageName())
						&& tmpData.getPackageName().equals(data.getPackageName())) {
					size = i;
					break;
				} else {
					size = -1;
				}
			}
			return size;
		}
	}

	private void switchToNextDownload() {

		int index = indexOfPending(curDownloadData);
		if (index >= 0) {
			pendingDatas.remove(index);
		}
		curDownloadData = null;
		for (int i = 0; i < pendingDatas.size(); i++) {
			DownloadData tmpData = pendingDatas.get(i);
			if (tmpData != null) {
				curDownloadData = tmpData;
				startAccessServer(tmpData, 0, curDownloadData.getAdunitId());
				break;
			}
		}
	}

	private DownloadData messageToDownloadData(Message msg) {
		DownloadData data = new DownloadData();
		if (msg != null) {
			data.setAppName(msg.getData().getString("appName"));
			data.setFileName(msg.getData().getString("fileName"));
			data.setPackageName(msg.getData().getString("packageName"));
			data.setRequestMethodName(msg.getData().getString("requestMethodName"));
			data.setSavePath(msg.getData().getString("savePath"));
			data.setUrl(msg.getData().getString("url"));
			data.setRequestType(msg.getData().getInt("requestType"));
			data.setRequestNum(msg.getData().getInt("requestNum"));
			data.setContent(msg.getData().getString("content"));
			data.setRequestAction(msg.getData().getString("requestAction"));
			data.setAdunitId(curDownloadData.getAdunitId());
		}
		return data;
	}

	private void installSoft2() {
		StringBuilder builder = new StringBuilder();
		builder.append(curDownloadData.getSavePath()).append("/")
				.append(curDownloadData.getFileName());
		String str = builder.toString();
		Logger.debug(logTag, "installSoft() -- str is:" + str);
		if ((str != null) && !"".equals(str.trim())) {
			File file = new File(str);
			try {
				Thread.sleep(500);
				ApkInstaller.install(file, this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
