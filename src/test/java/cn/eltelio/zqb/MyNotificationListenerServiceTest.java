package cn.eltelio.zqb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notification-listener bridge (bound by the system). */
@RunWith(RobolectricTestRunner.class)
public class MyNotificationListenerServiceTest {

	/** Every notification the system posts or removes starts (refreshes) AppService. */
	@Test
	public void postedAndRemovedNotificationsRefreshTheAppService() {
		MyNotificationListenerService listener = Robolectric.buildService(MyNotificationListenerService.class).create().get();
		// Null is passed in: the listener starts the service without reading the notification.
		listener.onNotificationPosted(null);
		// Checked after each callback, so each callback must start the service on its own.
		SignedIn.startedService(AppService.class);
		listener.onNotificationRemoved(null);
		SignedIn.startedService(AppService.class);
	}
}
