package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.ShareWebViewActivity;
import testsupport.Await;
import unnamed.Banner;

public class ShareListViewTest extends OnMainScreen {

	/** Tab 0 lists the server's share articles. */
	@Test
	public void shareTabListsTheServersArticles() {
		ShareListView tab = find(ShareListView.class);
		// The articles load asynchronously; the backend serves three.
		Await.until(() -> tab.adapter.getCount() == 3, "the share list");
		assertEquals("春天里的十个好去处", ((Banner) tab.adapter.getItem(0)).title);
	}

	/** A tap on an article opens its web page with the "share for rewards" button. */
	@Test
	public void tappedArticleOpensItsSharePage() {
		ShareListView tab = find(ShareListView.class);
		Await.until(() -> tab.adapter.getCount() == 3, "the share list");
		// listView wraps the real ListView, and clicks go to the inner one.
		ListView list = tab.listView.getRefreshableView();
		// Header rows come first, so the first article sits at getHeaderViewsCount().
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		// The tapped article travels as the Serializable extra "ShareItem".
		Banner item = (Banner) next.getSerializableExtra("ShareItem");
		assertEquals("春天里的十个好去处", item.title);
		Activity page = Robolectric.buildActivity(ShareWebViewActivity.class, next).setup().get();
		WebView web = page.findViewById(R.id.webView);
		assertEquals(item.getDownloadPath(), shadowOf(web).getLastLoadedUrl());
		// The page's address is on the local backend.
		assertTrue(item.getDownloadPath().startsWith(backend.url()));
		assertTrue(shows(page.findViewById(R.id.contentLaout), "分享得收益"));
	}
}
