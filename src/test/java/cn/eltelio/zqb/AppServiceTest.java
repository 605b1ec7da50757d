package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.eltelio.app.tools.DataPool;

/** The app monitor service (started by MainActivity, ReceiverService, the notification listener). */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

	private static void screenOff() {
		SignedIn.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Runs the main looper so that the service's receiver handles the broadcast before the
		// test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** With the lock screen on, each screen-off shows the lock screen; with it off, nothing is shown. */
	@Test
	public void screenOffShowsTheLockScreenOnlyWhileItIsOn() {
		// Created and started so that the service handles screen-off broadcasts.
		Robolectric.buildService(AppService.class).create().startCommand(0, 1);
		try {
			DataPool.setLock(true); // the user's setting ("more" tab, settings)
			screenOff();
			Intent lock = SignedIn.nextStarted();
			assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
			// Started from a service context, the lock screen needs NEW_TASK.
			assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

			DataPool.setLock(false);
			screenOff();
			assertNull(SignedIn.nextStarted());
		} finally {
			// Restored because the setting lives in DataPool statics, which outlive a test.
			DataPool.setLock(true);
		}
	}
}
