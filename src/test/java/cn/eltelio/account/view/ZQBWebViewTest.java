package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import cn.eltelio.dbm.DepositActivity;
import cn.eltelio.fx.R;
import testsupport.Await;

/** The in-app web page with its title bar and script bridge. */
public class ZQBWebViewTest extends OnMainScreen {

	ZQBWebView openWebTask() {
		// Task 103's row opens a ZQBWebView.
		tapUserTask(main, 103);
		return top(ZQBWebView.class);
	}

	/** Taps the page's title-bar back arrow; with no page to go back to, the page closes. */
	void backArrow(ZQBWebView page) {
		page.findViewById(R.id.titleBar_leftBtn).performClick();
		// Closing may happen after the click returns, hence the wait.
		Await.until(() -> page.getParent() == null, "the page closed");
	}

	/** A web task from the check-in list loads its page and pays once; the page's Android.recharge() opens the deposit screen. */
	@Test
	public void webTaskLoadsItsPagePaysOnceAndItsScriptOpensTheDeposit() {
		float before = account().coins;
		ZQBWebView page = openWebTask();
		WebView web = page.findViewById(R.id.webView);
		assertEquals(backend.url() + "Notice", shadowOf(web).getLastLoadedUrl());
		// The reward of 300 is paid after the page loads.
		Await.until(() -> account().coins == before + 300, "the web task's reward");

		// Calls the object registered as "Android", as the page's script does.
		ReflectionHelpers.callInstanceMethod(shadowOf(web).getJavascriptInterface("Android"), "recharge"); // the page's script
		assertEquals(DepositActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		backArrow(page);

		// The same task again, now marked done on the server.
		openWebTask(); // done already: the server refuses, no second reward
		Await.until(() -> "该任务已完成".equals(toast()), "the refusal");
		// Still only one reward of 300.
		assertEquals(before + 300, account().coins, 0);
	}

	/** The news page (task 4332) and the picture page (4333) each count their own loaded pages, kept in the prefs. */
	@Test
	public void newsAndPicturePagesCountTheirOwnPages() {
		loadPages(4332, 2);
		loadPages(4333, 1);
		SharedPreferences data = main.getSharedPreferences("data", Context.MODE_PRIVATE);
		// 4332 counts under "toutiao" and 4333 under "meitu", each on its own.
		assertEquals(2, data.getInt("toutiao", 0));
		assertEquals(1, data.getInt("meitu", 0));
	}

	/** Opens the page of a news task (action 34) from its row, lets it finish loading n pages, and closes it with its back arrow. */
	private void loadPages(long taskId, int n) {
		tapUserTask(main, taskId);
		ZQBWebView page = top(ZQBWebView.class);
		WebView web = page.findViewById(R.id.webView);
		for (int i = 0; i < n; i++) {
			// Each call counts as one loaded page, since the WebView here loads nothing by itself.
			shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		}
		backArrow(page);
	}
}
