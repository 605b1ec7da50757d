package cn.eltelio.account.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.ShareWebViewActivity;
import testsupport.Await;
import unnamed.Banner;

public class ShareListViewTest extends OnMainScreen {

	/** J6: tab 0 lists the server's share articles. */
	@Test
	public void shareTabListsTheServersArticles() {
		ShareListView tab = (ShareListView) main.findViewById(R.id.listView).getParent();
		Await.until(() -> tab.adapter.getCount() == 3, "the share list");
		assertEquals("春天里的十个好去处", ((Banner) tab.adapter.getItem(0)).title);
	}
}
