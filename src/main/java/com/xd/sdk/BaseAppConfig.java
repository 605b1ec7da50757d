/*
 * Mutable holder for two path settings and a debug flag, filled in or defaulted by
 * BaseApplication.
 */
package com.xd.sdk;

public class BaseAppConfig
{
	public String ImageCachedPath;
	public String CrashLogPath;
	public boolean Debug;
}
