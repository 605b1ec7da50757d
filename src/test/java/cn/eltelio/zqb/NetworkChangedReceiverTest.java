package cn.eltelio.zqb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J40: the network-change receiver (manifest, CONNECTIVITY_CHANGE). */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangedReceiverTest {

	/** The system's connectivity broadcast starts the keep-alive service. */
	@Test
	public void networkChangeStartsTheKeepAliveService() {
		SignedIn.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		SignedIn.startedService(ReceiverService.class);
	}
}
