package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import cn.eltelio.account.view.AuthView;
import cn.eltelio.account.view.OnMainScreen;
import cn.eltelio.account.view.TaskDetailView;
import cn.eltelio.account.view.ZQBWebView;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.dbm.UserLuckyListActivity;
import cn.eltelio.dbm.view.DbmHomeView;
import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import kf156.application.MyApplication;
import testsupport.Await;
import testsupport.Capture;
import unnamed.ApiResponse;
import unnamed.CartItem;
import unnamed.Product;
import unnamed.RewardTask;

/** On a started Main: the task dispatcher handleTask, the app trial, the lottery results poll, the shortcut and the self-update. */
public class MainActivityTaskTest extends SignedIn {

	/**
	 * Sets only the fields handleTask reads in these tests; the rest keep their defaults.
	 */
	static RewardTask task(int action, long id, String appName) {
		RewardTask t = new RewardTask();
		t.actionType = action;
		t.taskId = id;
		t.appName = appName;
		return t;
	}

	/**
	 * The page pushed last over the tabs is group_body's last child; when nothing is pushed, this
	 * is the tab pages.
	 */
	private static View top(MainActivity main) {
		ViewGroup body = main.findViewById(R.id.group_body);
		return body.getChildAt(body.getChildCount() - 1);
	}

	/** A task opens its tab (2, 9 by the tab's name) or its page (18 the login, 0 an app's detail) over the tabs. */
	@Test
	public void taskDispatcherOpensTheTabOrPageOfEachTaskKind() throws Exception {
		MainActivity main = startMain();
		ViewPager pager = main.findViewById(R.id.viewPager);
		// Action 2 takes no name and lands on tab 1; action 9 picks its tab by name, and
		// "exchange" is tab 3.
		main.handleTask(task(2, 0, null));
		assertEquals(1, pager.getCurrentItem());
		main.handleTask(task(9, 0, "exchange"));
		assertEquals(3, pager.getCurrentItem());
		main.handleTask(task(18, 0, null));
		assertTrue(top(main) instanceof AuthView);
		// Action 0 with task id 101 opens that app task's detail; any pushed page hides the tab
		// bar.
		main.handleTask(task(0, 101, null));
		assertTrue(top(main) instanceof TaskDetailView);
		assertEquals(View.GONE, main.findViewById(R.id.group_bottom_ly).getVisibility());
	}

	/** The news pages from their row pay the task once five pages have loaded. */
	@Test
	public void newsPagesFromTheirRowPayOnceFivePagesHaveLoaded() throws Exception {
		MainActivity main = startMain();
		float before = account().coins;
		OnMainScreen.tapUserTask(main, 4332);
		assertTrue(top(main) instanceof ZQBWebView);
		WebView page = top(main).findViewById(R.id.webView);
		// Four loads are one short of the five the task needs.
		for (int i = 0; i < 4; i++) {
			shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		}
		// Idling first lets anything the four loads posted run, so an early payment would show in
		// the balance.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, account().coins, 0);
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		Await.until(() -> account().coins == before + 200, "the news task's reward");
	}

	/** A web task without an address and an unknown partner wall only tell the user (a web task's page: ZQBWebViewTest). */
	@Test
	public void badTasksOnlyTellTheUser() throws Exception {
		MainActivity main = startMain();
		// Action 7 with no address.
		main.handleTask(task(7, 104, null));
		assertEquals("任务地址出错，无法打开", toast());
		// Action 32 with an id this version does not know.
		main.handleTask(task(32, 9999, null));
		assertEquals("当前版本不支持此任务，请升级到最新版本后再试", toast());
		// Action 29 reads a number from appName; text that is not a number starts nothing.
		main.handleTask(task(29, 0, "not a number"));
		assertNull(nextStarted());
	}

