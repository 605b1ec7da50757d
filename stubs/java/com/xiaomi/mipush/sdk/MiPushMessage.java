// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushMessage (the MiPush jar, not on Maven
// Central), with the obfuscated getters the app calls. With no push server none is ever delivered.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
	private String content;
	private String alias;
	private String topic;

	/** The message's content. */
	public String d() {
		return content;
	}

	/** The alias the message was sent to, if any. */
	public String e() {
		return alias;
	}

	/** The topic the message was sent to, if any. */
	public String f() {
		return topic;
	}
}
