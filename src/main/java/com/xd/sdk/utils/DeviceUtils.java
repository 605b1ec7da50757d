package com.xd.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.xd.sdk.BaseApplication;

/**
 * Device and network facts from the Android APIs. The methods without a Context use
 * BaseApplication.getContext().
 */
public class DeviceUtils {

	/**
	 * The device info of the application, built once (BaseApplication caches it) and kept current
	 * on connectivity changes by NetworkChangeReceiver.
	 */
	public static DeviceInfo getDeviceInfo() {
		return BaseApplication.getDeviceInfo();
	}

	public static DeviceInfo getDeviceInfo(Context context) {
		return DeviceInfo.getDeviceInfo(context);
	}

	public static int getAppVersionCode() {
		Context context = BaseApplication.getContext();
		try {
			// 0 stands for "unknown" when the package manager does not find this package.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getIMEI() {
		return getIMEI(BaseApplication.getContext());
	}

	/**
	 * The device id, "" when the system does not give it (no phone, or no permission to read it).
	 */
	static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The subscriber id of the SIM, "" when the system does not give it.
	 */
	static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The Wi-Fi MAC address, "" when the system does not give it.
	 */
	static String getMacAddress(Context context) {
		try {
			// Looked up on the application context; on older Android versions WifiManager held by
			// an activity context leaked it.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (SecurityException e) {
			return "";
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * The type of the connected network: "WIFI", "MOBILE", ... ("" when there is none).
	 */
	public static String getConnectType() {
		return getConnectType(BaseApplication.getContext());
	}

	static String getConnectType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is not yet connected counts as none.
		if (info == null || !info.isConnected()) {
			return "";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "WIFI";
		case ConnectivityManager.TYPE_MOBILE:
			return "MOBILE";
		case ConnectivityManager.TYPE_ETHERNET:
			return "ETHERNET";
		default:
			String name = info.getTypeName();
			// Other types keep the system's name, upper-cased.
			return name == null ? "" : name.toUpperCase();
		}
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo(BaseApplication.getContext());
		return info != null && info.isConnected();
	}

	/**
	 * A mobile connection through a WAP access point (cmwap, uniwap, 3gwap, ctwap), which needs
	 * the system proxy.
	 */
	public static boolean isWAPNetwork() {
		NetworkInfo info = getActiveNetworkInfo(BaseApplication.getContext());
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		String apn = info.getExtraInfo();
		// The extra info of a mobile network is its APN name, e.g. "cmwap" or "3gwap".
		return apn != null && apn.toLowerCase().contains("wap");
	}

	/**
	 * The SIM operator and, while the connection is mobile, its generation ("2G", "3G", "4G",
	 * "5G"); NetwrokType is "" on Wi-Fi or offline.
	 */
	public static MobileNetworkInfo getMobileNetworkInfo(Context context) {
		MobileNetworkInfo result = new MobileNetworkInfo();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			result.Operator = tm.getSimOperator();
			result.OperatorName = tm.getSimOperatorName();
		}
		NetworkInfo info = getActiveNetworkInfo(context);
		// Operator fields are filled even on Wi-Fi; IsConnected is true only for a mobile link.
		result.IsConnected = info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
		// getGeneration maps unknown subtypes to "" too.
		result.NetwrokType = result.IsConnected ? getGeneration(info.getSubtype()) : "";
		return result;
	}

	private static String getGeneration(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		// IWLAN, mobile-network calls carried over Wi-Fi, counts as 4G.
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "4G";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5G";
		default:
			return "";
		}
	}

	/**
	 * True on the Android SDK emulator and its kin (Genymotion, google_sdk images), told by the
	 * build properties those images carry.
	 */
	public static boolean isEmulator() {
		String fingerprint = nonNull(Build.FINGERPRINT);
		String model = nonNull(Build.MODEL);
		String hardware = nonNull(Build.HARDWARE);
		String product = nonNull(Build.PRODUCT);
		// A single matching property is enough. A real device with such a build value is also
		// reported as an emulator.
		return fingerprint.startsWith("generic")
				|| fingerprint.startsWith("unknown")
				|| fingerprint.contains("emulator")
				|| model.contains("google_sdk")
				|| model.contains("Emulator")
				|| model.contains("Android SDK built for")
				|| nonNull(Build.MANUFACTURER).contains("Genymotion")
				|| (nonNull(Build.BRAND).startsWith("generic") && nonNull(Build.DEVICE).startsWith("generic"))
				|| product.equals("google_sdk")
				|| product.startsWith("sdk")
				|| hardware.contains("goldfish")
				|| hardware.contains("ranchu");
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * True when the device runs Android API level sdkVersion or later.
	 */
	public static boolean checkSDKVersion(int sdkVersion) {
		// E.g. checkSDKVersion(21) is true on API 21 and every later level.
		return Build.VERSION.SDK_INT >= sdkVersion;
	}
}
