package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import cn.eltelio.fx.R;

public class ZQBWebViewTest extends OnMainScreen {

	ZQBWebView openWebTask() {
		main.selectTab(1);
		tapTask((ListView) main.findViewById(R.id.taskList), 103);
		return top(ZQBWebView.class);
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
