package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.xd.sdk.BaseApplication;

import java.io.File;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.app.tools.LockDbHelper;
import cn.eltelio.app.tools.LockManager;
import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import kf156.application.MyApplication;
import testsupport.Await;
import testsupport.Capture;
import unnamed.DailyNotifyTask;
import unnamed.DownloadTask;
import unnamed.LockTaskItem;
import unnamed.MoneyNotifyTask;
import unnamed.ShortCooldownTask;
import unnamed.UpdateChecker;

/** The background notifier service (started by MainActivity and ReceiverService) and its checks. */
public class NotificationServiceTest extends SignedIn {
	/**
	 * One minute in milliseconds.
	 */
	private static final long MINUTE = 60 * 1000;

	private TimeZone zone;

	/** The checks go by the device's hours: a time zone where it is now noon, inside the daily (10–22 h) and money (not 0–8 h) windows. */
	@Before
	public void atNoon() {
		zone = TimeZone.getDefault();
		// Offset = 12 − the UTC hour; at 15:00 UTC that gives UTC−3, where it is 12:00. The range
		// −11..+12 is within ZoneOffset's ±18 h.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
	}

	@After
	public void zoneBack() {
		// Restores the default zone so later tests keep the machine's zone.
		TimeZone.setDefault(zone);
	}

	/** The run times of the checks, kept under each check's class name. */
	private static SharedPreferences runs() {
		return app().getSharedPreferences("zqb", Context.MODE_PRIVATE);
	}

