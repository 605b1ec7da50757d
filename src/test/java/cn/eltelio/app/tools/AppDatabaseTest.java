package cn.eltelio.app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PackageReceiver;
import unnamed.ProgramRecord;

/** The local app database ("zqb") as the install monitor writes it and the Update request reads it. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
	private static final String PN = "com.example.reader";
	private Application app;
	private boolean active;
	private java.util.ArrayList<ProgramRecord> items;

	@Before
	public void freshProcess() {
		active = MainActivity.active; // statics outlive a test: put them back after
		items = DataPool.appItems;
		ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null); // this process's database
		DataPool.appItems = null; // the installed list is PackageReceiverTest's
		MainActivity.active = false; // no Main: the manifest's receiver handles the events
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void restore() {
		ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null); // the next test opens its own
		MainActivity.active = active;
		DataPool.appItems = items;
	}

	/** One row per package: an update keeps the stored name and takes the new version; a removed app is still uploaded, marked. */
	@Test
	public void oneRowPerPackageThroughInstallUpdateAndRemovalIsUploadedWithItsState() throws Exception {
		// The receiver reads the title and the version from the package manager, so the package
		// goes in before each event.
		install("阅读器", 7);
		receive(Intent.ACTION_PACKAGE_ADDED);
		install("阅读器 Pro", 8);
		receive(Intent.ACTION_PACKAGE_REPLACED);
		ProgramRecord row = AppDatabase.getInstance().findApp(PN);
		// The update keeps the first stored title but takes version 8.
		assertEquals("阅读器", row.title);
		assertEquals(8, row.versionCode);

		// Removed from the package manager before the event, as the system does.
		shadowOf(app.getPackageManager()).removePackage(PN);
		receive(Intent.ACTION_PACKAGE_REMOVED);
		row = AppDatabase.getInstance().findApp(PN);
		assertTrue(row.deleted);
		// The removal keeps the last version and only marks the row.
		assertEquals(8, row.versionCode);
		// Still one row for the package after install, update and removal.
		assertEquals(1, AppDatabase.toAppList(AppDatabase.getInstance().queryAllOrdered()).size());

		JSONArray ial = new JSONObject(DataPool.buildInstalledAppsJson()).getJSONArray("ial"); // ServerApi.checkUpdate's body
		assertEquals(1, ial.length());
		assertEquals(PN, ial.getJSONObject(0).getString("pn"));
		assertEquals("阅读器", ial.getJSONObject(0).getString("tn"));
		// The removed app is still sent, with "del" true.
		assertTrue(ial.getJSONObject(0).getBoolean("del"));
	}

	private void install(String label, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = PN;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PN;
		// A label that needs no resources, read as the app's title.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The system's delivery to the manifest receiver (Robolectric drops the filter's data scheme, so it is done directly). */
	private void receive(String action) {
		new PackageReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + PN)));
	}
}
