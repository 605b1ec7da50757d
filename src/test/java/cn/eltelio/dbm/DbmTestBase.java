package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;
import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import testsupport.Await;
import testsupport.Capture;
import testsupport.LocalBackend;
import unnamed.ApiResponse;
import unnamed.CartItem;
import unnamed.PrizeInfo;
import unnamed.Product;

/**
 * The shop's tests: the server stand-in with a registered, logged-in shopper and an empty cart; activities are started
 * with the intent their starter sends, and what they start is followed the same way.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DbmTestBase {
	protected static final String ACCOUNT = "shopper@example.com";
	protected LocalBackend backend;

	@Before
	public void startShop() {
		backend = LocalBackend.start(); // also a fresh timer on a fresh event bus
		backend.register(ACCOUNT, "secret1");
		// ShoppingDbHelper is a singleton whose rows can remain from an earlier test; each test
		// starts with an empty cart.
		for (CartItem item : ShoppingDbHelper.getInstance().getAll()) {
			ShoppingDbHelper.getInstance().delete(item.productId);
		}
	}

	@After
	public void stopShop() {
		// Only some tests set the draw delay; clearing it gives the next test the backend's
		// default.
		System.clearProperty("backend.drawSeconds");
		backend.stop();
	}

	/** The shopper's account on the server. */
	protected Account me() {
		return backend.server.accounts.byName(ACCOUNT);
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so views and first
		// loads are in place.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Started as the app's starters without extras do: new Intent(context, type). */
	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** The intent the app started last, checked to be for that class. */
	protected static Intent started(Class<? extends Activity> type) {
		// Each call takes the next started intent off the queue, so every start can be checked
		// only once, in order.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing was started, expected " + type.getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Starts what the app asked for, with its intent, as the system would. */
	protected static <T extends Activity> T follow(Class<T> type) {
		return open(type, started(type));
	}

	/** Lets the main looper's clock run: animations, delayed messages. */
	protected static void run(long millis) {
		// Runs only what the paused main looper has due within that time; background work is
		// waited for with await.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void await(BooleanSupplier condition, String what) {
		Await.until(condition, what);
	}

	/** The message of the MessageDialog shown last, once one with a message is up. */
	protected static String dialogMessage() {
		// Waits for the message view as well, since the latest dialog can be one without it.
		await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null, "a message dialog");
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
	}

	/** Taps the row of the task with this id in MainActivity's check-in tab (the user's tasks from the server). */
	protected static void tapRow(cn.eltelio.zqb.MainActivity main, long id) {
		cn.eltelio.account.view.OnMainScreen.tapUserTask(main, id);
	}

	/** The first view of that class under root. */
	protected static <V extends View> V find(View root, Class<V> type) {
		// Depth-first, root itself first; null when nothing under root matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V v = find(((ViewGroup) root).getChildAt(i), type);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** A screen's private field (the lists' adapters that the screens keep to themselves). */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField sees only the owner's own class; a field declared in a superclass
			// fails with an AssertionError.
			return (T) reflect(owner.getClass(), name).get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field reflect(Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/** The first data row that the list shows. */
	protected static View firstRow(View list) {
		android.widget.ListView lv = find(list, android.widget.ListView.class);
		// Child views count from the first visible row: with one header and nothing scrolled, the
		// first data row is child 1.
		return lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** A picture file as a gallery hands it over (w x h PNG in the app's cache). */
	protected static android.net.Uri picture(int w, int h) throws java.io.IOException {
		// The same file is written on every call, so only the last picture is kept.
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return android.net.Uri.fromFile(file);
	}

	/** Answers the gallery pick (ACTION_PICK) that the activity started, with that picture. */
	protected static void pickPicture(Activity a, int w, int h) throws java.io.IOException {
		// Item 1 of the source chooser is the gallery; a change in the chooser's item order breaks
		// this.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the gallery
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivered to the activity's onActivityResult as the gallery's answer would be.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(w, h)));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---- server state set up through the app's own client (ServerApi), as the checkout and winnings screens send it ----

	protected static Product detail(long pid) {
		Capture<Product> cb = new Capture<Product>(Product.class);
		// -1 asks for the period on sale, as the product detail screen does.
		ServerApi.fetchDbmOrderDetail(pid, -1, cb);
		return cb.get();
	}

	/** A cart line as the add-to-cart buttons store it: the product's open period, count shares. */
	protected static void inCart(long pid, int count) {
		CartItem item = new CartItem(detail(pid));
		item.count = count;
		ShoppingDbHelper.getInstance().insert(item);
	}

	/** Buys count shares of the product's open period with shop coins credited for it. */
	protected void buy(long pid, int count) {
		// Each share costs one coin here, so count coins pay for count shares and leave the
		// balance as it was.
		me().dbb += count;
		CartItem line = new CartItem(detail(pid));
		line.count = count;
		ArrayList<CartItem> cart = new ArrayList<CartItem>();
		cart.add(line);
		Capture<ApiResponse> cb = new Capture<ApiResponse>(ApiResponse.class);
		ServerApi.fetchDbmUsersCart(cart, true, 0, cb);
		// Code 0 is the server's success; anything else fails the test at the purchase.
		assertEquals(0, cb.get().code);
	}

	/** Product 3 (5 shares) bought out by the shopper and drawn at once: the shopper's prize. */
	protected PrizeInfo winPrize() {
		// With no draw delay, selling out product 3's 5 shares draws the period at once.
		System.setProperty("backend.drawSeconds", "0");
		buy(3, 5);
		return myPrize();
	}

	protected static PrizeInfo myPrize() {
		Capture<PageResult> cb = new Capture<PageResult>(PageResult.class);
		ServerApi.fetchDbmUsersZjRecordSelf(0, cb);
		// Page 0's first record; with one won prize this is it.
		return cb.get().items.get(0);
	}

	/** A won prize with its address given, shipped (the server ships when the winnings are listed) and received. */
	protected PrizeInfo receivePrize() {
		PrizeInfo prize = winPrize();
		Capture.Shop address = new Capture.Shop();
		ServerApi.editDbmAddress(prize.id, "张三,13800000000,北京,长安街1号,100000", address);
		address.get();
		// Listing the winnings ships the prize, which happens before receipt is confirmed.
		myPrize();
		Capture.Shop received = new Capture.Shop();
		ServerApi.confirmDbmUser(prize.id, received);
		received.get();
		return myPrize();
	}
}