	/** Main started from the prize notice (extra "" = 28) opens the shop home with my winnings over it, cold as when running. */
	@Test
	public void startForMyWinningsOpensTheShopHomeAndTheWinnings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("", 28))
				.setup().get();
		// The winnings are opened by work posted during start, so the looper is idled before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(main) instanceof DbmHomeView);
		assertEquals(UserLuckyListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * From the task detail's download button (the task's row in the check-in tab), the server's file is downloaded
	 * and handed to the installer; the install broadcast opens the app with the trial timer, and after the trial time
	 * the task is paid; back in Main nothing is asked any more.
	 */
	@Test
	public void appTrialDownloadsInstallsOpensAndPaysAfterTheTrialTime() throws Exception {
		MainActivity main = startMain();
		float before = account().coins;
		OnMainScreen.tapUserTask(main, 101);
		TaskDetailView detail = (TaskDetailView) top(main);
		// The detail is fetched from the server, so its button appears later.
		Await.until(() -> detail.findViewById(R.id.bottomButton) != null, "the task's detail");
		detail.findViewById(R.id.bottomButton).performClick();
		// The download is asynchronous; the installer starts only once it has finished.
		Await.until(() -> shadowOf(app()).peekNextStartedActivity() != null, "the installer");
		Intent installer = nextStarted();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer is pointed at a non-empty file, so the download completed before the
		// hand-over.
		assertTrue(new java.io.File(installer.getData().getPath()).length() > 0);

		install("com.example.reader");
		assertEquals("com.example.reader", nextStarted().getComponent().getPackageName());
		// The timer service is only recorded as started, so it is built and started here by hand.
		Intent timer = startedService(ProcessService.class);
		ServiceController<ProcessService> service = Robolectric.buildService(ProcessService.class, timer).create().startCommand(0, 1);
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the task's trial time
			// Both conditions are awaited: the coins and the cleared experience come with the
			// server's reply.
			Await.until(() -> account().coins == before + 500 && DataPool.loadExperience() == null, "the reward and its reply");
			returnTo(main);
			assertEquals("完成任务，获得500金币", toast()); // no "try again"
			assertNull(DataPool.loadExperience());
		} finally {
			service.destroy(); // Main's stopService on return
		}
	}

	/**
	 * Pause then resume, as when the user returns from the tried app; Main acts on the resume,
	 * which here shows the paid task's toast.
	 */
	static void returnTo(MainActivity main) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
	}

	/** The revealed results reload every 120 s, and again as soon as a countdown reaches its draw. */
	@Test
	public void lotteryResultsReloadEveryTwoMinutesAndWhenACountdownEnds() throws Exception {
		MainActivity main = startMain();
		System.setProperty("backend.drawSeconds", "6"); // real seconds: the countdown runs on the wall clock
		try {
			buyOut(3, 5); // a full period: its draw counts down
			// dbb is the server-side shop balance, and a reload copies it to dbBalance.
			account().dbb = 42;
			// Moves the looper clock 120 s ahead, which fires the periodic reload.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
			Await.until(() -> MyApplication.appHelper.dbBalance == 42, "the two-minute reload");
			account().dbb = 7;
			Await.until(() -> MyApplication.appHelper.dbBalance == 7, "the reload at the draw"); // the clock did not move
		} finally {
			// Cleared so later tests get the backend's default draw time.
			System.clearProperty("backend.drawSeconds");
		}
	}

	/** Buys all shares of a shop product's open period through the app's client (shop coins credited for it). */
	private void buyOut(long pid, int shares) {
		Capture<Product> detail = new Capture<>(Product.class);
		ServerApi.fetchDbmOrderDetail(pid, -1, detail);
		// Adds one shop coin for each share bought, before the cart is paid.
		account().dbb += shares;
		CartItem line = new CartItem(detail.get());
		line.count = shares;
		ArrayList<CartItem> cart = new ArrayList<>();
		cart.add(line);
		Capture<ApiResponse> paid = new Capture<>(ApiResponse.class);
		ServerApi.fetchDbmUsersCart(cart, true, 0, paid);
		// Code 0 means the purchase went through.
		assertEquals(0, paid.get().code);
	}

	/** The first start puts a shortcut to the launcher activity on the home screen. */
	@Test
	public void firstStartPutsTheLauncherShortcutOnTheHomeScreen() throws Exception {
		startMain();
		// The shortcut broadcast is sent asynchronously after start.
		Await.until(() -> shortcut() != null, "the shortcut broadcast");
		Intent open = shortcut().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(app().getString(R.string.app_name), shortcut().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	/**
	 * Returns the first broadcast with the launcher's install-shortcut action, or null if none was
	 * sent.
	 */
	private static Intent shortcut() {
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** On a later start with a newer version on the server, Main offers it, downloads it and hands it to the installer. */
	@Test
	public void laterStartOffersTheNewVersionDownloadsAndInstallsIt() throws Exception {
		restartWithNewerVersion();
		app().getSharedPreferences("data", 0).edit().putLong("lastTime", 1).commit(); // not the first start
		startMain();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // "update"
		Await.until(() -> shadowOf(app()).peekNextStartedActivity() != null, "the installer");
		Intent installer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new java.io.File(installer.getData().getPath()).length() > 0);
		// Only the first start sends the shortcut.
		assertNull(shortcut());
	}
}
