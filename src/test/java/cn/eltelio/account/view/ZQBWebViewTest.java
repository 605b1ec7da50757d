package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import cn.eltelio.fx.R;
import testsupport.Await;

public class ZQBWebViewTest extends OnMainScreen {

	ZQBWebView openWebTask() {
		main.selectTab(1);
		tapTask((ListView) main.findViewById(R.id.taskList), 103);
		return top(ZQBWebView.class);
	}

	/** J24: a web task (a=7) opens its page in the in-app web view and pays the task's coins. */
	@Test
	public void webTaskOpensItsPageAndPays() {
		ZQBWebView page = openWebTask();
		assertEquals(backend.url() + "Notice", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		Await.until(() -> account().coins == 200000 + 300, "the task's coins");
	}

	/** Leaving the app pauses the open page's web view and tells its refresh listener; coming back resumes both. */
	@Test
	public void leavingTheAppPausesThePage() {
		ZQBWebView page = openWebTask();
		List<String> heard = new ArrayList<>();
		page.setRefreshListener(new IWebViewRefreshListener() {
			@Override
			public void onPause(XFWebView view) {
				heard.add("pause");
			}

			@Override
			public void onResume(XFWebView view) {
				heard.add("resume");
			}
		});
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		assertEquals(Arrays.asList("pause", "resume"), heard);
	}
}
