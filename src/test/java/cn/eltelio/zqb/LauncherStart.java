package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xd.sdk.download.AppDownloadDataProvider;
import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadService;
import com.xd.sdk.utils.Encript;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import cn.eltelio.app.tools.DataPool;
import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import kf156.application.MyApplication;
import testsupport.Await;
import testsupport.LocalBackend;

/**
 * The start command (README, "Start"): {@code mvn -B test -Dtest=LauncherStart}. Starts the server stand-in, points
 * the app at it with the setting the splash reads, runs the manifest's launcher activity, follows the app to
 * MainActivity and leaves a PNG of each screen it reached in target/screens/. The steps below are shared with
 * SplashActivityTest and MainActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherStart {
	private LocalBackend backend;

	@After
	public void stop() {
		backend.stop();
	}

	/** A first start on a new device: the splash, its login page, log in (an account the server has), the five tabs. */
	@Test
	public void start() throws Exception {
		backend = LocalBackend.start();
		// The account stores the MD5 of the password, as the app sends it. The credit gives the
		// tabs a balance to show.
		backend.server.accounts.register("demo@example.com", Encript.md5("demo123")).credit(123456, "注册奖励", "es");
		// Must come before the launcher is built, so that the splash finds no statics left by an
		// earlier test.
		newProcess(backend);
		ActivityController<? extends Activity> launcher = launcher();
		// Created only, so that the first shot shows the splash before it starts its flow.
		Activity splash = launcher.create().get();
		shot(splash, "1-splash");
		launcher.start().postCreate(null).resume().visible();
		awaitLoginPage(splash);
		shot(splash, "2-login");
		logIn(splash, "demo@example.com", "demo123");
		MainActivity main = followToMain(splash);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.group_bottom_ly_left);
		for (int tab = 0; tab < tabs.getChildCount(); tab++) {
			tabs.getChildAt(tab).performClick();
			// Each tab loads from the server, so the screen is settled before its shot.
			settle();
			shot(main, "3-main-tab" + tab);
		}
	}

	// ---- the steps, shared with the tests ----

	/**
	 * The app as a new process finds it: no user, no host, prefs not read yet (it keeps these in statics, which
	 * outlive a test), and the splash setting (LocalBackend.pointSplash) pointing at the server stand-in.
	 */
	public static void newProcess(LocalBackend backend) {
		backend.pointSplash();
		// These statics outlive a test, so each is reset to what a new process holds.
		MyApplication.appHelper = null;
		ServerApi.setHost(null);
		ServerApi.setDbmHost(null);
		MainActivity.instance = null;
		try {
			// prefs is private. Nulling it makes the app read the prefs again, as on a first
			// start.
			Field prefs = DataPool.class.getDeclaredField("prefs");
			prefs.setAccessible(true);
			prefs.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// the download service the app binds (Robolectric binds only what is registered), bound afresh on its own task store
		ReflectionHelpers.setStaticField(AppDownloadDataProvider.class, "mInstance", null);
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric hands this binder to any bindService for the component, because it binds
		// only what is registered.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppDownloadService.class),
				Robolectric.buildService(AppDownloadService.class).create().get().onBind(null));
		// Unbinds any earlier binding, then binds afresh to the service registered above.
		AppDownloadManager.getInstance().serviceDestory();
		AppDownloadManager.getInstance().getAppDownloadService();
	}

	/** The manifest's launcher activity (MAIN/LAUNCHER resolved by the package manager), not yet created. */
	public static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
		// setPackage limits resolution to this app's activities.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no launcher activity in the manifest", launcher);
		// An explicit component, so the built activity gets the same intent the launcher would
		// send.
		intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		// asSubclass throws if the resolved class is not an Activity.
		return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent);
	}

	/** The launcher activity, created and resumed as the system starts it from the home screen. */
	public static Activity launch() throws ClassNotFoundException {
		return launcher().setup().get();
	}

	/** Waits until the splash opens the next activity, checks that it is MainActivity, and starts it as the system would. */
	public static MainActivity followToMain(Activity splash) {
		// Waits with peek, then takes the intent with get, so it is not left for later checks.
		Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
				"the splash to open the next screen");
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Waits until the splash shows its login page (AuthView). */
	public static void awaitLoginPage(Activity splash) {
		Await.until(() -> splash.findViewById(R.id.login_btn) != null, "the login page on the splash");
	}

	/** Types the account and password into the login page and taps the login button. */
	public static void logIn(Activity activity, String account, String password) {
		((EditText) activity.findViewById(R.id.login_account)).setText(account);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_btn).performClick();
	}

	/** Lets the screen finish its page scroll and take in the replies that came meanwhile (screenshots only). */
	private static void settle() throws InterruptedException {
		// 30 × 100 ms gives 3 s of looper time. The short sleeps let replies from network threads
		// reach the looper.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Draws the activity's window (decor view measured and laid out at the screen size) into target/screens/NAME.png. */
	private static void shot(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		// Measured EXACTLY at the screen size, so the window fills the bitmap even if nothing laid
		// it out.
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs does nothing when the folder exists.
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
