package com.dalrozo.vj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.db.DownloadDao;

import org.junit.Test;

import testsupport.Await;

/** When a downloaded task app is installed, the receiver marks it, opens it and starts its trial countdown. */
public class AppChangeBrocastreceiverTest extends VjTestBase {

	@Test
	public void opensTheInstalledTaskAppAndStartsItsTrial() throws Exception {
		downloadAppTask();
		DownloadDao dao = DownloadDao.getInstance(app);
		String pkg = "com.example.ledger";
		// Status 3 marks the finished download, and the install waits for it.
		Await.until(() -> dao.findByPackageName(pkg).getDownloadStatus() == 3, "the download");
		// The finished download has already started the installer, so clearing it leaves the
		// opened app as the next started activity.
		shadowOf(app).clearNextStartedActivities();

		install(pkg);
		assertEquals(5, dao.findByPackageName(pkg).getDownloadStatus()); // opened, counting down
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(pkg, opened.getComponent().getPackageName());
		Intent trial = startedService();
		assertTrue(trial.getBooleanExtra("countDown", false));
		assertEquals(pkg, trial.getStringExtra("packageName"));
	}
}
