package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xd.sdk.utils.Encript;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import cn.eltelio.app.tools.DataPool;
import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import kf156.application.MyApplication;
import testsupport.Await;
import testsupport.LocalBackend;

/** The launcher's splash finds the server through the setting, restores the session or asks for a login, opens Main. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private LocalBackend backend;

	@Before
	public void start() {
		backend = LocalBackend.start();
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** Launcher → SplashActivity → server stand-in → MainActivity with its five tabs and the server's balance. */
	@Test
	public void launcherStartsTheSplashWhichReachesTheServerAndMainShowsTabsAndBalance() throws Exception {
		backend.register("amy@example.com", "secret1"); // an earlier run: the login is kept on the device
		// 123456 coins shows as "12.34万": 123456 / 10000 = 12.3456, cut rather than rounded to two
		// decimals.
		backend.server.accounts.byName("amy@example.com").coins = 123456;
		LauncherStart.newProcess(backend);

		Activity splash = LauncherStart.launch();
		assertTrue(splash instanceof SplashActivity);
		MainActivity main = LauncherStart.followToMain(splash);

		assertEquals(backend.url(), ServerApi.getHost()); // taken from the setting, the reply kept it
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.group_bottom_ly_left);
		String[] titles = { "分享", "签到", "任务", "兑换", "更多" };
		assertEquals(titles.length, tabs.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tab_btn_text)).getText().toString());
		}
		// The fifth tab is clicked before managerView's name and balance are read.
		tabs.getChildAt(4).performClick();
		assertEquals("amy@example.com", ((TextView) main.managerView.findViewById(R.id.username)).getText().toString());
		assertEquals("12.34万", ((TextView) main.managerView.findViewById(R.id.gold)).getText().toString());
	}

	/** A first start without a login: the splash shows the login page, refuses a wrong password, logs in and keeps it. */
	@Test
	public void firstStartAsksForALoginAndKeepsItThenOpensMain() throws Exception {
		// The server keeps the password as Encript.md5 of its text; unlike backend.register,
		// nothing is kept on the device, so the splash must ask for a login.
		Account ben = backend.server.accounts.register("ben@example.com", Encript.md5("secret1"));
		LauncherStart.newProcess(backend);

		Activity splash = LauncherStart.launch();
		LauncherStart.awaitLoginPage(splash);
		LauncherStart.logIn(splash, "ben@example.com", "wrong12");
		// The login reply arrives later, so the refusal toast is awaited, not read at once.
		Await.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), "the refusal");
		// peek leaves the queue as it is; null means no screen was started after the refusal.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		LauncherStart.logIn(splash, "ben@example.com", "secret1");
		LauncherStart.followToMain(splash);
		assertEquals(ben.uid(), MyApplication.appHelper.userId);
		assertEquals("ben@example.com", DataPool.userInfo.userAccount); // the next start restores this session
	}

	/** A kept login that the server no longer accepts (code -1) brings the login page back, without a way to skip it. */
	@Test
	public void aKeptLoginTheServerRefusesShowsTheLoginPage() throws Exception {
		backend.register("cat@example.com", "secret1");
		// A new stored hash makes the kept login fail, which the server reports with code -1.
		backend.server.accounts.byName("cat@example.com").password = Encript.md5("changed1");
		LauncherStart.newProcess(backend);

		Activity splash = LauncherStart.launch();
		LauncherStart.awaitLoginPage(splash);
		// INVISIBLE, not GONE: the button keeps its place but cannot be used.
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.login_skip).getVisibility());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