	private static Notification notice() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notifier posts under id 1, and the post is asynchronous.
		Await.until(() -> shadowOf(nm).getNotification(1) != null, "the notice");
		return shadowOf(nm).getNotification(1);
	}

	private static String text(Notification n) {
		// The notice uses a custom layout, so its RemoteViews are inflated to read the text.
		return ((TextView) n.contentView.apply(app(), null).findViewById(R.id.remoteText)).getText().toString();
	}

	/** On start the due checks run at once on the service's thread (the lock list is fetched), then it sleeps. */
	@Test
	public void notifierRunsTheDueChecksAtOnceAndSleepsUntilTheNextIsDue() {
		DataPool.appItems = null; // a process where Main has not listed the installed apps
		DataPool.setLock(true); // the lock screen on (the user's setting): the 20-minute check fetches its list
		AtomicReference<List<LockTaskItem>> lockList = new AtomicReference<>();
		LockManager.getInstance().setListener(lockList::set);
		// Zero before create, so any later value above 0 shows the service has worked out its
		// sleep.
		NotificationService.waitTime = 0;
		ServiceController<NotificationService> notifier = Robolectric.buildService(NotificationService.class).create();
		Await.until(() -> lockList.get() != null, "the lock list");
		// The backend's lock list holds two items.
		assertEquals(2, lockList.get().size());
		Await.until(() -> NotificationService.waitTime > 0, "the sleep");
		assertTrue(runs().getLong("UpdateChecker", 0) > 0 && runs().getLong("ShortCooldownTask", 0) > 0);
		// The sleep is at most the shortest period, 20 minutes.
		assertTrue(NotificationService.waitTime <= 20 * MINUTE);
		// Unset so the lock manager does not keep this test's listener.
		LockManager.getInstance().setListener(null);
		notifier.destroy();
	}

	/** Each check waits out its period from its last run: lock list 20 min, update 1 h, daily notice 1 h, money notice 48 h. */
	@Test
	public void eachCheckWaitsOutItsPeriodFromItsLastRun() {
		assertEquals(0, new ShortCooldownTask(app()).getDelayMillis()); // never run: due
		long now = System.currentTimeMillis();
		// Lock list last run 5 min ago gives 20 − 5 = 15 min left; update and daily notice 20 min
		// ago give 60 − 20 = 40 min left.
		runs().edit().putLong("ShortCooldownTask", now - 5 * MINUTE).putLong("UpdateChecker", now - 20 * MINUTE)
				.putLong("DailyNotifyTask", now - 20 * MINUTE).commit();
		// With the last start recorded as now, the money check has its whole 48 h left.
		DataPool.updateLastTime();
		// A 5 s tolerance covers the time between writing the run times and reading them.
		assertEquals(15 * MINUTE, new ShortCooldownTask(app()).getDelayMillis(), 5000);
		assertEquals(40 * MINUTE, new UpdateChecker(app()).getDelayMillis(), 5000);
		assertEquals(40 * MINUTE, new DailyNotifyTask(app()).getDelayMillis(), 5000);
		assertEquals(48 * 60 * MINUTE, new MoneyNotifyTask(app()).getDelayMillis(), 5000);
	}

	/** On a new device the notifier's daily check posts the server's notice, which opens the splash; a user who cannot buy anything gets none. */
	@Test
	public void dailyNoticeShowsTheServerNoticeThatOpensTheSplash() {
		ServiceController<NotificationService> notifier = Robolectric.buildService(NotificationService.class).create();
		Notification n = notice();
		assertEquals("您有200000金币，可以去兑换礼品啦", text(n));
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		notifier.destroy();

		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// With no coins the user can buy nothing, so this daily run must post no notice.
		account().coins = 0;
		runs().edit().remove("DailyNotifyTask").commit(); // its next hour
		notifier = Robolectric.buildService(NotificationService.class).create();
		Await.until(() -> runs().getLong("DailyNotifyTask", 0) > 0, "the daily check");
		Capture.Message later = new Capture.Message(); // a request after the notice's, to pass its reply
		ServerApi.fetchUserCredit(later);
		later.get();
		// Once the later request has been answered, the notice's reply has been handled, so an
		// absent notice is final.
		assertNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
		notifier.destroy();
	}

	/**
	 * A process woken without the splash, three days after the last start: the system's connectivity broadcast
	 * starts the keep-alive service, which starts the notifier; the money notice comes, 48 h after the last one.
	 */
	@Test
	public void moneyNoticeComesInAProcessWokenWithoutTheSplash() {
		ReflectionHelpers.setStaticField(DataPool.class, "prefs", null); // this test's prefs
		DataPool.saveHost(); // the host and the user as the last process's splash kept them
		DataPool.saveTencentToken();
		app().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putLong("lastTime", System.currentTimeMillis() - 3 * 24 * 60 * MINUTE).commit();
		runs().edit().putLong("DailyNotifyTask", System.currentTimeMillis()).commit(); // this hour's daily notice shown
		// a new process: no user, host and prefs not read yet, no lock queue, the device not read
		MyApplication.appHelper = null;
		ServerApi.setHost(null);
		// Cleared again after the saves above, which read the prefs.
		ReflectionHelpers.setStaticField(DataPool.class, "prefs", null);
		ReflectionHelpers.setStaticField(DataPool.class, "appTable", null);
		ReflectionHelpers.setStaticField(DataPool.class, "firstRun", true);
		ReflectionHelpers.setStaticField(LockManager.class, "instance", null);
		ReflectionHelpers.setStaticField(LockDbHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(BaseApplication.class, "mDeviceInfo", null);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo()));
		shadowOf(Looper.getMainLooper()).idle();
		// The keep-alive service is only recorded as started, so it is built and started by hand;
		// the same goes for the notifier below.
		ServiceController<ReceiverService> keeper = Robolectric
				.buildService(ReceiverService.class, startedService(ReceiverService.class)).create().startCommand(0, 1);
		ServiceController<NotificationService> notifier = Robolectric
				.buildService(NotificationService.class, startedService(NotificationService.class)).create();
		try {
			assertEquals("您已累计赚取200000金币，当前余额200000金币", text(notice()));
			// After the notice is posted, the next one is a full 48 h away.
			assertEquals(48 * 60 * MINUTE, new MoneyNotifyTask(app()).getDelayMillis(), 5000);
		} finally {
			notifier.destroy();
			keeper.destroy();
			// Cleared again so the device info read in this test does not reach the next one.
			ReflectionHelpers.setStaticField(BaseApplication.class, "mDeviceInfo", null);
		}
	}

	/** While Main is closed and the device is on Wi-Fi, the hourly check downloads a newer version from the server, whole over a cut download's part. */
	@Test
	public void updateCheckDownloadsANewerVersionOnWifiWhileMainIsClosed() throws Exception {
		restartWithNewerVersion();
		// With Main closed, the background check downloads on its own.
		MainActivity.instance = null;
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		java.lang.reflect.Field info = BaseApplication.class.getDeclaredField("mDeviceInfo");
		info.setAccessible(true);
		info.set(null, null); // the process reads the device's network once: a process started on Wi-Fi
		// The partial file and the finished file are named from the app name and version 2.0,
		// ending .tmp and .apk.
		File part = new File(DownloadTask.downloadDir + app().getString(R.string.app_name) + "_2.0.tmp");
		part.getParentFile().mkdirs();
		java.nio.file.Files.write(part.toPath(), "junk".getBytes()); // left by a cut download; the server sends the whole file
		ServiceController<NotificationService> notifier = Robolectric.buildService(NotificationService.class).create();
		try {
			File apk = new File(DownloadTask.downloadDir + app().getString(R.string.app_name) + "_2.0.apk");
			Await.until(apk::exists, "the downloaded update");
			// The finished file does not begin with the old partial's bytes, so the download was
			// not appended to it.
			assertFalse(new String(java.nio.file.Files.readAllBytes(apk.toPath())).startsWith("junk"));
		} finally {
			notifier.destroy();
			// Cleared so the Wi-Fi device info read here does not reach later tests.
			info.set(null, null);
		}
	}
}
