package cn.eltelio.zqb;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import cn.eltelio.app.tools.DataPool;
import testsupport.LocalBackend;

/**
 * The common start of the cn.eltelio.zqb job tests: the server stand-in with a registered, logged-in user; MainActivity,
 * where a job needs it, started from the launcher as LauncherStart does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedIn {
	/**
	 * One user per test; it is registered again on every fresh server, in signIn and
	 * restartWithNewerVersion.
	 */
	static final String USER = "eve@example.com";
	LocalBackend backend;

	@Before
	public void signIn() {
		backend = LocalBackend.start();
		backend.register(USER, "secret1");
	}

	@After
	public void stopServer() {
		backend.stop();
		DataPool.appItems = null; // the installed-app list is a static: apps installed here must not outlive the test
	}

	Account account() {
		return backend.server.accounts.byName(USER);
	}

	/** The next process start from the launcher, followed to MainActivity (the kept login is restored by the splash). */
	MainActivity startMain() throws Exception {
		LauncherStart.newProcess(backend);
		return LauncherStart.followToMain(LauncherStart.launch());
	}

	/** Restarts the server stand-in with version 2.0 of the app (its APK served) in place of 1.0; the user registered again. */
	void restartWithNewerVersion() throws Exception {
		backend.stop();
		// Each seed pair replaces the first text with the second in the server's data, here its
		// 1.0 version record with 2.0.
		backend = LocalBackend.startWithSeed("{\"vs\": \"1.0\", \"vi\": 1, \"vt\": \"\", \"vf\": false, \"vu\": \"\"}",
				"{\"vs\": \"2.0\", \"vi\": 2, \"vt\": \"\", \"vf\": false, \"vu\": \"{host}img/zqb-2.0.apk\"}");
		// A new server holds no accounts, so the user is registered again with the same password.
		backend.register(USER, "secret1");
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The latest toast (UIUtils posts its toasts to the main looper). */
	static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The next start of the given service (starts of other services are passed over); fails if there is none. */
	static Intent startedService(Class<?> service) {
		Intent i;
		do {
			i = shadowOf(app()).getNextStartedService();
			// Starts are taken in order and starts of other services are dropped, so a later call
			// cannot find them; the assertion fails once the queue is empty.
			assertNotNull("no start of " + service.getSimpleName(), i);
		} while (!i.getComponent().getClassName().equals(service.getName()));
		return i;
	}

	/** Installs an app with a launcher activity and sends the system's install broadcast. */
	static void install(String pkg) throws Exception {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		// Only adds the activity if it is missing, so installing one package twice is allowed.
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Without the MAIN/LAUNCHER filter the package has no launcher activity to be found.
		pm.addIntentFilterForActivity(main, launcher);
		// Reaches only receivers registered at run time (see VjTestBase.install); idle delivers it
		// before returning.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
