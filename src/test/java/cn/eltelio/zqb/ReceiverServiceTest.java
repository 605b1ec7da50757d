package cn.eltelio.zqb;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The keep-alive service (started by NetworkChangedReceiver). */
@RunWith(RobolectricTestRunner.class)
public class ReceiverServiceTest {

	/** A start (re)starts both services; the end of either one brings it back; its own end is announced and stops that. */
	@Test
	public void keepAliveRestartsWhicheverServiceEnds() {
		// Starting the keeper must start both services; startedService fails if either start is
		// missing.
		ServiceController<ReceiverService> keeper = Robolectric.buildService(ReceiverService.class).create().startCommand(0, 1);
		SignedIn.startedService(NotificationService.class);
		SignedIn.startedService(AppService.class);

		// A separate instance's destroy sends the service's end broadcast; the keeper sees it only
		// once the looper is idled.
		Robolectric.buildService(AppService.class).create().destroy(); // each one's end is broadcast
		shadowOf(Looper.getMainLooper()).idle();
		SignedIn.startedService(AppService.class);
		Robolectric.buildService(NotificationService.class).create().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		SignedIn.startedService(NotificationService.class);

		// After the keeper's own end, an AppService end must start nothing.
		keeper.destroy();
		assertTrue(shadowOf(SignedIn.app()).getBroadcastIntents().stream()
				.anyMatch(i -> "cn.eltelio.zqb.receiver.destroy".equals(i.getAction())));
		Robolectric.buildService(AppService.class).create().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The earlier starts were all taken from the queue, so null means no new start followed.
		assertNull(shadowOf(SignedIn.app()).getNextStartedService());
	}
}
