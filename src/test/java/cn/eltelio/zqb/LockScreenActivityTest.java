package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import cn.eltelio.account.view.SlideView;
import cn.eltelio.app.tools.LockDbHelper;
import cn.eltelio.app.tools.LockManager;
import cn.eltelio.fx.R;
import testsupport.Await;
import unnamed.LockTaskItem;

/** The lock-screen task wall, opened by AppService on screen-off. */
public class LockScreenActivityTest extends SignedIn {

	/** A new device: the first screen-off's lock screen has no list, asks the server for it and closes; the list arrives. */
	@Before
	public void firstScreenOff() {
		ReflectionHelpers.setStaticField(LockManager.class, "instance", null); // statics outlive a test: a new process
		ReflectionHelpers.setStaticField(LockDbHelper.class, "instance", null);
		// The lock queue starts empty here, so this first open finishes at once; opening it is
		// what sends the request for the list.
		assertTrue(open().isFinishing());
		// Every test below runs after the list has arrived, so each open finds an item to show.
		Await.until(() -> LockManager.getInstance().getItemAt(0) != null, "the lock list");
	}

	/**
	 * NEW_TASK because AppService starts this activity from a non-activity context; setup() runs
	 * create through resume.
	 */
	private static LockScreenActivity open() {
		Intent intent = new Intent(app(), LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
	}

	/** A finger on the handle moved to one end (-1 left, 1 right) and let go. */
	private static void slide(LockScreenActivity lock, int end) {
		SlideView slide = lock.findViewById(R.id.slideview);
		// The view must already have a size from setup(): Bitmap.createBitmap throws on a width or
		// height of 0.
		slide.draw(new Canvas(Bitmap.createBitmap(slide.getWidth(), slide.getHeight(), Bitmap.Config.ARGB_8888)));
		// Down at mid-width, 90% of the way down; on a 480-px view a left slide ends at x=1 and a
		// right one at x=479, one pixel inside the edge.
		float x = slide.getWidth() / 2f, y = slide.getHeight() * 0.9f, to = end < 0 ? 1 : slide.getWidth() - 1;
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t; the move comes 50 ms later and the up 100 ms
		// later.
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
	}

	/** Sliding right unlocks and pays the item's reward for that side. */
	@Test
	public void slidingRightUnlocksAndPaysTheItemsReward() {
		float before = account().coins;
		LockScreenActivity lock = open();
		assertEquals(502, lock.getData().itemId); // the app item (the other kind is not queued)
		slide(lock, 1);
		// The payment is asynchronous, so the test waits for the balance; 80 is what the backend
		// pays for item 502's right side.
		Await.until(() -> account().coins == before + 80, "the reward");
		assertTrue(lock.isFinishing());
	}

	/** Back does not leave the lock screen, the home key does; sliding left on an app item opens it in Main. */
	@Test
	public void backStaysHomeLeavesAndSlidingLeftOpensTheItemInMain() {
		LockScreenActivity home = open();
		// onKeyDown returns true, so the back key is consumed and the activity does not finish.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(home.isFinishing());
		// The system sends this broadcast with reason "homekey" when home is pressed; idling the
		// looper runs the receiver.
		app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());

		LockScreenActivity lock = open();
		slide(lock, -1);
		Intent toMain = nextStarted();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		assertEquals(502, ((LockTaskItem) toMain.getSerializableExtra(LockTaskItem.TAG)).itemId);
		assertTrue(lock.isFinishing());
	}
}
