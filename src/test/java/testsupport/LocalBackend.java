package testsupport;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.Encript;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import backend.Backend;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.LocalConfig;
import cn.eltelio.app.tools.UserInfo;
import cn.eltelio.network.ServerApi;
import cn.eltelio.zqb.timer.IntervalTimerCenter;
import de.greenrobot.event.EventBus;
import kf156.application.MyApplication;

/**
 * The server stand-in (stubs/server, backend.Backend) started in-process on a free loopback port, and the app
 * pointed at it. Use: {@code backend = LocalBackend.start();} in @Before, {@code backend.stop();} in @After.
 */
public final class LocalBackend {
	public final Backend server;

	private LocalBackend(Backend server) {
		this.server = server;
	}

	/**
	 * Starts a fresh server and points ServerApi at it (main host and shop host); the client starts logged out
	 * (an empty LocalConfig and UserInfo, no list of installed apps, as after a first start) with its prefs loaded
	 * (DataPool.loadPrefs), and with a fresh timer (IntervalTimerCenter) on a fresh EventBus: statics outlive a test
	 * while Robolectric empties the main looper, which leaves the old bus's main-thread poster stuck.
	 */
	public static LocalBackend start() {
		try {
			// Port 0 asks for a free port (see above), which url() and dbmUrl() then report.
			LocalBackend b = new LocalBackend(new Backend().start(0));
			ServerApi.setHost(b.url());
			ServerApi.setDbmHost(b.server.dbmUrl());
			// These are fresh objects rather than cleared fields, so nothing from an earlier
			// test's login survives.
			DataPool.userInfo = new LocalConfig();
			MyApplication.appHelper = new UserInfo();
			DataPool.loadPrefs();
			DataPool.appItems = null; // the installed apps, listed afresh by MainActivity (else an earlier test's installs hide tasks)
			IntervalTimerCenter.getInstance().destroy();
			// EventBus keeps its default in this private static; nulling it makes the next
			// getDefault() build a new bus.
			Field bus = EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
			return b;
		} catch (IOException | ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * start() on a changed copy of the stand-in's seed: seed.json with the text `from` (it must be there) replaced by
	 * `to`, written to target/ and named by the stand-in's seed setting (backend.seed).
	 */
	public static LocalBackend startWithSeed(String from, String to) {
		try {
			String seed = new String(Backend.class.getResourceAsStream("/seed.json").readAllBytes(), StandardCharsets.UTF_8);
			// Fails here if `from` is absent, since replace() would otherwise silently change
			// nothing.
			assertTrue("the seed holds " + from, seed.contains(from));
			// One fixed file, overwritten by every call.
			Path file = Paths.get("target", "changed-seed.json");
			Files.write(file, seed.replace(from, to).getBytes(StandardCharsets.UTF_8));
			// Set only around start() and cleared in finally, so a later plain start() uses the
			// usual seed.
			System.setProperty("backend.seed", file.toString());
			try {
				return start();
			} finally {
				System.clearProperty("backend.seed");
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public void stop() {
		server.stop();
	}

	/** The main host, "http://127.0.0.1:PORT/". */
	public String url() {
		return server.url();
	}

	/**
	 * For a test that starts at SplashActivity: the setting the splash reads, i.e. the host list LocalConfig.hosts
	 * (key "h", saved with LocalConfig.saveToFile) = [this server], used when prefs "data" "verUpdate" is not below
	 * the app's versionCode.
	 */
	public void pointSplash() {
		Context c = RuntimeEnvironment.getApplication();
		// commit() writes at once, so the value is stored before the splash reads it. The current
		// versionCode satisfies "not below".
		c.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putInt("verUpdate", DeviceUtils.getAppVersionCode()).commit();
		LocalConfig lc = LocalConfig.load(c);
		// No saved config yet, as on a first start: begin from an empty one.
		if (lc == null) {
			lc = new LocalConfig();
		}
		lc.hosts = new String[] { url() };
		LocalConfig.saveToFile(c, lc);
		DataPool.userInfo = null; // the splash loads it from the file
	}

	/** Registers through ServerApi.register and keeps the login as the app does (AuthCallback); returns the reply. */
	public UserInfo register(String account, String password) {
		Capture<UserInfo> cb = new Capture<UserInfo>(UserInfo.class);
		ServerApi.register(account, password, cb);
		return loggedIn(cb.get(), account, password);
	}

	/** Logs in through ServerApi.login and keeps the login as the app does (AuthCallback); returns the reply. */
	public UserInfo login(String account, String password) {
		Capture<UserInfo> cb = new Capture<UserInfo>(UserInfo.class);
		ServerApi.login(account, password, cb);
		return loggedIn(cb.get(), account, password);
	}

	private static UserInfo loggedIn(UserInfo user, String account, String password) {
		MyApplication.appHelper = user;
		// Needs the LocalConfig that start() puts in DataPool.userInfo; after pointSplash() it is
		// null until the splash loads it.
		DataPool.userInfo.saveAccount(account, Encript.md5(password));
		DataPool.userInfo.userKey = user.userId;
		return user;
	}
}
