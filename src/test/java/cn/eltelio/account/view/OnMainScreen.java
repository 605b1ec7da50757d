package cn.eltelio.account.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.LauncherStart;
import cn.eltelio.zqb.MainActivity;
import testsupport.Await;
import testsupport.LocalBackend;
import unnamed.RewardTask;

/** The account views' common start: the server stand-in, a registered user, and the app started on them up to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnMainScreen {
	/**
	 * account() looks the user up by this name.
	 */
	static final String USER = "13800000001", PASSWORD = "secret1";
	LocalBackend backend;
	MainActivity main;

	/** A new start of the app (as the launcher does it, LauncherStart) for a registered user. */
	@Before
	public void startMain() throws Exception {
		// Each test gets its own backend and its own account data.
		backend = LocalBackend.start();
		backend.register(USER, PASSWORD);
		// newProcess runs before launch so that the start sees this backend.
		LauncherStart.newProcess(backend);
		// followToMain follows the launcher's start until MainActivity.
		main = LauncherStart.followToMain(LauncherStart.launch());
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	Account account() {
		return backend.server.accounts.byName(USER);
	}

	/** Waits until the page on top of the tabs (MainActivity's group_body) is a T, and returns it. */
	<T extends View> T top(Class<T> type) {
		ViewGroup body = main.findViewById(R.id.group_body);
		// Only the last child of group_body is the page on top; earlier children are pages under
		// it.
		Await.until(() -> type.isInstance(body.getChildAt(body.getChildCount() - 1)), "a " + type.getSimpleName());
		// Read again after the wait, which only checks.
		return type.cast(body.getChildAt(body.getChildCount() - 1));
	}

	/** Waits until the main screen shows a T (a tab or a page), and returns the first one. */
	<T extends View> T find(Class<T> type) {
		// A depth-first search of the whole window: with two views of the type, the first in child
		// order wins.
		Await.until(() -> first(main.getWindow().getDecorView(), type) != null, "a " + type.getSimpleName());
		return first(main.getWindow().getDecorView(), type);
	}

	static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		// The loop condition also guards the cast, so a leaf view ends the search at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = first(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** True when a TextView under v shows exactly s. */
	static boolean shows(View v, String s) {
		// The whole text must match; a TextView showing s plus more does not count.
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), s)) {
				return true;
			}
		}
		return false;
	}

	/** Like Await.until, for what runs on timers (animations, delayed messages): moves the main looper's clock on as it waits. */
	static void untilPlayed(BooleanSupplier condition, String what) {
		Await.until(() -> {
			// Each poll moves the main looper's clock on by 200 ms, so timer-driven states are
			// reached without real waiting. Even a condition that is already true costs one step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return condition.getAsBoolean();
		}, what);
	}

	/** The latest toast (UIUtils posts its toasts to the main looper). */
	static String toast() {
		// Runs what is posted first, so a toast queued but not yet shown still counts.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	void back() {
		// Sends a full press, down and then up, as the device's back key does.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A small PNG in the app's cache, as the gallery hands a picked screenshot back. */
	Uri screenshot() throws IOException {
		File shot = new File(main.getCacheDir(), "shot.png");
		// Written under the same name on every call, so a second call overwrites the first.
		Files.write(shot.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		return Uri.fromFile(shot);
	}

	/** Makes the package count as installed (the apps a task asks the user to install). */
	void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(main.getPackageManager()).installPackage(info);
	}

	/** Opens what the app opens for a task of this action type (MainActivity.handleTask, the task dispatcher). */
	void dispatch(int actionType) {
		RewardTask task = new RewardTask();
		task.actionType = actionType;
		// Goes straight to handleTask and skips the task list.
		main.handleTask(task);
	}

	/** Opens what the user's task with this id names: its row in the check-in tab's task list (tab 1), as a user taps it. */
	public static void tapUserTask(MainActivity main, long id) {
		main.selectTab(1);
		tapTask((AdapterView<?>) main.findViewById(R.id.taskList), id);
	}

	/** The home task list as a user opens it: the check-in tab's "todayRecommend" row (task 901, action 9). */
	public static HomePageView homeList(MainActivity main) {
		tapUserTask(main, 901);
		ViewGroup body = main.findViewById(R.id.group_body);
		// The home list is pushed as the top child of group_body.
		Await.until(() -> body.getChildAt(body.getChildCount() - 1) instanceof HomePageView, "the home list");
		return (HomePageView) body.getChildAt(body.getChildCount() - 1);
	}

	/** Taps the row of the task with this id, once the list shows it. */
	public static void tapTask(AdapterView<?> list, long id) {
		// The list fills only after the server answers. The row is looked up again after the wait.
		Await.until(() -> row(list, id) >= 0, "task " + id + " in the list");
		// No row view is passed; the click goes by position alone.
		list.performItemClick(null, row(list, id), 0);
	}

	static int row(AdapterView<?> list, long id) {
		// A list with no adapter yet counts as not showing the task, giving -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof RewardTask && ((RewardTask) item).taskId == id) {
				return i;
			}
		}
		return -1;
	}

	String text(int id) {
		return text(main, id);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		// Fails at once when id is absent or is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
