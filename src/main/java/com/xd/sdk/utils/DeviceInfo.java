package com.xd.sdk.utils;

import android.content.Context;
import android.os.Build;

/**
 * What the app reports about the device; the values come from the Android APIs when it is built.
 */
public class DeviceInfo {
	public String imei;
	public String imsi;
	public String mac;
	/** the connection type, as DeviceUtils.getConnectType() gives it ("WIFI", "MOBILE", "" when offline) */
	public String networkType;
	public int sdkVersion;
	public String manufacturer;
	public String model;

	/**
	 * A fresh snapshot; the cached instance is the one BaseApplication holds.
	 */
	public static DeviceInfo getDeviceInfo(Context context) {
		DeviceInfo info = new DeviceInfo();
		// The telephony and Wi-Fi fields are "" rather than null when the system withholds them.
		info.imei = DeviceUtils.getIMEI(context);
		info.imsi = DeviceUtils.getIMSI(context);
		info.mac = DeviceUtils.getMacAddress(context);
		info.networkType = DeviceUtils.getConnectType(context);
		info.sdkVersion = Build.VERSION.SDK_INT;
		info.manufacturer = Build.MANUFACTURER;
		info.model = Build.MODEL;
		return info;
	}

	@Override
	public String toString() {
		return "imei=" + imei + "\nimsi=" + imsi + "\nmac=" + mac + "\nnetworkType=" + networkType
				+ "\nsdkVersion=" + sdkVersion + "\nmanufacturer=" + manufacturer + "\nmodel=" + model;
	}
}
