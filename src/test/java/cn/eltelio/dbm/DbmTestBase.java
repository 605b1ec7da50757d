package cn.eltelio.dbm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Await;
import testsupport.LocalBackend;
import unnamed.CartItem;

/** The shop's tests: the server stand-in, a logged-in shopper, an empty cart; activities opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public abstract class DbmTestBase {
	protected LocalBackend backend;

	@Before
	public void startShop() {
		backend = LocalBackend.start();
		backend.register("shopper@example.com", "secret1");
		for (CartItem item : ShoppingDbHelper.getInstance().getAll()) {
			ShoppingDbHelper.getInstance().delete(item.productId);
		}
	}

	@After
	public void stopShop() {
		System.clearProperty("backend.drawSeconds");
		backend.stop();
	}

	/** Starts the activity with the intent's extras, as the system does for an app's startActivity. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity the app asked for (checked to be of that class), started with its intent. */
	protected static <T extends Activity> T follow(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		org.junit.Assert.assertNotNull("nothing was started, expected " + type.getSimpleName(), next);
		org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	/** Lets the main looper's clock run (animations, pull-to-refresh scrolls, delayed messages). */
	protected static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void await(java.util.function.BooleanSupplier cond, String what) {
		Await.until(cond, what);
	}
}
