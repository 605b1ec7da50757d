/*
 * Static helpers for a download flow. Five methods build action names from the app's package name
 * and a caller-supplied suffix. sendMessage2 packs an error or response text, plus the fields of a
 * DownloadData, into a Message's data bundle and posts it to a Handler. showErrorInfo2 reads the
 * error text back out of such a Message. The bundle keys written by sendMessage2 are the ones a
 * receiver must read, and showErrorInfo2 depends on the "error" key. No state is kept between
 * calls.
 */
package com.dalrozo.vj.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalrozo.vj.utils.Logger;

public class DownloadActions {
	
	private static String TAG = "MessageUtil";
	/**
	 * 获得下载成功的ACTION
	 * @param context 上下文实例
	 * @param action 下载ACTION
	 * @return
	 */
	public static String getDownloadSuccessAction(Context context,String action) {
		// The fixed prefix is joined to the package name with no separator, then a dotted suffix
		// and the action. Package com.example.app with action 42 gives a name ending in
		// com.example.app.download.sucess.42, and two calls produce the same name only when they
		// pass the same action.
		return "cn.xlmobi"+context.getApplicationInfo().packageName+".download.sucess."+action;
	}
	
	/**
	 * 获得关闭广告视图的ACTION
	 * @param context 上下文实例
	 * @param action 下载ACTION
	 * @return
	 */
	public static String getTurnOffAction(Context context,String action) {
		return "cn.xlmobi"+context.getApplicationInfo().packageName+".adview.turnoff."+action;
	}
	
	/**
	 * 获得上报安装的ACTION
	 * @param context 上下文实例
	 * @param action 下载ACTION
	 * @return
	 */
	public static String getInstallReportAction(Context context,String action) {
		return "cn.xlmobi"+context.getApplicationInfo().packageName+".adview.resportinstall."+action;
	}
	
	public static String getDownloadFrameworkFailedAction(Context context,String action) {
		// Built the same way as the other action names, with .download.framework.failed. placed
		// before the action.
		return "cn.xlmobi"+context.getApplicationInfo().packageName+".download.framework.failed."+action;
	}
	
	/**
	 * 获得下载失败的ACTION
	 * @param context 上下文实例
	 * @param action 下载ACTION
	 * @return
	 */
	public static String getDownloadFailAction(Context context,String action) {
		return "cn.xlmobi"+context.getApplicationInfo().packageName+".download.faile."+action;
	}

	// 按消息类型封装参数，附上下载数据后发送给 handler
	public static void sendMessage2(int what, Handler handler,
			Object obj, DownloadData data) {
		// obj is stored only when it is non-null, as its String.valueOf text, under a key chosen
		// by what.
		Message message = new Message();
		message.what = what;
		// 100011 stores obj under packagename, 100014 under content, and 100008 and 100021 under
		// responseContent. Every other code, listed or not, stores it under error, which is the
		// key showErrorInfo2 reads.
		switch (what) {
		case 100000:
		case 100001:
		case 100002:
		case 100003:
		case 100005:
		case 100006:
		case 100009:
		case 100010:
		case 100015:
		case 100019:
		case 500:
		case 504:
		case 403:
		case 404:
		case 408:
		case -1:
			if (obj != null) {
				message.getData().putString("error", String.valueOf(obj));
			}

			break;

		case 100011:
			if (obj != null) {
				// packagename is lowercase and differs from the packageName key written from data
				// below; bundle keys are case-sensitive, so both can be present.
				message.getData().putString("packagename",
						String.valueOf(obj));
			}
			break;

		case 100014:

			if (obj != null) {
				// When data is non-null, the content copied from data further down replaces this
				// value under the same key.
				message.getData().putString("content", String.valueOf(obj));
			}

			break;

		case 100021:
			if (obj != null) {
				message.getData().putString("responseContent",
						String.valueOf(obj));
			}
			break;
			
		case 100008:
			if (obj != null) {
				message.getData().putString("responseContent",
						String.valueOf(obj));
			}
			break;

		default:

			if (obj != null) {
				message.getData().putString("error", String.valueOf(obj));
			}

			break;
		}
		Logger.debug(TAG, "sendMessage() -- the data is:" + data);
		// This runs after the switch, so these keys overwrite any same-named key set above. Fields
		// of DownloadData not listed here, such as the retry count, are not sent.
		if (data != null) {
			Logger.debug(TAG,
					"sendMessage() -- the requestType is:"
							+ data.getRequestType()
							+ "; the packageName is:"
							+ data.getPackageName());
			Logger.debug(TAG, "sendMessage() -- the requestAction is:"
					+ data.getRequestAction());
			message.getData().putInt("requestType", data.getRequestType());
			message.getData().putString("url", data.getUrl());
			message.getData().putString("appName", data.getAppName());
			message.getData().putString("packageName",
					data.getPackageName());
			message.getData().putString("requestMethodName",
					data.getRequestMethodName());
			message.getData()
					.putString("savePath", data.getSavePath());
			message.getData().putString("fileName", data.getFileName());
			message.getData().putString("requestAction",
					data.getRequestAction());
			message.getData().putString("content", data.getContent());
			message.getData().putString("writecontent",
					data.getWriteContent());
			message.getData().putInt("requestNum",
					data.getRequestNum());
		}
		// With a null handler the message is built but only logged, so no receiver gets it.
		if (handler != null) {
			Logger.debug(TAG, "sendMessage() ");
			handler.sendMessage(message);
		} else {
			Logger.debug(TAG, "sendMessage() -- the handler is null ~");
		}
	}

	// 取出错误信息并去掉 "LMError:" 前缀，flag 为 true 时弹出提示
	public static String showErrorInfo2(Context context, Message msg,
			boolean flag) {
		// sendMessage2 writes this key, when obj is non-null, for every code except 100008,
		// 100011, 100014 and 100021; without the key this method returns null.
		String data = msg.getData().getString("error");
		if (data != null && !"".equals(data.trim()) && data.startsWith("LMError:")) {

			// 8 is the length of LMError:, so LMError:timeout becomes timeout. The prefix test
			// runs on the untrimmed text, so a leading space keeps the prefix in place.
			data = data.substring(8);

		}
		Logger.debug(TAG, "showErrorInfo() -- the error is :" + data);
		// The toast shows the stripped text; the return value is the same whether or not it is
		// shown.
		if (flag) {
			Toast.makeText(context, data, Toast.LENGTH_SHORT)
					.show();
		}

		return data;

	}
}
