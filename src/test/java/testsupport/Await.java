package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for an asynchronous reply: idles the main looper (where the app's callbacks run) until a condition holds. */
public final class Await {
	/** Generous cap; reaching it fails the test (nothing asserts on elapsed time). */
	private static final long CAP_MS = 30000;

	public static void until(BooleanSupplier condition, String what) {
		long end = System.nanoTime() + CAP_MS * 1000000L;
		while (true) {
			// Runs whatever is already posted before checking, so a reply that is already queued
			// counts before the deadline is looked at.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				fail("gave up waiting for " + what);
			}
			try {
				// Gives the server's threads time to answer; an interrupt fails the test instead
				// of being swallowed.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
