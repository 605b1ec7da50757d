package com.xd.sdk;

import android.content.Context;
import android.content.Intent;

import com.xd.sdk.utils.DeviceInfo;
import com.xd.sdk.utils.DeviceUtils;

/**
 * The SDK's part of a connectivity change, called from the app's own receiver: the cached device
 * info (BaseApplication.getDeviceInfo) takes the network type of the new connection.
 */
public class NetworkChangeReceiver {

	/**
	 * The intent and the given context are unused; the type is read through the application
	 * context.
	 */
	public static void onReceive(Context context, Intent intent) {
		DeviceInfo info = BaseApplication.getDeviceInfo();
		// Null until the application has built its device info; the change is then dropped.
		if (info != null) {
			info.networkType = DeviceUtils.getConnectType();
		}
	}
}
