// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.Logger (the MiPush jar, not on Maven Central):
// sets where the stand-in push client logs what it does.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
	private static volatile LoggerInterface logger;

	public static void setLogger(Context context, LoggerInterface newLogger) {
		logger = newLogger;
	}

	static void log(String content) {
		LoggerInterface l = logger;
		if (l != null) {
			l.log(content);
		}
	}
}
