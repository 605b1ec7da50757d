// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient (the MiPush jar, not on Maven
// Central), with the member names the app calls, obfuscated ones included. There is no push server:
// registering reaches nothing and no message or command result ever arrives; the user accounts bound to
// this device are kept in memory (b.a adds one, b(Context, String) removes one, b(Context) lists them).
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {
	private static final Set<String> accounts = new LinkedHashSet<String>();

	/** Registers this app with the push service; without a push server nothing answers. */
	public static void registerPush(Context context, String appId, String appKey) {
		Logger.log("registerPush " + appId + ": no push server (push stand-in)");
	}

	/** The user accounts bound to this device. */
	public static List<String> b(Context context) {
		synchronized (accounts) {
			return new ArrayList<String>(accounts);
		}
	}

	/** Unbinds a user account from this device. */
	public static void b(Context context, String account) {
		synchronized (accounts) {
			accounts.remove(account);
		}
		Logger.log("unset account " + account);
	}

	static void addAccount(String account) {
		synchronized (accounts) {
			accounts.add(account);
		}
		Logger.log("set account " + account);
	}
}
