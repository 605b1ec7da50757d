package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.eltelio.fx.R;
import testsupport.Await;

public class HomeViewTest extends OnMainScreen {

	/**
	 * The check-in tab's "hotRecommend" row opens the home pager on the home list; its tabs show the reward centre,
	 * the games list and the interactive page, whose share bridge has a finished share reported and paid.
	 */
	@Test
	public void homePagerShowsItsPagesAndTheInteractivePageReportsAShare() throws Exception {
		tapUserTask(main, 902);
		HomeView home = top(HomeView.class);
		assertEquals("首页", text(home, R.id.titleBar_text));
		// Pager pages load asynchronously; first returns the home list page once it exists.
		Await.until(() -> first(home, HomePageView.class) != null && row(first(home, HomePageView.class).listView, 101) >= 0,
				"the home list");

		home.findViewById(R.id.head_task).performClick();
		assertEquals("新手任务", text(home, R.id.titleBar_text));
		Await.until(() -> first(home, RewardTaskView.class).loaded, "the reward centre");

		home.findViewById(R.id.head_game).performClick();
		assertEquals("游戏", text(home, R.id.titleBar_text));
		ViewGroup pages = home.findViewById(R.id.home_pager);
		// The pager keeps several pages, so each one is checked for the games list.
		Await.until(() -> {
			for (int i = 0; i < pages.getChildCount(); i++) { // the games list: the server's game task only
				View page = pages.getChildAt(i);
				if (page instanceof HomePageView && row(((HomePageView) page).listView, 105) >= 0
						&& row(((HomePageView) page).listView, 101) < 0) {
					return true;
				}
			}
			return false;
		}, "the games list");

		home.findViewById(R.id.head_active).performClick();
		// The interactive tab's web view carries the bridge registered as "Android".
		Object js = shadowOf((WebView) home.webView.findViewById(R.id.webView)).getJavascriptInterface("Android");
		Method share = js.getClass().getMethod("showShare", String.class, String.class, String.class, String.class, String.class);
		share.setAccessible(true);
		share.invoke(js, "标题", "内容", "", backend.url() + "Interactive", "7");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_sinaweibo_layout).performClick();
		// The Weibo share is reported and pays 500 on top of the 200000 start balance.
		Await.until(() -> account().coins == 200000 + 500, "the share's coins");
	}
}
