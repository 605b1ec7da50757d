package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import java.lang.reflect.Method;

import com.xd.sdk.utils.Encript;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.LauncherStart;
import testsupport.Await;

public class HomePageViewTest extends OnMainScreen {

	/** The home task list (the check-in tab's "todayRecommend" row) shows the server's home tasks; a tap opens one. */
	@Test
	public void homeListShowsTheServersTasks() {
		HomePageView home = homeList(main);
		tapTask(home.listView, 102);
		TaskDetailView detail = top(TaskDetailView.class);
		Await.until(() -> detail.findViewById(R.id.name) != null, "the task's detail");
		assertEquals("记账本", text(detail, R.id.name));
	}

	/** The interactive square (home icon 3) lets its page share an article; the finished share is reported and paid. */
	@Test
	public void interactiveSquareReportsAShare() throws Exception {
		homeList(main).findViewById(R.id.icon3).performClick();
		ActiveWebView square = top(ActiveWebView.class);
		// The object the page registered as "Android", called here as the page's script would call
		// it.
		Object js = shadowOf((WebView) square.findViewById(R.id.webView)).getJavascriptInterface("Android");
		Method share = js.getClass().getMethod("showShare", String.class, String.class, String.class, String.class, String.class);
		// setAccessible lets the reflective call through even if the bridge class is not public.
		share.setAccessible(true);
		share.invoke(js, "标题", "内容", "", backend.url() + "Interactive", "7");
		// Picking Weibo finishes the share, which is reported and pays 500 coins.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_sinaweibo_layout).performClick();
		Await.until(() -> account().coins == 200000 + 500, "the share's coins");
	}

	/** The trial tip names the first app task with coins the user has not turned down; turning it down moves the tip on. */
	@Test
	public void trialTipSkipsTurnedDownTasks() {
		homeList(main);
		// Only 2 home tasks are app tasks with coins; the tip picks from these.
		Await.until(() -> main.getTaskItems().size() == 2, "the home list's app tasks with coins");
		main.showTaskTipIfAny();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(text(tip.getWindow().getDecorView(), R.id.dialog_message).contains("阅读器"));
		// The positive button here means not interested, which turns the task down.
		tip.findViewById(R.id.dialog_positiveButton).performClick(); // not interested
		main.showTaskTipIfAny();
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message).contains("记账本"));
	}

	/** A login of an account without a phone puts the bind-phone task (4067) first in the home list. */
	@Test
	public void loginWithoutAPhoneAddsTheBindPhoneTaskFirst() {
		backend.server.accounts.register("mail@example.com", Encript.md5(PASSWORD));
		HomePageView home = homeList(main);
		// Waits for the list as it stood before the login, so the bind-phone task's arrival is
		// seen as a change.
		Await.until(() -> row(home.listView, 101) >= 0, "the home list");
		dispatch(18);
		AuthView auth = top(AuthView.class);
		auth.findViewById(R.id.register_login).performClick();
		LauncherStart.logIn(main, "mail@example.com", PASSWORD);
		Await.until(() -> row(home.listView, 4067) >= 0, "the bind-phone task");
		// The task must be in row 0, not merely present.
		assertEquals(4067, home.getItems().get(0).taskId);
	}
}
