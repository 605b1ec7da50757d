package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.xd.sdk.BaseApplication;
import com.xd.sdk.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import cn.eltelio.app.tools.LockDbHelper;
import cn.eltelio.app.tools.LockManager;
import testsupport.Await;

/** The network-change receiver (manifest, CONNECTIVITY_CHANGE). */
public class NetworkChangedReceiverTest extends SignedIn {

	/**
	 * Makes a connected network of the given type the active one.
	 */
	private static void connect(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** The process statics (device info, lock queue and database): they outlive a test. */
	@Before
	@After
	public void forgetTheProcess() {
		// The device info is read once per process and cached in this static.
		ReflectionHelpers.setStaticField(BaseApplication.class, "mDeviceInfo", null);
		ReflectionHelpers.setStaticField(LockManager.class, "instance", null);
		ReflectionHelpers.setStaticField(LockDbHelper.class, "instance", null);
	}

	/**
	 * A process started on mobile data, with the lock list saved by an earlier one: the system's broadcast of a Wi-Fi
	 * connection records Wi-Fi as the device's network, rebuilds the lock queue from the saved list and starts the
	 * keep-alive service.
	 */
	@Test
	public void networkChangeRecordsTheTypeAndRebuildsTheLockQueue() {
		connect(ConnectivityManager.TYPE_MOBILE);
		LockManager.getInstance().requestLockList(); // as the notifier's 20-minute check asks for it
		Await.until(() -> LockManager.getInstance().getItemAt(0) != null, "the lock list");
		forgetTheProcess(); // the next process: the device read once, the queue not built
		// Read after the reset, the device info records mobile data, the network active at that
		// moment.
		assertEquals("MOBILE", DeviceUtils.getDeviceInfo().networkType);
		// The new process's queue stays empty until something loads the saved list.
		assertNull(LockManager.getInstance().getItemAt(0));

		connect(ConnectivityManager.TYPE_WIFI);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sent by hand as the system would send it, with the new network in EXTRA_NETWORK_INFO.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo()));
		// Runs the manifest receiver before the results are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("WIFI", DeviceUtils.getDeviceInfo().networkType);
		// Item 502 comes from the saved list; no new request has been made.
		assertEquals(502, LockManager.getInstance().getItemAt(0).itemId);
		startedService(ReceiverService.class);
	}
}
