// Stand-in for the class of the Xiaomi push SDK (the MiPush jar, not on Maven Central) that the app calls
// under its obfuscated name com.xiaomi.mipush.sdk.b: a(Context, String) binds a user account to this
// device (MainActivity binds the signed-in user's id). No push server: the account is kept in memory
// by the MiPushClient stand-in.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class b {
	public static void a(Context context, String account) {
		MiPushClient.addAccount(account);
	}
}
