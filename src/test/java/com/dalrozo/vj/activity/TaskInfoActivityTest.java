package com.dalrozo.vj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.dalrozo.vj.VjTestBase;

import org.junit.Test;

/** A share task's detail page — its rewards by job type and the task's page in a WebView. */
public class TaskInfoActivityTest extends VjTestBase {

	@Test
	public void showsThePaidRewardsOrACourtesyForwardAndLoadsTheTaskPage() {
		QdiActivity wall = openVjWall();
		TaskCenterPageActivity page = tap(wall, 3, TaskCenterPageActivity.class);
		view(page, "linear_read").performClick();
		TaskInfoActivity paid = follow(page, TaskInfoActivity.class);
		assertEquals("0.30", text(paid, "share_reveune"));
		assertEquals("0.05", text(paid, "browser_reward"));
		assertEquals("立即转发", text(paid, "share"));
		// The WebView loads the task's own page from the backend, addressed by its id, 11.
		assertEquals(backend.url() + "vj/page/11", shadowOf((WebView) view(paid, "webview")).getLastLoadedUrl());

		TaskCenterPageActivity courtesy = tap(wall, 5, TaskCenterPageActivity.class); // task 13, job type 0
		view(courtesy, "linear_read").performClick();
		TaskInfoActivity forward = follow(courtesy, TaskInfoActivity.class);
		// A job type 0 task pays nothing for sharing, so the reward is empty, the increment row is
		// hidden and the button reads 友情转发.
		assertEquals("友情转发", text(forward, "share"));
		assertEquals("", text(forward, "share_reveune"));
		assertEquals(View.GONE, view(forward, "increment_l").getVisibility());
	}
}
