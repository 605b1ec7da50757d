package com.dalrozo.vj.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.DownloadData;

public class AppChangeBrocastreceiver extends BroadcastReceiver {
	private String tag = this.getClass().getSimpleName();
	private static Handler handler = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && context != null) {
			Logger.debug(tag, "onReceive() -- the action is:" + intent.getAction());
			PrefsUtils.init(context);
			if (handler != null) {
				if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
					String pkgName = intent.getDataString().substring(8);
					DownloadDao dao = DownloadDao.getInstance(context);
					DownloadData data = dao.findByPackageName(pkgName);
					if (data != null) {
						if (data.getPackageName() != null
								&& !"".equals(data.getPackageName())) {
							dao.updateState(data.getPackageName(),
									5);
						}
						
						Logger.info(tag,"data.getResportUrl()="+data.getReportUrl());
						
						Logger.info(tag, "the packageName is--" + pkgName);
						
						// 安装成功
						Message msg = handler
								.obtainMessage(100022);
						handler.sendMessage(msg);

						//启动apk
						openDownloadApk(context, pkgName);
						
						String responseurl  = data.getReportUrl();
						
						if(responseurl!=null)
						{
							if(responseurl.equals("0"))
							{
							
								dao.deleteByPackageName(pkgName);
							
								PrefsUtils.setCurrentTask(false);
								
								handler.sendEmptyMessage(100053);
							}
							else
							{
								//开启倒数线程
								Intent serviceIntent=new Intent();
								serviceIntent.setClass(context, DownloadService.class);
								serviceIntent.putExtra("packageName", pkgName);
								serviceIntent.putExtra("countDown", true);
								context.startService(serviceIntent);
							}
						}
					}
				}
			}			
			Logger.debug("devtag", "package:"+intent.getDataString());
		} else {
			Log.e(tag,
					"receive the boradcast,but the context or intent is null...");
		}
	}

	public static void setHandler(Handler handler) {
		AppChangeBrocastreceiver.handler = handler;
	}
	
	private boolean openDownloadApk(Context mContext,String packageName)
	{	
	  Logger.debug("devtag", "openDownloadApk:"+packageName);
	  return ApkInstaller.openApp(mContext, packageName);
	}
}
