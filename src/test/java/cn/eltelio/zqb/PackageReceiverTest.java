package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;

import cn.eltelio.app.tools.AppDatabase;
import cn.eltelio.app.tools.DataPool;
import testsupport.Await;

/** The package monitor (manifest receiver, and the one MainActivity registers while it runs). */
public class PackageReceiverTest extends SignedIn {

	/**
	 * Counts only the app's own "installed" announcements for this package, so a second delivery
	 * of one install would show as 2, not 1.
	 */
	private static long installedBroadcasts(String pkg) {
		return shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "cn.eltelio.zqb.installed".equals(i.getAction()) && ("package:" + pkg).equals(i.getDataString())).count();
	}

	private static boolean listed(String pkg) {
		return DataPool.appItems.stream().anyMatch(r -> r.packageName.equals(pkg));
	}

	/** While Main runs its receiver records, lists and announces an install, and marks a removal; the manifest one stays out. */
	@Test
	public void installAndRemovalUpdateTheLocalAppRecordsOnce() throws Exception {
		startMain();
		// listed() streams DataPool.appItems, which is null until Main has loaded the list, so the
		// install must wait for it.
		Await.until(() -> DataPool.appItems != null, "the installed apps");
		install("com.example.ledger");
		assertFalse(AppDatabase.getInstance().findApp("com.example.ledger").deleted);
		assertTrue(listed("com.example.ledger"));
		assertEquals(1, installedBroadcasts("com.example.ledger"));

		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.ledger"));
		// A direct call is how the system delivers to the manifest receiver; while Main is active
		// it must change nothing, so the app stays listed.
		new PackageReceiver().onReceive(app(), removed); // the manifest receiver leaves it to Main's while Main runs
		assertTrue(listed("com.example.ledger"));
		// sendBroadcast reaches only receivers registered at run time, here Main's; idle runs its
		// onReceive on the main looper before the checks.
		app().sendBroadcast(removed);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppDatabase.getInstance().findApp("com.example.ledger").deleted);
		assertFalse(listed("com.example.ledger"));
	}

	/**
	 * Without Main the manifest receiver records the install on its own. (Robolectric drops the manifest filter's data
	 * scheme, so the system's delivery to it is done as the system does it: a new receiver, onReceive.)
	 */
	@Test
	public void withoutMainTheManifestReceiverRecordsTheInstall() {
		// A static flag; with it false the manifest receiver no longer defers to Main and does the
		// work itself.
		MainActivity.active = false; // a process without Main
		new PackageReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
		assertFalse(AppDatabase.getInstance().findApp("com.example.weather").deleted);
		assertEquals(1, installedBroadcasts("com.example.weather"));
	}
}
