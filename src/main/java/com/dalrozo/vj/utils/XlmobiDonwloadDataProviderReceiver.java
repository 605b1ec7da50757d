package com.dalrozo.vj.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalrozo.vj.model.DownloadActions;
import com.dalrozo.vj.model.DownloadData;

public class XlmobiDonwloadDataProviderReceiver extends BroadcastReceiver {
	private Handler handler = null;
	private String tag = "XlmobiDonwloadDataProviderReceiver";
	private String actionSuffix = null;
	private String packageName = null; 
	
	public XlmobiDonwloadDataProviderReceiver(Handler handler,String actionSuffix,String pkgName)
	{
	  this.handler = handler;
	  this.actionSuffix = actionSuffix;
	  this.packageName = pkgName;
	  Logger.debug(tag, "XlmobiDonwloadDataProviderReceiver  init");
	}
	public static String buildQueryAction(Context context,String actionSuffix)
	{
		if(context == null)
		{
			return null;
		}
		return "cn.xlmobi"+ context.getApplicationInfo().packageName+ ".query.download."+ actionSuffix;
	}
	
	public static String buildQueriedAction(Context context,String actionSuffix)
	{
		if(context == null)
		{
			return null;
		}
		return "cn.xlmobi" + context.getApplicationInfo().packageName + ".queryed.download."+ actionSuffix;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug(tag, "onReceive() -- the action is:" + action);
		if((action != null) && buildQueryAction(context, actionSuffix).equals(action.trim()))
		{
			String packageName = intent.getStringExtra("packagename");
			if(handler != null)
			{
				DownloadActions.sendMessage2(100011, handler, packageName, null);
				
			}
			else
			{
				Logger.warn(tag, "onReceive() -- the handler is null~~~");
			}
		}
		else if((action != null) && buildQueriedAction(context,actionSuffix).equals(action.trim()))
		{
			if(handler != null)
			{
				int pendingNum = intent.getIntExtra("",0);
				DownloadActions.sendMessage2(100012, handler, pendingNum, null);
			}
			else
			{
				Logger.warn(tag, "onReceive() -- the handler is null~~~");
			}
			
		}
		else if((action != null) && DownloadActions.getDownloadSuccessAction(context, actionSuffix).equals(action))
		{
			DownloadData data = new DownloadData();
			data.setPackageName(intent.getStringExtra("packageName"));
			data.setRequestType(intent.getIntExtra("state", 0));
			data.setRequestAction(intent.getStringExtra("requestAction"));
			data.setWriteContent(intent.getStringExtra("content"));
			
			DownloadActions.sendMessage2(100008, handler, null, data);
		}
		else if((action != null) && DownloadActions.getDownloadFailAction(context, actionSuffix).equals(action))
		{
			Logger.debug("LMDonwloadDataProviderReceiver", "getDownloadFaileAction");
			DownloadData data = new DownloadData();
			data.setRequestType(intent.getIntExtra("state", 0));
			data.setPackageName(intent.getStringExtra("packageName"));
			Message msg = handler.obtainMessage(100013);
			msg.obj = data;
			handler.sendMessage(msg);
		}
		else if(Intent.ACTION_PACKAGE_ADDED.equals(action))
		{
			DownloadData data = new DownloadData();
			data.setPackageName(intent.getDataString().substring(8));
			DownloadActions.sendMessage2(100022, handler, null, data);
		}else if(action != null && action.equals("com.message_count_down_succee" + packageName)){
			
			String parentpkg=intent.getStringExtra("callbackPackageName");
			
			Message msg = handler.obtainMessage(100051);
			Bundle bundle=new Bundle();
			
			
			Logger.debug("devtag", "LMDonwloadDataProviderReceiver:" + packageName+ ":" + parentpkg);
			
			if(packageName.equals(parentpkg))
			{
			bundle.putBoolean("curtask", true);
			Logger.debug("devtag", "LMDonwloadDataProviderReceiver curtask:" + true);
			}	
			else
			{
			bundle.putBoolean("curtask", false);
			Logger.debug("devtag", "LMDonwloadDataProviderReceiver curtask:" + false);
			}
			
			msg.setData(bundle);
			handler.sendMessage(msg);
		
		}

		else if(action != null && action.equals("com.message_count_down_faile" + packageName)){
			Message msg = handler.obtainMessage(100052);
			handler.sendMessage(msg);
		}
		
		
	}
}
