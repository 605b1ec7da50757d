package cn.eltelio.app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import kf156.application.MyApplication;

/** The day's state and the flags DataPool keeps in the prefs "data", as the screens read them after a start. */
@RunWith(RobolectricTestRunner.class)
public class DataPoolTest {
	private SharedPreferences data, before;

	@Before
	public void freshProcess() {
		before = ReflectionHelpers.getStaticField(DataPool.class, "prefs"); // statics outlive a test: put them back after
		// With prefs null, loadPrefs opens "data" afresh, as on a new start.
		ReflectionHelpers.setStaticField(DataPool.class, "prefs", null);
		data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
		// A new UserInfo gives the default retryAttempt.
		MyApplication.appHelper = new UserInfo();
		DataPool.loadPrefs();
	}

	@After
	public void restore() {
		ReflectionHelpers.setStaticField(DataPool.class, "prefs", before);
		// Reloaded only when an earlier test had loaded prefs.
		if (before != null) {
			DataPool.loadPrefs();
		}
	}

	/** CheckinView, the recommend prompt, the guide and the picture task: once a day each; a restart the same day keeps the count. */
	@Test
	public void checkInRecommendAndGuideStartAgainOnANewDay() {
		assertFalse(DataPool.isCheckedIn());
		DataPool.checkIn();
		// The recommend prompt is allowed retryAttempt times a day.
		for (int i = 0; i < MyApplication.appHelper.retryAttempt; i++) {
			assertTrue(DataPool.canRecommend());
			DataPool.incrementRecommendTime();
		}
		// The guide shows three times a day.
		for (int i = 0; i < 3; i++) {
			assertTrue(DataPool.shouldShowGuide());
			DataPool.incrementGuideCount();
		}
		DataPool.resetMeituCount(); // the picture task is done for today
		DataPool.loadPrefs(); // a restart the same day
		assertTrue(DataPool.isCheckedIn());
		assertFalse(DataPool.canRecommend());
		assertFalse(DataPool.shouldShowGuide());

		// Any date before today counts as a new day and resets the day's state.
		data.edit().putString("date", "20000101").commit(); // the last start was on an earlier day
		DataPool.loadPrefs();
		assertFalse(DataPool.isCheckedIn());
		assertTrue(DataPool.canRecommend());
		assertTrue(DataPool.shouldShowGuide());
		DataPool.loadPrefs(); // and a restart on that new day
		assertEquals(0, DataPool.meituCount);
	}

	/** Disliked tasks (TaskDetailView → MainActivity), the lock switch (ManagerView) and the new-user task after an update. */
	@Test
	public void dislikedTasksLockSwitchAndNewUserTaskSurviveARestart() {
		// True with empty prefs.
		assertTrue(DataPool.isLocked()); // the lock screen is on until switched off
		DataPool.saveDislikeIds(new ArrayList<>(Arrays.asList(7L, 9L)));
		// An empty list leaves the saved ids as they are.
		DataPool.saveDislikeIds(new ArrayList<Long>()); // nothing new: the saved ids stay
		DataPool.setLock(false);
		// With empty prefs the start counts as a version update that brings the new-user task.
		assertTrue(DataPool.isVersionUpdated() && DataPool.isNewUserTask());
		DataPool.clearNewUserTask();

		DataPool.loadPrefs();
		assertEquals(Arrays.asList(7L, 9L), DataPool.loadDislikeIds());
		assertFalse(DataPool.isLocked());
		assertFalse(DataPool.isVersionUpdated() || DataPool.isNewUserTask());

		// A stored verUpdate of 0 makes this start count as an update again.
		data.edit().putInt("verUpdate", 0).commit(); // an older version ran before
		DataPool.loadPrefs();
		assertTrue(DataPool.isVersionUpdated() && DataPool.isNewUserTask());
	}
}
