package com.dalrozo.vj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrozo.vj.activity.CpaTaskInfoActivity;
import com.dalrozo.vj.activity.MyincomeActivity;
import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.activity.WithDrawalActivity;
import com.dalrozo.vj.config.AppConfig;
import com.dalrozo.vj.config.StorageConfig;
import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.utils.BitmapLoader;
import com.dalrozo.vj.utils.DownloadService;
import com.dalrozo.vj.utils.ResUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eltelio.account.view.OnMainScreen;
import cn.eltelio.zqb.MainActivity;
import testsupport.Await;
import testsupport.LocalBackend;
import unnamed.HttpClient2;
import unnamed.JsonResponseListener;

/**
 * Shared setup of the partner-wall tests (com.dalrozo.vj, com.valmetra.sdk): the server stand-in, a
 * logged-in user, the permissions a user grants, the module's process-wide statics as in a new process;
 * helpers to open a wall from MainActivity and follow a screen to the one it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VjTestBase {
	protected LocalBackend backend;
	protected Application app;
	protected String userId;

	/** True in the tests that wait for the end of an app task's trial: their server gives app task 21 a trial of 1 s, not 180 s. */
	protected boolean shortTrial() {
		// Subclasses override this; startBackend reads it before the server starts, so it chooses
		// the seed.
		return false;
	}

	@Before
	public void startBackend() throws Exception {
		// The seed replaces the text "countdowntime": "180" with the 1 s value in the server's
		// data.
		backend = shortTrial() ? LocalBackend.startWithSeed("\"countdowntime\": \"180\"", "\"countdowntime\": \"1\"")
				: LocalBackend.start();
		AppConfig.cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vj/download"; // set once a process
		StorageConfig.IMAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vj/images";
		app = RuntimeEnvironment.getApplication();
		// Granted up front, as a user would have, so no screen waits on a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The private singleton field is set to null so the next use builds a new one; renaming
		// the field breaks this with NoSuchFieldException.
		Field dao = DownloadDao.class.getDeclaredField("instance"); // one per process
		dao.setAccessible(true);
		dao.set(null, null);
		Field images = BitmapLoader.class.getDeclaredField("instance"); // holds the cache folder of the process
		images.setAccessible(true);
		images.set(null, null);
		// These statics would carry over from an earlier test; reset to their values in a new
		// process.
		IVJAPI.midStute = false;
		IVJAPI.state = null;
		// nanoTime makes the user name unique for each test.
		userId = backend.register("wall" + System.nanoTime() + "@example.com", "secret1").userId;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** MainActivity with the wall's row (a task of action 32 and this id, from the server) tapped in its check-in tab. */
	protected MainActivity openTask(long taskId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		OnMainScreen.tapUserTask(main, taskId);
		return main;
	}

	/** Opens the vj wall (task 4176) and waits until its list shows the server's tasks. */
	protected QdiActivity openVjWall() {
		QdiActivity qdi = follow(openTask(4176), QdiActivity.class);
		ListView list = view(qdi, "listview");
		// More than 2 items, so rows 1 and 2 (app tasks) and at least one share task can be
		// tapped.
		Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, "the task list");
		return qdi;
	}

	/** A call of the wall's own client (ApiClient), as its screens make it, and the reply; "{}" on a failure. */
	protected static JSONObject vj(Consumer<ApiClient.Callback> call) {
		// A one-element array, so the anonymous callback can store the reply that Await polls.
		final JSONObject[] reply = new JSONObject[1];
		call.accept(new ApiClient.Callback() {
			@Override
			public void onSuccess(Object data, boolean isCache) {
				reply[0] = (JSONObject) data;
			}

			@Override
			public void onFailure(String errCode, String errMsg) {
				// A failure becomes an empty object, so the caller gets "{}" at once instead of
				// waiting until Await gives up.
				reply[0] = new JSONObject();
			}
		});
		Await.until(() -> reply[0] != null, "a reply of the vj server");
		return reply[0];
	}

	/** A call of the offer wall's client (HttpClient2 with a JsonResponseListener), as its screens make it: "ok:" + the content handed over, or "error:" + the message. */
	protected static String adwall(String url) {
		final String[] out = new String[1];
		HttpClient2.request(url, new JsonResponseListener(new JsonResponseListener.ResultCallback() {
			@Override
			public void onSuccess(String data) {
				// The prefixes let the caller tell success from error from one string.
				out[0] = "ok:" + data;
			}

			@Override
			public void onError(String error) {
				out[0] = "error:" + error;
			}
		}));
		Await.until(() -> out[0] != null, url);
		return out[0];
	}

	/** Opens "my income" from the wall's income button, its figures loaded. */
	protected static MyincomeActivity openIncome(QdiActivity wall) {
		view(wall, "close").performClick();
		view(wall, "list").performClick();
		MyincomeActivity income = follow(wall, MyincomeActivity.class);
		// The user id is filled in with the figures, so a non-empty one means they have loaded.
		Await.until(() -> text(income, "userid").length() > 0, "the income figures");
		return income;
	}

	/** Opens the withdraw entry from "my income" and waits until it shows the balance. */
	protected static WithDrawalActivity openWithdrawal(QdiActivity wall, String balance) {
		MyincomeActivity income = openIncome(wall);
		view(income, "withdrawal").performClick();
		WithDrawalActivity withdrawal = follow(income, WithDrawalActivity.class);
		// The text must match exactly, so the caller passes the balance as the screen formats it.
		Await.until(() -> text(withdrawal, "curcash").equals(balance), "the balance " + balance);
		return withdrawal;
	}

	/** Earns 1.00 on the vj server: app task 21 checked, as the CPA screen checks before its download (the first check pays). */
	protected static void earnAYuan(QdiActivity wall) {
		// The reply is not used; vj waits for it, so the credit is made when this returns.
		vj(cb -> new ApiClient().checkTask(wall, "checktask?ad=21", cb));
	}

	/** The body of a GET on the server, as a WebView or the system's DownloadManager fetches a page or file. */
	protected static byte[] get(String url) {
		// A plain fetch outside the app's clients; an IO failure fails the test and names the URL.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new AssertionError(url, e);
		}
	}

	protected static String page(String url) {
		// Decoded as UTF-8 whatever charset the reply declares.
		return new String(get(url), StandardCharsets.UTF_8);
	}

	/**
	 * The user installs the app (one with a launcher activity) and the system announces it with PACKAGE_ADDED: to the
	 * receivers registered at run time, and to a new instance of each receiver the manifest declares for it (Robolectric
	 * registers manifest receivers with their actions only, without their package: data, so its broadcast misses them).
	 */
	protected void install(String pkg) throws Exception {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// Unlike SignedIn.install the looper is not idled here, so run-time receivers get this on
		// the next idle.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		app.sendBroadcast(added);
		// Each declared receiver gets a new instance and a direct onReceive, as the system
		// delivers to manifest receivers.
		for (ResolveInfo declared : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
			((BroadcastReceiver) Class.forName(declared.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, added);
		}
	}

	/** Opens app task 21 from the wall, taps its download button and runs the download the screen queued; returns the screen. */
	protected CpaTaskInfoActivity downloadAppTask() {
		CpaTaskInfoActivity task = tap(openVjWall(), 1, CpaTaskInfoActivity.class);
		view(task, "downloadstate").performClick();
		// Robolectric only records the service start; run builds the service and starts it.
		run(startedService());
		return task;
	}

	/** Waits for the app to start the vj DownloadService and returns the intent (Robolectric records it; the test runs it). */
	protected Intent startedService() {
		Intent[] found = new Intent[1];
		Await.until(() -> {
			// Drains the queue; starts of other services are dropped, and each poll goes on from
			// where the last one stopped.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
				if (DownloadService.class.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}, "DownloadService to be started");
		return found[0];
	}

	/** Runs the service with the intent, as the system does with a started service. */
	protected static void run(Intent intent) {
		// Flags 0 and start id 1, as the first start of the service.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	/** Taps a row of the wall's list (1, 2: app tasks; 3…: share tasks) and starts what it opens. */
	protected static <T extends Activity> T tap(QdiActivity wall, int row, Class<T> type) {
		view(wall, "close").performClick(); // the first-visit overlay takes the taps until closed
		// Position and id are both the row, and no row view is passed.
		VjTestBase.<ListView>view(wall, "listview").performItemClick(null, row, row);
		return follow(wall, type);
	}

	/** Waits for the screen `from` opens next (it must be of the class) and starts it as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// peek leaves the start in the queue; it is taken with get below once present.
		Await.until(() -> shadowOf(from).peekNextStartedActivity() != null, from.getClass().getSimpleName() + " to open a screen");
		Intent next = shadowOf(from).getNextStartedActivity();
		// A start of another class fails here, before anything is built from it.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** A view of the module, found by name as the module finds it. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(Activity a, String name) {
		return (T) a.findViewById(ResUtils.getId(a, name));
	}

	protected static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}
}
