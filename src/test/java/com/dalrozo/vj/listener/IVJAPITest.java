package com.dalrozo.vj.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.activity.QdiActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testsupport.Await;

/** MainActivity opens the task wall for its user through IVJAPI (task 4176) and hears it close. */
public class IVJAPITest extends VjTestBase {

	@Test
	public void mainActivityOpensTheWallForItsUserAndHearsItClose() {
		QdiActivity wall = openVjWall(); // the list came from the server
		// midStute is set once the wall has opened.
		assertTrue(IVJAPI.midStute);
		assertEquals(userId, IVJAPI.getGameid());
		view(wall, "close").performClick(); // the first-visit overlay
		view(wall, "back").performClick();
		assertTrue(wall.isFinishing());
		// MainActivity's callback comes later than the finish, so the test waits for its toast.
		Await.until(() -> "已退出任务墙".equals(ShadowToast.getTextOfLatestToast()), "MainActivity's callback");
	}
}
