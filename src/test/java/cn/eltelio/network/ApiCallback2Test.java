package cn.eltelio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xd.sdk.utils.Encript;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.LocalConfig;
import testsupport.Capture;
import testsupport.LocalBackend;

/** A refusal (non-2xx DialogMessage) reaches handleResult; code -1 logs the user out on the device, others do not. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallback2Test {
	private LocalBackend backend;

	@Before
	public void start() {
		backend = LocalBackend.start();
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void onlyANotLoggedInRefusalLogsTheUserOut() {
		backend.register("eve@example.com", "secret1");
		Capture.Message first = new Capture.Message();
		// The first check-in succeeds. The second on the same day is refused with code -2, which
		// must leave the user logged in.
		ServerApi.syncTaskWithData(2, 2L, "", first); // check-in
		first.get();
		Capture.Message again = new Capture.Message();
		ServerApi.syncTaskWithData(2, 2L, "", again);
		assertEquals(-2, again.refusal().code);
		assertTrue(DataPool.isLoginComplete());

		// Saves a password hash the server does not have, so the next call is refused with code
		// -1.
		DataPool.userInfo.saveAccount("eve@example.com", Encript.md5("changed elsewhere"));
		Capture.Message credit = new Capture.Message();
		ServerApi.fetchUserCredit(credit);
		assertEquals(-1, credit.refusal().code);
		assertNull(DataPool.userInfo.userAccount);
		// The stored config is cleared too, so a restart also finds the user logged out.
		assertNull(LocalConfig.load(RuntimeEnvironment.getApplication()).password); // saved logged out
		assertFalse(DataPool.isLoginComplete());
	}
}
