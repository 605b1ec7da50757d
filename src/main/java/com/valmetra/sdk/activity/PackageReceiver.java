package com.valmetra.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Watches app installs for the offer task on screen: TaskDetailsActivity sets the package it
 * waits for and its handler before it starts the install. When that package is added the handler
 * gets message 5, which opens the app and claims the experience rebate.
 */
public class PackageReceiver extends BroadcastReceiver {

	/**
	 * Static and shared by every receiver instance. Only one task's install is watched at a time;
	 * the last activity to set these wins.
	 */
	public static Handler handler;

	public static String pkg;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
			return;
		}
		// For a data URI "package:com.example.app" this is "com.example.app".
		String added = intent.getData().getSchemeSpecificPart();
		// Nothing is sent until the activity has set both the handler and the package it waits
		// for.
		if (handler != null && added != null && added.equals(pkg)) {
			handler.sendEmptyMessage(5);
		}
	}
}
