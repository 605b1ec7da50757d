package com.dalrozo.vj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dalrozo.vj.VjTestBase;

import org.junit.Test;

/** A share task's page — its rewards by kind (paid per friend's click, or by reading time) — and the way to its detail page. */
public class TaskCenterPageActivityTest extends VjTestBase {

	@Test
	public void showsAPerClickTaskAndATimedTaskWithTheirRewards() {
		QdiActivity wall = openVjWall();
		// Row 3 is task 11, which pays per friend's click.
		TaskCenterPageActivity perClick = tap(wall, 3, TaskCenterPageActivity.class);
		assertEquals("春季旅行攻略", text(perClick, "taski_title"));
		assertEquals(View.VISIBLE, view(perClick, "taski_linear_browse").getVisibility());
		assertEquals("0.30", text(perClick, "taski_reveune"));
		assertEquals("0.05", text(perClick, "taski_reward"));
		assertTrue(text(perClick, "tv_browse1").startsWith("首次转发后好友点击满1次"));
		view(perClick, "linear_read").performClick();
		assertEquals(TaskInfoActivity.class.getName(), shadowOf(perClick).getNextStartedActivity().getComponent().getClassName());

		// Row 4 is timed, so the reading-time panel takes the place of the per-click panel.
		TaskCenterPageActivity timed = tap(wall, 4, TaskCenterPageActivity.class);
		assertEquals(View.VISIBLE, view(timed, "taski_linear_time").getVisibility());
		assertEquals(View.GONE, view(timed, "taski_linear_browse").getVisibility());
		assertEquals("0.01", text(timed, "taski_time_award"));
		assertEquals("转发奖励:", text(timed, "taski_time_reveune_tv"));
		assertEquals("0.20", text(timed, "taski_time_reveune"));
	}
}
