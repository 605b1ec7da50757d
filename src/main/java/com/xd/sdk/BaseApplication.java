/*
 * Keeps process-wide static access to the application instance, its context, a settings object and
 * lazily built device info. onCreate(instance) has to run before the getters, since getContext and
 * getDeviceInfo read the context it stores. A config passed to onSetConfig replaces the current
 * one and sets the logging mode, while getBaseAppConfig builds a default only when none has been
 * set.
 */
package com.xd.sdk;

import android.app.Application;
import android.content.Context;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.DeviceInfo;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

public class BaseApplication extends Application
{
	private static BaseApplication mInstance;
	private static Context mContext;
	private static DeviceInfo mDeviceInfo;
	public static BaseAppConfig BaseAppConfig;
	
	public static int VERSION_Code = 3;
	public static String VERSION_NAME = "v1.2";

	/**
	 * An overload, not the framework's no-argument onCreate, so a subclass has to call it itself;
	 * it also calls super.onCreate().
	 */
	public void onCreate(BaseApplication instance)
	{
		super.onCreate();
		mInstance = instance;
		mContext = getApplicationContext();
		UIUtils.init(mContext);
	}

	public void onSetConfig(BaseAppConfig config)
	{
		BaseAppConfig = config;
		L.setMode(config.Debug);
	}

	public static BaseAppConfig getBaseAppConfig()
	{
		if(BaseAppConfig == null)
		{
			BaseAppConfig = new BaseAppConfig();
			BaseAppConfig.Debug = false;
			// Both paths default to the same data directory, derived from the context that
			// onCreate stores.
			BaseAppConfig.ImageCachedPath = FileUtils.getDataDir(getContext());
			BaseAppConfig.CrashLogPath = FileUtils.getDataDir(getContext());
		}
		return BaseAppConfig;
	}

	public static Context getContext()
	{
		return mContext;
	}

	public static ImageManager getImageManager()
	{
		return ImageManager.getInstance();
	}

	public static BaseApplication getInstance()
	{
		return mInstance;
	}

	public static DeviceInfo getDeviceInfo()
	{
		// Built once from the stored context and reused on later calls.
		if(mDeviceInfo == null)
		{
			mDeviceInfo = DeviceUtils.getDeviceInfo(mContext);
		}
		return mDeviceInfo;
	}
}
