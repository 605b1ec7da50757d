// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushCommandMessage (the MiPush jar, not on
// Maven Central), with the obfuscated getters the app calls. With no push server none is ever delivered.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
	private String command;
	private List<String> arguments;
	private long resultCode;
	private String reason;

	/** The command ("register", "set-alias", "set-account", ...). */
	public String a() {
		return command;
	}

	/** The command's arguments. */
	public List<String> b() {
		return arguments;
	}

	/** 0 when the command succeeded. */
	public long c() {
		return resultCode;
	}

	/** Why the command failed. */
	public String d() {
		return reason;
	}
}
