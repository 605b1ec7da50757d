package com.valmetra.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalrozo.vj.VjTestBase;
import com.valmetra.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.Await;
import unnamed.AdConfig;

/** The offer wall (MainActivity task 4189) shows the user's offer list from the server, filters it by the server's task types, and opens an offer. */
public class TaskWallActivityTest extends VjTestBase {

	@Test
	public void showsTheUsersOffersFiltersThemByTypeAndOpensAnOffer() {
		TaskWallActivity wall = follow(openTask(4189), TaskWallActivity.class);
		WebView web = wall.findViewById(R.id.adVer_webView);
		String list = shadowOf(web).getLastLoadedUrl();
		// The list URL carries the user id, then further parameters; type=-1 asks for every type.
		assertTrue(list, list.startsWith(backend.url() + "adwall/mobileList.do?user_id=" + userId + "&"));
		assertTrue(list.endsWith("&type=-1"));
		String all = page(list);
		assertTrue(all.contains("消消乐") && all.contains("阅读器"));

		Button type = wall.findViewById(R.id.adVer_type);
		// The click is repeated inside the wait, because until the server's types have arrived a
		// click shows no popup.
		Await.until(() -> {
			type.performClick(); // shows the popup once the server's types have come
			PopupWindow p = shadowOf(app).getLatestPopupWindow();
			return p != null && p.isShowing();
		}, "the task types");
		ListView types = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_menu_listview);
		// There are two types, as the server reports them.
		assertEquals(2, types.getAdapter().getCount());
		types.performItemClick(null, 1, 1); // 签到
		assertEquals("签到▼", type.getText().toString());
		String signIns = shadowOf(web).getLastLoadedUrl();
		// Row 1 of the popup loads the task list of type 2.
		assertEquals(AdConfig.getTaskListUrl(2), signIns);
		assertTrue(page(signIns).contains("阅读器") && !page(signIns).contains("消消乐"));

		String detail = backend.url() + "adwall/" + all.split("href=\"")[1].split("\"")[0].replace("&amp;", "&");
		// True means the wall handles the link itself instead of loading it in the list's WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detail)); // a tap on the offer's link
		assertEquals(detail, follow(wall, TaskDetailsActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void anotherLanguageRestartsTheWallWithTheIntentItBuilds() {
		Intent start = new Intent(app, TaskWallActivity.class).putExtra(AdConfig.KEY_USER_ID, userId)
				.putExtra(AdConfig.KEY_LANGUAGE, AdConfig.LANGUAGE_HK);
		// currentLanguage is static; the finally block keeps zh_HK from leaking into later tests
		// even when an assert fails.
		try {
			// Only create() is called: the wall finishes in onCreate and starts itself again with
			// the language in its intent.
			TaskWallActivity wall = Robolectric.buildActivity(TaskWallActivity.class, start).create().get();
			assertTrue(wall.isFinishing());
			Intent restart = shadowOf(wall).getNextStartedActivity();
			assertEquals(TaskWallActivity.class.getName(), restart.getComponent().getClassName());
			// Only the CLEAR_TASK bit is checked, so other flags may be set too.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
			assertEquals(AdConfig.LANGUAGE_HK, restart.getStringExtra(AdConfig.KEY_LANGUAGE));
			assertEquals(AdConfig.channel, restart.getStringExtra(AdConfig.KEY_CHANNEL));
		} finally {
			AdConfig.currentLanguage = AdConfig.DEFAULT_LANGUAGE;
		}
	}
}
