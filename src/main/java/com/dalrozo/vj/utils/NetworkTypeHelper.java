package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkTypeHelper {
	public static Integer getNetworkType(Context context) {
		int netType = 0;

		if (!hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)
				|| !hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
			Log.e(
					NetworkTypeHelper.class.getSimpleName(),
					"don't have android.Manifest.permission.ACCESS_NETWORK_STATE or android.Manifest.permission.READ_PHONE_STATE permission so can't read get the network type");
			return netType;
		}

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = 5;// wifi
		} else {
			int mobileNetType = tm.getNetworkType();
			switch (mobileNetType) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				netType = 0;// unknown
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				netType = 1;// 2G
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				netType = 2;// 3G
				break;
			default:
				netType = 0;
				break;
			}
		}

		return netType;
	}

	private static boolean hasPermission(Context context, String permissionName) {
		return permissionName != null && !"".equals(permissionName.trim()) && context != null
				&& context.checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
	}
}
