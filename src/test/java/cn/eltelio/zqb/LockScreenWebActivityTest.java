package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.eltelio.fx.R;
import testsupport.Await;
import unnamed.LockTaskItem;

/** The lock-task web page, opened with the item (LockTaskItem.TAG) by the lock screen for a link item. */
public class LockScreenWebActivityTest extends SignedIn {

	/**
	 * A null item leaves the extra out, as when the page is started with no item.
	 */
	private static LockScreenWebActivity open(LockTaskItem item) {
		Intent intent = new Intent(app(), LockScreenWebActivity.class);
		if (item != null) {
			intent.putExtra(LockTaskItem.TAG, item);
		}
		return Robolectric.buildActivity(LockScreenWebActivity.class, intent).setup().get();
	}

	/** The item's page loads under its title; when it has finished loading, the item's reward is paid; back closes it. */
	@Test
	public void linkItemsPageLoadsAndPaysOnceItHasLoaded() {
		LockTaskItem item = new LockTaskItem(); // a link item of the server's lock list
		item.itemId = 501;
		item.adType = 7;
		item.lockMode = 1;
		item.taskName = "右滑看资讯";
		// For a link item, appName holds the page's address, which here is the test backend's
		// Notice page.
		item.appName = backend.url() + "Notice";
		LockScreenWebActivity page = open(item);
		WebView web = page.findViewById(R.id.webView);
		assertEquals(item.appName, shadowOf(web).getLastLoadedUrl());
		// Until the page finishes loading, the title shows the loading text and not the task name.
		assertEquals("加载中...", ((TextView) page.findViewById(R.id.web_title)).getText().toString());

		float before = account().coins;
		// Robolectric's WebView loads nothing, so onPageFinished is called by hand.
		shadowOf(web).getWebViewClient().onPageFinished(web, item.appName); // the web view has loaded it
		// Runs what onPageFinished posted to the main looper before the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("右滑看资讯", ((TextView) page.findViewById(R.id.web_title)).getText().toString());
		Await.until(() -> account().coins == before + 50, "the item's reward");
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertTrue(open(null).isFinishing()); // opened without an item: nothing to show
	}
}
