// Stand-in for the Xiaomi push SDK's com.xiaomi.channel.commonutils.logger.LoggerInterface (the MiPush jar,
// not on Maven Central): where the push SDK writes its log, set with com.xiaomi.mipush.sdk.Logger.setLogger.
// The app's MyApplication implements it (the "PushLogger" it names).
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
	void log(String content);

	void log(String content, Throwable t);
}
