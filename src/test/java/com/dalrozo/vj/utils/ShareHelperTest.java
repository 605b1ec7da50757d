package com.dalrozo.vj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.activity.TaskCenterPageActivity;
import com.dalrozo.vj.activity.WeiBoShareActivity;
import com.dalrozo.vj.model.ListTask;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.Await;

/**
 * The share panel of a share task (ShareHelper) — WeChat friend, Moments, Weibo — with the task's short link; the
 * share is paid when a friend opens it.
 */
public class ShareHelperTest extends VjTestBase {

	/**
	 * Share screens start after asynchronous work, so peek, which leaves the intent queued, until
	 * one appears, then take it.
	 */
	private static Intent nextStarted() {
		Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "a share screen");
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void sharesTheTaskWithItsShortLinkToWeChatMomentsAndWeibo() {
		QdiActivity wall = openVjWall();
		TaskCenterPageActivity page = tap(wall, 3, TaskCenterPageActivity.class); // 11: every channel
		String title = "春季旅行攻略";
		view(page, "linear_share").performClick();
		assertEquals(View.VISIBLE, view(page, "bottom").getVisibility());
		view(page, "friend").performClick(); // the first WeChat share shows the tip first
		assertEquals(View.VISIBLE, view(page, "sharetip").getVisibility());
		view(page, "sharetip_select").performClick(); // "don't show again"
		view(page, "sharetip_share").performClick();
		Intent friend = nextStarted();
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
		String text = friend.getStringExtra(Intent.EXTRA_TEXT);
		// The text is the title, a fixed line, then the short link on the last line.
		assertTrue(text, text.startsWith(title + "\n点击链接查看详情\n" + backend.url() + "vj/s/"));
		assertTrue(page(text.substring(text.lastIndexOf('\n') + 1)).contains(title)); // a friend opens the link: the task's page

		// Moments shares the task's image as a file, so the test waits until the image is cached
		// before sharing.
		File image = BitmapLoader.getInstance(page).getCachedFile(((ListTask) page.getIntent().getSerializableExtra("qdidata")).getImapUrl());
		Await.until(image::exists, "the task image in the cache");
		view(page, "linear_share").performClick();
		view(page, "wall").performClick(); // no tip any more
		Intent moments = nextStarted();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
		assertTrue(new File(((Uri) moments.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
		assertTrue(moments.getStringExtra("Kdescription").startsWith(title + "\n点击链接查看详情\n" + backend.url() + "vj/s/"));

		view(page, "linear_share").performClick();
		view(page, "sinaweibo").performClick();
		WeiBoShareActivity weibo = follow(page, WeiBoShareActivity.class);
		// Weibo uses the task's own share text in place of its title, followed by the short link.
		assertTrue(text(weibo, "status_et").startsWith("春天该去哪儿玩？ " + backend.url() + "vj/s/"));
		view(weibo, "send").performClick();
		Intent sent = nextStarted();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals(text(weibo, "status_et"), sent.getStringExtra(Intent.EXTRA_TEXT));
		// The Weibo screen finishes with 5000, and the page answers it by finishing with 1000.
		assertEquals(5000, shadowOf(weibo).getResultCode());
		// Robolectric does not pass the result back, so the page receives it here.
		shadowOf(page).receiveResult(weibo.getIntent(), 5000, null);
		assertEquals(1000, shadowOf(page).getResultCode()); // the wall reloads
		assertTrue(page.isFinishing());
		assertEquals("0.30", text(openIncome(wall), "total_normal_rev")); // the share reward, paid on the friend's visit
	}

	@Test
	public void weChatChannelsNeedWeChatInstalled() {
		TaskCenterPageActivity page = tap(openVjWall(), 4, TaskCenterPageActivity.class); // 12: WeChat friend and Moments
		view(page, "linear_share").performClick();
		view(page, "friend").performClick();
		view(page, "wall").performClick();
		assertEquals(View.GONE, view(page, "sharetip").getVisibility());
		// Neither channel starts a share screen here, and no tip is shown.
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
