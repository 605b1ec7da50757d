package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import kf156.application.MyApplication;
import testsupport.Await;

/** Push messages, whose account on this device is the signed-in user (MainActivity.bindPushAccount). */
public class MiPushMessageReceiverTest extends SignedIn {

	/** The push service's answer to Main's binding of the user unbinds the account an earlier user left bound. */
	@Test
	public void settingTheUsersAccountUnbindsTheOthers() throws Exception {
		com.xiaomi.mipush.sdk.b.a(app(), "1"); // an earlier user of this device
		startMain();
		String user = MyApplication.appHelper.userId;
		// Main's binding is asynchronous, so the test waits until the user appears.
		Await.until(() -> MiPushClient.b(app()).contains(user), "the user's account bound");
		MiPushCommandMessage result = new MiPushCommandMessage(); // set-account succeeded (no push server: delivered here)
		// The message's fields are set by reflection: a "set-account" command with the user as its
		// only argument.
		ReflectionHelpers.setField(result, "command", "set-account");
		ReflectionHelpers.setField(result, "arguments", Arrays.asList(user));
		new MiPushMessageReceiver().onCommandResult(app(), result);
		// Only the signed-in user is left; the earlier account "1" is gone.
		assertEquals(Arrays.asList(user), MiPushClient.b(app()));
	}
}
