package com.dalrozo.vj.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.activity.CpaTaskInfoActivity;
import com.dalrozo.vj.db.DownloadDao;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import testsupport.Await;

/** The background service downloads the task's apk (in blocks), hands it to the installer, and times the trial after the install. */
public class DownloadServiceTest extends VjTestBase {

	@Override
	protected boolean shortTrial() {
		return true;
	}

	@Test
	public void downloadsTheApkAndTimesTheTrialOfTheInstalledApp() throws Exception {
		CpaTaskInfoActivity task = downloadAppTask();
		DownloadDao dao = DownloadDao.getInstance(app);
		String pkg = "com.example.ledger";
		Await.until(() -> dao.findByPackageName(pkg).getDownloadStatus() == 3, "the download");
		File apk = new File(dao.findByPackageName(pkg).getFilePath());
		// The saved file matches the backend's apk byte for byte, once every block is written.
		assertArrayEquals(get(backend.url() + "vj/apk/21"), Files.readAllBytes(apk.toPath()));
		assertEquals("下载完成", text(task, "downloadstate"));
		// The finished download hands the saved file to the installer with ACTION_VIEW.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(apk.getPath(), installer.getData().getPath());

		install(pkg);
		// The install starts the trial service, and it runs only when passed to run().
		run(startedService()); // the trial
		Await.until(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> ("com.message_count_down_succee" + pkg).equals(i.getAction())), "the end of the trial");
		// The end of the trial is broadcast with the package name appended to the action, and it
		// removes the download row.
		assertNull(dao.findByPackageName(pkg));
	}
}
